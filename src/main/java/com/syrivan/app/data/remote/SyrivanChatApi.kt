/*
 * Every chat endpoint follows the same two layers: remoteCall catches thrown network or JSON
 * errors, and parseRemote checks the status and success flag before a small lambda maps the
 * payload. The payload becomes a conversation, a message, a status, a map or just true. JSON
 * requests go through SyrivanHttpClient with the caller's bearer token. File uploads open their
 * own HttpURLConnection and borrow only SyrivanHttpClient.url, so they need baseUrl set just like
 * the other calls. The parse helpers fill missing fields with defaults, except where getJSONObject
 * requires a nested object.
 */
package com.syrivan.app.data.remote

import com.syrivan.app.core.network.HttpResponse
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.model.ChatConversationStatus
import com.syrivan.app.data.model.ChatMessage
import org.json.JSONArray
import org.json.JSONObject
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking calls of the chat API; run them off the main thread. Success needs a 2xx status and
 * "success": true.
 */
object SyrivanChatApi {
    /**
     * Only the ad id is posted. The reply must hold a conversation object: getJSONObject throws
     * when it is missing, and remoteCall then returns that exception's message rather than the
     * fallback text.
     */
    fun startConversation(adId: String, token: String): RemoteResult<ChatConversation> = remoteCall(
        "شروع گفتگو ناموفق بود."
    ) {
        val response = SyrivanHttpClient.post(
            "/api/chat/conversations",
            JSONObject().put("adId", adId).toString(),
            token
        )
        parseRemote(response, "شروع گفتگو ناموفق بود.") { parseConversation(it.getJSONObject("conversation")) }
    }

    fun getConversations(token: String): RemoteResult<List<ChatConversation>> = remoteCall(
        "دریافت گفتگوها ناموفق بود."
    ) {
        parseRemote(SyrivanHttpClient.get("/api/chat/conversations", token), "دریافت گفتگوها ناموفق بود.") {
            // A missing conversations array yields an empty success, not an error.
            objects(it.optJSONArray("conversations")).map(::parseConversation)
        }
    }

    fun getMessages(conversationId: String, token: String): RemoteResult<List<ChatMessage>> = remoteCall(
        "دریافت پیام‌ها ناموفق بود."
    ) {
        // Messages keep the order of the reply's array, since nothing here sorts them.
        parseRemote(
            SyrivanHttpClient.get("/api/chat/conversations/$conversationId/messages", token),
            "دریافت پیام‌ها ناموفق بود."
        ) { objects(it.optJSONArray("messages")).map(::parseMessage) }
    }

    fun sendMessage(
        conversationId: String,
        text: String,
        token: String,
        type: String = "TEXT",
        mediaUrl: String? = null,
        fileName: String? = null,
        voiceDuration: Int? = null
    ): RemoteResult<ChatMessage> = remoteCall("ارسال پیام ناموفق بود.") {
        // Absent media values are sent as explicit JSON nulls rather than left out, so the body
        // always carries all five keys, and text is sent even for media types.
        val body = JSONObject()
            .put("text", text)
            .put("type", type)
            .put("mediaUrl", mediaUrl ?: JSONObject.NULL)
            .put("fileName", fileName ?: JSONObject.NULL)
            .put("voiceDuration", voiceDuration ?: JSONObject.NULL)
        parseRemote(
            SyrivanHttpClient.post("/api/chat/conversations/$conversationId/messages", body.toString(), token),
            "ارسال پیام ناموفق بود."
        ) { parseMessage(it.getJSONObject("message")) }
    }

    /**
     * Differs from uploadChatMedia only in the path ending in /image. The result is the reply's
     * url field.
     */
    fun uploadChatImage(
        conversationId: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        token: String
    ): RemoteResult<String> =
        upload("/api/chat/conversations/$conversationId/image", fileBytes, fileName, mimeType, token)

    fun uploadChatMedia(
        conversationId: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        token: String
    ): RemoteResult<String> =
        upload("/api/chat/conversations/$conversationId/media", fileBytes, fileName, mimeType, token)

