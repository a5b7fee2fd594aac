/*
 * Requests an OTP for a phone number and writes the outcome into shared Compose state. On success
 * it stores the retry delay and any development code, then moves the step to OTP. On error it
 * stores the server message and leaves the step unchanged.
 */
package com.syrivan.app.feature.auth

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AuthRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestOtpAndAdvance(
    cleanPhone: String,
    loading: MutableState<Boolean>,
    retryAfter: MutableIntState,
    localDevCode: MutableState<String?>,
    otp: MutableState<String>,
    step: MutableState<AuthStep>,
    error: MutableState<String?>,
) {
    // Only the repository call runs on the IO dispatcher; the state writes below run back on the
    // caller's context.
    val result = withContext(Dispatchers.IO) { AuthRepository.requestOtp(cleanPhone) }
    // Cleared before branching, so loading ends on both success and error.
    loading.value = false
    when (result) {
        is RemoteResult.Success -> {
            retryAfter.intValue = result.data.retryAfter
            // Assigned even when null, which clears a code left from an earlier request.
            localDevCode.value = result.data.devCode
            // Prefill the code field when the server hands back a development code
            if (!result.data.devCode.isNullOrBlank()) otp.value = result.data.devCode
            step.value = AuthStep.OTP
        }

        is RemoteResult.Error -> error.value = result.message
    }
}
