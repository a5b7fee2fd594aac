/*
 * Verifies an OTP for a phone number through AuthRepository, trimming surrounding whitespace from
 * both values first.
 */
package com.syrivan.app.feature.auth

import com.syrivan.app.data.model.OtpAuthData
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AuthRepository

internal suspend fun verifyOtpRequest(phone: String, otp: String): RemoteResult<OtpAuthData> {
    val cleanPhone = phone.trim()
    val cleanOtp = otp.trim()
    return AuthRepository.verifyOtp(cleanPhone, cleanOtp)
}
