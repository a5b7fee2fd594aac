/*
 * The outcome of verify; completed is true when the server leaves it out.
 */
package com.syrivan.app.data.remote

data class BazaarVerifyResult(
    val paymentId: String,
    val completed: Boolean,
    val message: String,
)
