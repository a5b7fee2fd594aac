/*
 * Holds one notification as immutable data.
 */
package com.syrivan.app.data.model

/**
 * Every property, nullable ones included, must be passed explicitly, since none has a default.
 */
data class SyrivanNotification(
    val id: String,
    val type: String,
    val title: String,
    val body: String,
    val read: Boolean,
    val conversationId: String?,
    val messageId: String?,
    val adId: String?,
    val createdAt: String?
)
