// Stand-in for the Syrivan backend, used by the tests and for running the app here; not the real server.
// This file: chat (conversations, messages, media, status, manage actions, reports, unread counts) and notifications.
package com.syrivan.backend

import java.time.Duration
import java.time.Instant
import org.json.JSONObject

private val MESSAGE_TYPES = setOf("TEXT", "IMAGE", "FILE", "VOICE")

fun registerChatRoutes(r: Router, s: Store) {
    r.post("/api/chat/conversations") { c ->
        val user = c.user()
        val ad = s.ads[c.str("adId") ?: fail(400, "شناسه آگهی الزامی است")] ?: fail(404, "آگهی یافت نشد")
        if (ad.ownerId == user.id) fail(400, "نمی‌توانید درباره آگهی خودتان گفتگو کنید")
        val existing = s.conversations.values.firstOrNull { it.adId == ad.id && it.buyerId == user.id }
        if (existing != null) {
            existing.deletedFor.remove(user.id)
            return@post ok("conversation" to conversationJson(s, existing, user.id), "created" to false)
        }
        if (ad.status != "APPROVED") fail(400, "این آگهی در حال حاضر منتشر نشده است")
        if (!s.runtime.optBoolean("chatEnabled", true)) fail(403, s.runtime.optString("chatDisabledMessage", "گفتگو غیرفعال است"))
        if (!ad.contactChatEnabled) fail(403, "فروشنده گفتگو را برای این آگهی غیرفعال کرده است")
        val conv = Conversation(s.newId("conv"), ad.id, user.id, ad.ownerId, ad.title)
        conv.updatedSeq = s.tick()
        s.conversations[conv.id] = conv
        ok("conversation" to conversationJson(s, conv, user.id), "created" to true)
    }
    r.get("/api/chat/conversations") { c ->
        val user = c.user()
        val list = s.conversations.values.filter { it.has(user.id) && user.id !in it.deletedFor }.sortedByDescending { it.updatedSeq }
        ok("conversations" to list.map { conversationJson(s, it, user.id) })
    }
    r.get("/api/chat/conversations/{id}/messages") { c ->
        val (user, conv) = myConversation(s, c)
        val out = conv.messages.map { messageJson(it, c.base, s) }
        conv.messages.filter { it.senderId != user.id }.forEach { it.read = true }
        ok("messages" to out, "conversation" to conversationJson(s, conv, user.id))
    }
    r.post("/api/chat/conversations/{id}/messages") { c ->
        val (user, conv) = myConversation(s, c)
        blockReason(s, conv, user.id)?.let { fail(403, it) }
        val type = c.str("type")?.uppercase() ?: "TEXT"
        if (type !in MESSAGE_TYPES) fail(400, "نوع پیام معتبر نیست")
        val text = c.str("text").orEmpty()
        val mediaUrl = c.str("mediaUrl")
        if (type == "TEXT" && text.isEmpty()) fail(400, "متن پیام خالی است")
        if (type != "TEXT" && mediaUrl == null) fail(400, "فایل پیام ارسال نشده است")
        if (text.length > 4000) fail(400, "متن پیام بیش از حد طولانی است")
        val voice = if (c.json.has("voiceDuration") && !c.json.isNull("voiceDuration")) c.json.optInt("voiceDuration") else null
        val msg = Message(s.newId("msg"), conv.id, user.id, text, type, mediaUrl, c.str("fileName"), voice)
        conv.messages += msg
        conv.updatedAt = msg.createdAt
        conv.updatedSeq = s.tick()
        conv.deletedFor.clear()
        val recipient = conv.other(user.id)
        s.notify(recipient, "CHAT_MESSAGE", "پیام جدید از ${user.name ?: "کاربر سیریوان"}", preview(msg),
            conversationId = conv.id, messageId = msg.id, adId = conv.adId)
        ok("message" to messageJson(msg, c.base, s))
    }
    val mediaUpload: (Call) -> Resp = { c ->
        myConversation(s, c)
        val upload = c.storeUploadedFile()!!
        ok("url" to s.abs(c.base, "/uploads/${upload.name}"), "fileName" to upload.originalName, "mime" to upload.mime, "size" to upload.data.size)
    }
    r.post("/api/chat/conversations/{id}/media", mediaUpload)
    r.post("/api/chat/conversations/{id}/image", mediaUpload)
    r.get("/api/chat/conversations/{id}/status") { c ->
        val (user, conv) = myConversation(s, c)
        ok("status" to statusJson(s, conv, user.id))
    }
    r.post("/api/chat/conversations/{id}/manage") { c ->
        val (user, conv) = myConversation(s, c)
        when (c.str("action")?.uppercase()) {
            "BLOCK" -> conv.blockedBy += user.id
            "UNBLOCK" -> conv.blockedBy -= user.id
            "END" -> if (conv.endedAt == null) { conv.endedAt = now(); conv.endedById = user.id }
            "PIN_AD" -> conv.pinnedBy += user.id
            "UNPIN_AD" -> conv.pinnedBy -= user.id
            "HIDE_AD" -> conv.hiddenBy += user.id
            "UNHIDE_AD" -> conv.hiddenBy -= user.id
            else -> fail(400, "عملیات گفتگو معتبر نیست")
        }
        ok("message" to "انجام شد.", "status" to statusJson(s, conv, user.id))
    }
    r.delete("/api/chat/conversations/{id}") { c ->
        val (user, conv) = myConversation(s, c)
        conv.deletedFor += user.id
        ok("message" to "گفتگو حذف شد.")
    }
    r.post("/api/chat/messages/{id}/report") { c ->
        val user = c.user()
        val id = c.param("id")
        val conv = s.conversations.values.firstOrNull { cv -> cv.messages.any { it.id == id } }
        if (conv == null || !conv.has(user.id)) fail(404, "پیام یافت نشد")
        val reason = c.str("reason") ?: fail(400, "دلیل گزارش را وارد کنید")
        val report = obj("id" to s.newId("rep"), "kind" to "MESSAGE", "adId" to conv.adId, "messageId" to id,
            "conversationId" to conv.id, "reporterId" to user.id, "reason" to reason, "description" to c.str("description"),
            "createdAt" to now())
        s.reports += report
        ok("message" to "گزارش پیام ثبت شد.", "reportId" to report.getString("id"))
    }
    r.get("/api/chat/unread-counts") { c ->
        val user = c.user()
        val mine = s.conversations.values.filter { it.has(user.id) && user.id !in it.deletedFor }
        val counts = JSONObject()
        mine.forEach { counts.put(it.id, it.unreadFor(user.id)) }
        ok("total" to mine.sumOf { it.unreadFor(user.id) }, "conversations" to counts)
    }

    // ---- notifications
    r.get("/api/notifications") { c ->
        val user = c.user()
        val mine = s.notifications.filter { it.userId == user.id }.reversed()
        ok("notifications" to mine.map {
            obj("id" to it.id, "type" to it.type, "title" to it.title, "body" to it.body, "read" to it.read,
                "conversationId" to it.conversationId, "messageId" to it.messageId, "adId" to it.adId, "createdAt" to it.createdAt)
        }, "unreadCount" to mine.count { !it.read })
    }
    r.patch("/api/notifications/{id}/read") { c ->
        val user = c.user()
        val n = s.notifications.firstOrNull { it.id == c.param("id") && it.userId == user.id } ?: fail(404, "اعلان یافت نشد")
        n.read = true
        ok("unreadCount" to s.notifications.count { it.userId == user.id && !it.read })
    }
    r.patch("/api/notifications/read-all") { c ->
        val user = c.user()
        s.notifications.filter { it.userId == user.id }.forEach { it.read = true }
        ok("unreadCount" to 0)
    }
}

