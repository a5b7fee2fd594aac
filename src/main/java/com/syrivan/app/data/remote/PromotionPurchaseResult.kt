/*
 * Holds a promotion payment's outcome: completion flag, status, message and optional gateway
 * identifiers.
 */
package com.syrivan.app.data.remote

data class PromotionPurchaseResult(
    val completed: Boolean,
    val status: String,
    val source: String,
    val message: String,
    val redirectUrl: String?,
    val authority: String?,
    val paymentId: String?
)
