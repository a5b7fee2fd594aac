package com.syrivan.app.data.model

/**
 * One chat message. type is TEXT, IMAGE, FILE or VOICE; the media fields are null for a plain text.
 */
data class ChatMessage(
    val id: String,
    val conversationId: String,
    val senderId: String,
    val text: String?,
    val type: String,
    val mediaUrl: String?,
    val fileName: String?,
    val voiceDuration: Int?,
    val createdAt: String?
)
