/*
 * Requests the deletion OTP and returns the repository result on the caller's coroutine context.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.AccountRepository

internal suspend fun requestDeleteOtpResult(token: String) =
    AccountRepository.requestDeleteOtp(token)
