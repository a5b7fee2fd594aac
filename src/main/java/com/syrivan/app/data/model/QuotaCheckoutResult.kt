/*
 * Holds a quota checkout outcome with its amount; redirectUrl, authority and paymentId may be
 * null.
 */
package com.syrivan.app.data.model

data class QuotaCheckoutResult(
    val completed: Boolean,
    val status: String,
    val source: String,
    val message: String,
    val redirectUrl: String?,
    val authority: String?,
    val paymentId: String?,
    val amount: Long,
)