private fun myConversation(s: Store, c: Call): Pair<User, Conversation> {
    val user = c.user()
    val conv = s.conversations[c.param("id")]
    if (conv == null || !conv.has(user.id)) fail(404, "گفتگو یافت نشد")
    return user to conv
}

private fun preview(m: Message): String = when (m.type) {
    "IMAGE" -> "تصویر"
    "FILE" -> "فایل: ${m.fileName ?: "پیوست"}"
    "VOICE" -> "پیام صوتی"
    else -> m.text.take(120)
}

/** Why the caller can't send here now, or null when they can. */
private fun blockReason(s: Store, conv: Conversation, uid: String): String? {
    val other = conv.other(uid)
    val ad = s.ads[conv.adId]
    return when {
        !s.runtime.optBoolean("chatEnabled", true) -> s.runtime.optString("chatDisabledMessage", "گفتگو غیرفعال است")
        conv.endedAt != null -> "این گفتگو پایان یافته است"
        uid in conv.blockedBy -> "شما این کاربر را مسدود کرده‌اید"
        other in conv.blockedBy -> "این کاربر گفتگو را مسدود کرده است"
        s.users[other] == null -> "این کاربر دیگر در دسترس نیست"
        ad != null && !ad.contactChatEnabled -> "فروشنده گفتگو را برای این آگهی غیرفعال کرده است"
        else -> null
    }
}

private fun statusJson(s: Store, conv: Conversation, uid: String): JSONObject {
    val other = s.users[conv.other(uid)]
    val reason = blockReason(s, conv, uid)
    val seen = other?.lastSeenAt
    return obj(
        "chatEnabled" to (reason == null), "chatDisabledMessage" to reason,
        "endedAt" to conv.endedAt, "endedById" to conv.endedById,
        "blockedByMe" to (uid in conv.blockedBy), "blockedByOther" to (conv.other(uid) in conv.blockedBy),
        "adPinnedByMe" to (uid in conv.pinnedBy), "adHiddenByMe" to (uid in conv.hiddenBy),
        "otherUserOnline" to (seen != null && Duration.between(seen, Instant.now()) < Duration.ofMinutes(2)),
        "otherUserLastSeenAt" to seen,
    )
}

private fun conversationJson(s: Store, conv: Conversation, uid: String): JSONObject {
    val otherId = conv.other(uid)
    val other = s.users[otherId]
    s.ads[conv.adId]?.let { conv.adTitle = it.title }
    return obj(
        "id" to conv.id, "adId" to conv.adId, "buyerId" to conv.buyerId, "sellerId" to conv.sellerId,
        "adTitle" to conv.adTitle, "otherUserId" to otherId, "otherUserName" to other?.name,
        "lastMessage" to conv.messages.lastOrNull()?.let { preview(it) }, "createdAt" to conv.createdAt,
        "updatedAt" to conv.updatedAt, "unreadCount" to conv.unreadFor(uid), "otherUserLastSeenAt" to other?.lastSeenAt,
    )
}

private fun messageJson(m: Message, base: String, s: Store) = obj(
    "id" to m.id, "conversationId" to m.conversationId, "senderId" to m.senderId, "text" to m.text, "type" to m.type,
    "mediaUrl" to s.abs(base, m.mediaUrl), "fileName" to m.fileName, "voiceDuration" to m.voiceDuration,
    "createdAt" to m.createdAt, "read" to m.read,
)
