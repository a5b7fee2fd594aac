/*
 * Carries an expiry, a retry delay and a nullable code for an account-deletion one-time password
 * request.
 */
package com.syrivan.app.data.remote

data class AccountDeleteOtpRequest(
    val expiresIn: Int,
    val retryAfter: Int,
    val devCode: String?
)