    fun getConversationStatus(conversationId: String, token: String): RemoteResult<ChatConversationStatus> =
        remoteCall("دریافت وضعیت گفتگو ناموفق بود.") {
            parseRemote(
                SyrivanHttpClient.get("/api/chat/conversations/$conversationId/status", token),
                "دریافت وضعیت گفتگو ناموفق بود."
            ) { parseStatus(it.optJSONObject("status") ?: JSONObject()) }
        }

    fun manageConversation(conversationId: String, action: String, token: String): RemoteResult<Boolean> =
        remoteCall("انجام عملیات گفتگو ناموفق بود.") {
            // The action string is passed through unchecked. Success carries only true, and the
            // rest of the reply is ignored.
            parseRemote(
                SyrivanHttpClient.post(
                    "/api/chat/conversations/$conversationId/manage",
                    JSONObject().put("action", action).toString(),
                    token
                ),
                "انجام عملیات گفتگو ناموفق بود."
            ) { true }
        }

    fun deleteConversation(conversationId: String, token: String): RemoteResult<Boolean> =
        remoteCall("حذف گفتگو ناموفق بود.") {
            parseRemote(
                SyrivanHttpClient.delete("/api/chat/conversations/$conversationId", token),
                "حذف گفتگو ناموفق بود."
            ) { true }
        }

    fun reportMessage(messageId: String, reason: String, token: String): RemoteResult<Boolean> =
        remoteCall("ثبت گزارش پیام ناموفق بود.") {
            parseRemote(
                SyrivanHttpClient.post(
                    "/api/chat/messages/$messageId/report",
                    JSONObject().put("reason", reason).toString(),
                    token
                ),
                "ثبت گزارش پیام ناموفق بود."
            ) { true }
        }

    /**
     * Unread messages per conversation id; the total is the sum of the values.
     */
    fun getUnreadCounts(token: String): RemoteResult<Map<String, Int>> =
        remoteCall("دریافت پیام‌های خوانده‌نشده ناموفق بود.") {
            parseRemote(SyrivanHttpClient.get("/api/chat/unread-counts", token), "دریافت پیام‌های خوانده‌نشده ناموفق بود.") {
                val counts = it.optJSONObject("conversations") ?: JSONObject()
                // Every key of the conversations object becomes an entry, and a value that cannot
                // be read as a number becomes 0. For example, {"a":2,"b":"x"} gives {a=2, b=0}.
                counts.keys().asSequence().associateWith { id -> counts.optInt(id, 0) }
            }
        }

    // Multipart upload with one part named "file", in the style of SyrivanUploadApi.
    private fun upload(
        path: String,
        fileBytes: ByteArray,
        fileName: String,
        mimeType: String,
        token: String
    ): RemoteResult<String> {
        // Declared outside the try so that finally can disconnect even when a later step throws.
        var connection: HttpURLConnection? = null
        return try {
            // The boundary marks where the file part starts and ends in the body. The current time
            // makes it differ from one call to the next.
            val boundary = "----SyrivanBoundary${System.currentTimeMillis()}"
            connection = (URL(SyrivanHttpClient.url(path)).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 20_000
                // The 60 s read timeout is twice the 30 s that SyrivanHttpClient uses for JSON
                // calls.
                readTimeout = 60_000
                doOutput = true
                setRequestProperty("Accept", "application/json")
                // The header is always set here, while SyrivanHttpClient leaves it out for a blank
                // token.
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }
            // Writes a single multipart part: the opening boundary, the part headers, a blank
            // line, the raw bytes, then the closing boundary ending in "--". The multipart format
            // requires the CRLF line ends.
            connection.outputStream.use { output ->
                output.writeText("--$boundary\r\n")
                output.writeText("Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\n")
                output.writeText("Content-Type: $mimeType\r\n\r\n")
                output.write(fileBytes)
                output.writeText("\r\n")
                output.writeText("--$boundary--\r\n")
                output.flush()
            }
            // Reading responseCode sends the request and waits for the status. For 4xx and 5xx,
            // inputStream would throw, so the body is taken from errorStream instead.
            val statusCode = connection.responseCode
            val body = if (statusCode in 200..299) {
                connection.inputStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            } else {
                // A null errorStream gives an empty body, which parseRemote reports as the
                // empty-reply error together with the status code.
                connection.errorStream?.bufferedReader()?.use { it.readText() }.orEmpty()
            }
            // A 2xx reply with success true but no url still fails: optString returns "" for a
            // missing key, and the blank check turns that into an Error without a code.
            when (val result = parseRemote(HttpResponse(statusCode, body), "ارسال فایل ناموفق بود.") { it.optString("url") }) {
                is RemoteResult.Success ->
                    if (result.data.isBlank()) RemoteResult.Error("آدرس فایل از سرور دریافت نشد.") else result
                is RemoteResult.Error -> result
            }
        } catch (error: Exception) {
            // Connection, timeout and write failures end here, before any status is known, so the
            // Error has no code.
            RemoteResult.Error(error.message ?: "خطا در ارسال فایل")
        } finally {
            // Runs on every path, including early failures, where connection may still be null.
            connection?.disconnect()
        }
    }

