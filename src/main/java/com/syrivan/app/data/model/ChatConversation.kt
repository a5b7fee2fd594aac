/*
 * Holds one buyer–seller chat thread about an ad; callers must supply every field except
 * unreadCount and otherUserLastSeenAt.
 */
package com.syrivan.app.data.model

data class ChatConversation(
    val id: String,
    val adId: String,
    val buyerId: String,
    val sellerId: String,
    val adTitle: String?,
    val otherUserId: String?,
    val otherUserName: String?,
    val lastMessage: String?,
    val updatedAt: String?,
    val unreadCount: Int = 0,
    val otherUserLastSeenAt: String? = null
)
