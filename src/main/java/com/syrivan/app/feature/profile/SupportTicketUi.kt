/*
 * Summarizes one support ticket as strings, plus an integer count of its messages.
 */
package com.syrivan.app.feature.profile

internal data class SupportTicketUi(
    val id: String,
    val subject: String,
    val category: String,
    val status: String,
    val priority: String,
    val lastMessageAt: String,
    val preview: String,
    val messageCount: Int
)
