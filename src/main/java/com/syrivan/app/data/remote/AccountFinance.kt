/*
 * Bundles an account's wallet balance and transactions, VIP status and plans, promotion plans,
 * payments and summary stats into one immutable value.
 */
package com.syrivan.app.data.remote

data class AccountFinance(
    val walletBalance: Int,
    val transactions: List<AccountWalletTransaction>,
    val vip: AccountVipStatus,
    val vipPlans: List<AccountVipPlan>,
    val promotionPlans: List<AccountPromotionPlan>,
    val payments: List<AccountPaymentItem>,
    val stats: AccountFinanceStats
)
