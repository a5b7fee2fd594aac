package com.syrivan.app.feature.chat

// A reply is sent as plain message text: "[[SYRIVAN_REPLY:<message id>]]" followed by the content.
private const val REPLY_PREFIX = "[[SYRIVAN_REPLY:"
private const val REPLY_SUFFIX = "]]"

// Marks an uploaded attachment sent as message text, followed by its URL (see SendImageMessageAction).
internal const val CONVERSATION_IMAGE_MARKER = "[[SYRIVAN_IMAGE]]"

/**
 * Puts the reply marker before rawContent; a null or blank replyToId leaves rawContent unchanged.
 */
internal fun encodeConversationReply(
    replyToId: String?,
    rawContent: String,
): String {
    if (replyToId.isNullOrBlank()) return rawContent
    return "$REPLY_PREFIX$replyToId$REPLY_SUFFIX$rawContent"
}

/**
 * Splits a message text into the replied message id (null when the text has no reply marker) and
 * the body after the marker.
 */
internal fun parseConversationReply(text: String): ConversationReplyInfo {
    if (!text.startsWith(REPLY_PREFIX)) return ConversationReplyInfo(replyId = null, body = text)
    val end = text.indexOf(REPLY_SUFFIX, startIndex = REPLY_PREFIX.length)
    if (end < 0) return ConversationReplyInfo(replyId = null, body = text)
    val replyId = text.substring(REPLY_PREFIX.length, end).takeIf { it.isNotBlank() }
    return ConversationReplyInfo(replyId = replyId, body = text.substring(end + REPLY_SUFFIX.length))
}

// One-line preview of a message text for the inbox card and reply quotes.
internal fun conversationPreviewText(text: String?): String {
    val body = parseConversationReply(text ?: "").body
    return if (body.startsWith(CONVERSATION_IMAGE_MARKER)) "\uD83D\uDDBC تصویر" else body
}
