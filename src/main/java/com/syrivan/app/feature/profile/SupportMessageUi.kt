/*
 * Holds one support message for display, with every field a plain string, attachment details
 * included.
 */
package com.syrivan.app.feature.profile

internal data class SupportMessageUi(
    val id: String,
    val senderType: String,
    val body: String,
    val createdAt: String,
    val adminName: String,
    val attachmentUrl: String,
    val attachmentName: String,
    val attachmentMime: String
)