    private fun OutputStream.writeText(value: String) {
        // Header text is encoded as UTF-8, so a non-ASCII fileName reaches the server as UTF-8
        // bytes.
        write(value.toByteArray(Charsets.UTF_8))
    }

    /**
     * Entries that are not objects are dropped, so the list can be shorter than the array. A null
     * array gives an empty list.
     */
    private fun objects(array: JSONArray?): List<JSONObject> =
        (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it) }

    /**
     * Id fields default to "", while display fields go through optNullableString and become null.
     * unreadCount defaults to 0.
     */
    private fun parseConversation(item: JSONObject): ChatConversation = ChatConversation(
        id = item.optString("id", ""),
        adId = item.optString("adId", ""),
        buyerId = item.optString("buyerId", ""),
        sellerId = item.optString("sellerId", ""),
        adTitle = item.optNullableString("adTitle"),
        otherUserId = item.optNullableString("otherUserId"),
        otherUserName = item.optNullableString("otherUserName"),
        lastMessage = item.optNullableString("lastMessage"),
        updatedAt = item.optNullableString("updatedAt"),
        unreadCount = item.optInt("unreadCount", 0),
        otherUserLastSeenAt = item.optNullableString("otherUserLastSeenAt")
    )

    /**
     * type defaults to TEXT. voiceDuration is null when absent or JSON null, and a present value
     * that is not a number becomes 0 through optInt.
     */
    private fun parseMessage(item: JSONObject): ChatMessage = ChatMessage(
        id = item.optString("id", ""),
        conversationId = item.optString("conversationId", ""),
        senderId = item.optString("senderId", ""),
        text = item.optNullableString("text"),
        type = item.optString("type", "TEXT"),
        mediaUrl = item.optNullableString("mediaUrl"),
        fileName = item.optNullableString("fileName"),
        voiceDuration = if (item.has("voiceDuration") && !item.isNull("voiceDuration")) item.optInt("voiceDuration") else null,
        createdAt = item.optNullableString("createdAt")
    )

    /**
     * chatEnabled defaults to true, so a reply without the flag leaves chat usable.
     * otherUserOnline stays null when absent, so an unknown state is kept apart from false.
     */
    private fun parseStatus(item: JSONObject): ChatConversationStatus = ChatConversationStatus(
        chatEnabled = item.optBoolean("chatEnabled", true),
        chatDisabledMessage = item.optNullableString("chatDisabledMessage"),
        endedAt = item.optNullableString("endedAt"),
        endedById = item.optNullableString("endedById"),
        blockedByMe = item.optBoolean("blockedByMe", false),
        blockedByOther = item.optBoolean("blockedByOther", false),
        adPinnedByMe = item.optBoolean("adPinnedByMe", false),
        adHiddenByMe = item.optBoolean("adHiddenByMe", false),
        otherUserOnline = if (item.has("otherUserOnline") && !item.isNull("otherUserOnline")) item.optBoolean("otherUserOnline") else null,
        otherUserLastSeenAt = item.optNullableString("otherUserLastSeenAt")
    )

    // Missing, JSON null, blank and the literal "null" count as absent.
    private fun JSONObject.optNullableString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        // Unlike a trimming reader, surrounding spaces are kept. So "  " and "null" give null,
        // while " Ali " comes back unchanged.
        return optString(key).takeIf { it.isNotBlank() && it != "null" }
    }
}
