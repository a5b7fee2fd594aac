/*
 * Holds expiry and retry timing for a one-time-password request; devCode defaults to null.
 */
package com.syrivan.app.data.model

data class OtpRequestData(
    val expiresIn: Int,
    val retryAfter: Int,
    val devCode: String? = null,
)
