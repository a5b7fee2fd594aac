/*
 * Holds one VIP plan's price, its duration in days and the credits, extra ad slots and ad
 * extension days it grants.
 */
package com.syrivan.app.data.remote

data class AccountVipPlan(
    val id: String,
    val code: String,
    val name: String,
    val description: String?,
    val price: Int,
    val durationDays: Int,
    val extraAdsPerCategory: Int,
    val urgentCredits: Int,
    val bumpCredits: Int,
    val adExtensionDays: Int,
)
