/*
 * The support-ticket endpoints run through the same remoteCall and parseRemote pair as the chat
 * calls, so thrown errors and non-success replies both end as RemoteResult.Error. Ticket ids pass
 * through Uri.encode before going into a path, which keeps characters such as '/' or spaces inside
 * one path segment. Every text field reads as a non-null string, "" when missing or JSON null, so
 * the screen models never carry nulls. Only messageCount is numeric, and it defaults to 0.
 */
package com.syrivan.app.data.remote

import android.net.Uri
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.feature.profile.SupportMessageUi
import com.syrivan.app.feature.profile.SupportTicketUi
import org.json.JSONArray
import org.json.JSONObject

/**
 * Blocking calls of the support-ticket API; run them off the main thread. Success needs a 2xx
 * status and "success": true. Tickets and messages are read straight into the support screen's
 * models, whose fields are the API's fields.
 */
internal object SyrivanSupportApi {
    fun getTickets(token: String): RemoteResult<List<SupportTicketUi>> = remoteCall("دریافت تیکت‌ها ناموفق بود.") {
        // A missing tickets array gives an empty list, not an error.
        parseRemote(SyrivanHttpClient.get("/api/support/tickets", token), "دریافت تیکت‌ها ناموفق بود.") { json ->
            objects(json.optJSONArray("tickets")).map(::parseTicket)
        }
    }

    /**
     * The ticket with its whole conversation, oldest message first.
     */
    fun getTicket(id: String, token: String): RemoteResult<Pair<SupportTicketUi, List<SupportMessageUi>>> =
        remoteCall("دریافت پیام‌های تیکت ناموفق بود.") {
            // The ticket object is required: getJSONObject throws, and the Error carries that
            // exception's message. The messages array may be absent, giving an empty list, and its
            // order is kept as sent.
            parseRemote(
                SyrivanHttpClient.get("/api/support/tickets/${Uri.encode(id)}", token),
                "دریافت پیام‌های تیکت ناموفق بود."
            ) { json ->
                parseTicket(json.getJSONObject("ticket")) to
                    objects(json.optJSONArray("messages")).map(::parseMessage)
            }
        }

    fun createTicket(
        subject: String,
        category: String,
        message: String,
        token: String
    ): RemoteResult<SupportTicketUi> = remoteCall("ثبت تیکت ناموفق بود.") {
        // subject, category and message are sent exactly as given, without trimming or checks.
        val body = JSONObject()
            .put("subject", subject)
            .put("category", category)
            .put("message", message)
        parseRemote(
            SyrivanHttpClient.post("/api/support/tickets", body.toString(), token),
            "ثبت تیکت ناموفق بود."
        ) { json -> parseTicket(json.getJSONObject("ticket")) }
    }

    fun sendReply(ticketId: String, body: String, token: String): RemoteResult<SupportMessageUi> =
        remoteCall("ارسال پاسخ ناموفق بود.") {
            parseRemote(
                SyrivanHttpClient.post(
                    "/api/support/tickets/${Uri.encode(ticketId)}/messages",
                    JSONObject().put("body", body).toString(),
                    token
                ),
                "ارسال پاسخ ناموفق بود."
            ) { json -> parseMessage(json.getJSONObject("message")) }
        }

    fun closeTicket(ticketId: String, token: String): RemoteResult<SupportTicketUi> =
        remoteCall("بستن تیکت ناموفق بود.") {
            parseRemote(
                SyrivanHttpClient.post("/api/support/tickets/${Uri.encode(ticketId)}/close", "{}", token),
                "بستن تیکت ناموفق بود."
            ) { json -> parseTicket(json.getJSONObject("ticket")) }
        }

    // Entries that are not objects are skipped.
    private fun objects(array: JSONArray?): List<JSONObject> =
        (0 until (array?.length() ?: 0)).mapNotNull { array?.optJSONObject(it) }

    private fun parseTicket(item: JSONObject): SupportTicketUi = SupportTicketUi(
        id = item.text("id"),
        subject = item.text("subject"),
        category = item.text("category"),
        status = item.text("status"),
        priority = item.text("priority"),
        lastMessageAt = item.text("lastMessageAt"),
        preview = item.text("preview"),
        messageCount = item.optInt("messageCount", 0)
    )

    /**
     * Attachment fields read as "" when a message has no attachment, so callers test for blank
     * rather than null.
     */
    private fun parseMessage(item: JSONObject): SupportMessageUi = SupportMessageUi(
        id = item.text("id"),
        senderType = item.text("senderType"),
        body = item.text("body"),
        createdAt = item.text("createdAt"),
        adminName = item.text("adminName"),
        attachmentUrl = item.text("attachmentUrl"),
        attachmentName = item.text("attachmentName"),
        attachmentMime = item.text("attachmentMime")
    )

    // A missing field or a JSON null reads as "", never as the text "null".
    private fun JSONObject.text(key: String): String = if (isNull(key)) "" else optString(key)
}
