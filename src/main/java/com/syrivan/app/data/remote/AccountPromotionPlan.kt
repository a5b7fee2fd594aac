/*
 * Describes a priced promotion plan by ID, code, name and type; description, duration days and
 * extend days are nullable.
 */
package com.syrivan.app.data.remote

data class AccountPromotionPlan(
    val id: String,
    val code: String,
    val name: String,
    val type: String,
    val description: String?,
    val price: Int,
    val durationDays: Int?,
    val extendDays: Int?
)
