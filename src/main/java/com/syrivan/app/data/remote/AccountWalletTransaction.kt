/*
 * One wallet transaction, with its amount, a type label, an optional description and its creation
 * time as text.
 */
package com.syrivan.app.data.remote

data class AccountWalletTransaction(
    val id: String,
    val amount: Int,
    val type: String,
    val description: String?,
    val createdAt: String,
)
