/*
 * Verifies the entered OTP and updates deletion UI state: success stores the returned delete
 * token, moves stage to 2 and sets a success message; an error stores its message; busy is reset
 * either way.
 */
package com.syrivan.app.feature.profile

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.syrivan.app.data.remote.RemoteResult

internal suspend fun verifyDeleteOtp(
    token: String,
    otp: MutableState<String>,
    deleteToken: MutableState<String?>,
    stage: MutableIntState,
    success: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    when (val result = verifyDeleteOtpResult(token, otp.value)) {
        is RemoteResult.Success -> {
            deleteToken.value = result.data
            stage.intValue = 2
            success.value = "شماره موبایل تأیید شد."
        }

        is RemoteResult.Error -> error.value = result.message
    }
    busy.value = false
}
