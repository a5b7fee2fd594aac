/*
 * A snapshot of an account's VIP state, where the end date and the plan may be null.
 */
package com.syrivan.app.data.remote

data class AccountVipStatus(
    val active: Boolean,
    val endDate: String?,
    val urgentCredits: Int,
    val bumpCredits: Int,
    val extraAdSlots: Int,
    val plan: AccountVipPlan?,
)
