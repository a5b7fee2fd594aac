/*
 * Describes one payment with string status, type, provider and timestamp; transaction ID and ad
 * title are nullable.
 */
package com.syrivan.app.data.remote

data class AccountPaymentItem(
    val id: String,
    val amount: Int,
    val status: String,
    val type: String,
    val provider: String,
    val transactionId: String?,
    val adTitle: String?,
    val createdAt: String
)
