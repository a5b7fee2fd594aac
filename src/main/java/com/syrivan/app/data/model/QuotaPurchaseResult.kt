/*
 * Carries one category's quota purchase outcome: wallet balance, limit parts, counts, and a charge
 * that defaults to zero.
 */
package com.syrivan.app.data.model

data class QuotaPurchaseResult(
    val walletBalance: Int,
    val categoryId: String,
    val freeLimit: Int,
    val vipExtra: Int,
    val purchasedExtra: Int,
    val limit: Int,
    val activeCount: Int,
    val remaining: Int,
    val chargedAmount: Int = 0
)
