/*
 * Describes one category's quota: limit parts, active count, remaining, unit price, an optional
 * message, and whether it is allowed.
 */
package com.syrivan.app.data.model

data class QuotaCategoryItem(
    val categoryId: String,
    val categoryName: String,
    val parentName: String?,
    val freeLimit: Int,
    val vipExtra: Int,
    val purchasedExtra: Int,
    val unitPrice: Int,
    val limit: Int,
    val activeCount: Int,
    val remaining: Int,
    val quotaMessage: String?,
    val allowed: Boolean,
)
