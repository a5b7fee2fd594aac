/*
 * Values returned by prepare; verify expects this same paymentId, productId and payload back.
 */
package com.syrivan.app.data.remote

data class BazaarPrepareResult(
    val paymentId: String,
    val productId: String,
    val payload: String,
)
