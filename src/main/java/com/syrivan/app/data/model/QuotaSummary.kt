/*
 * Bundles pack size and price, wallet balance, VIP status with a nullable expiry, and per-category
 * quota items.
 */
package com.syrivan.app.data.model

data class QuotaSummary(
    val packSlots: Int,
    val packPrice: Int,
    val walletBalance: Int,
    val vipActive: Boolean,
    val vipUntil: String?,
    val vipExtraPerCategory: Int,
    val categories: List<QuotaCategoryItem>
)
