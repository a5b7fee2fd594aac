/*
 * Holds an expiry value, a retry delay and an optional code that defaults to null.
 */
package com.syrivan.app.data.model

data class AccountDeleteOtpRequest(
    val expiresIn: Int,
    val retryAfter: Int,
    val devCode: String? = null
)
