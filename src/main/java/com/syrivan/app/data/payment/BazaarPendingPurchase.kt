/*
 * Describes a started purchase, tying its payment id, product and payload to the user who owns it.
 */
package com.syrivan.app.data.payment

data class BazaarPendingPurchase(
    val paymentId: String,
    val productId: String,
    val payload: String,
    val userId: String
)
