/*
 * Checks the OTP on the IO dispatcher; verifyDeleteOtp keeps the success data as the delete token.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.AccountRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun verifyDeleteOtpResult(
    token: String,
    otp: String
) = withContext(Dispatchers.IO) {
    AccountRepository.verifyDeleteOtp(token = token, code = otp)
}
