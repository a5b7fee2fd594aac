/*
 * Pairs a message body with an optional reply id; equality compares both.
 */
package com.syrivan.app.feature.chat

internal data class ConversationReplyInfo(
    val replyId: String?,
    val body: String,
)
