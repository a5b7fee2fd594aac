/*
 * Groups whole-number counts of active ads and payments with the total amount paid.
 */
package com.syrivan.app.data.remote

data class AccountFinanceStats(
    val activeAds: Int,
    val paymentCount: Int,
    val successfulPayments: Int,
    val totalPaid: Int
)
