/*
 * Deletes the account and applies the outcome to UI state: success clears the session before
 * calling onDeleted, an error stores its message, and busy is reset either way.
 */
package com.syrivan.app.feature.profile

import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.remote.RemoteResult

internal suspend fun deleteAccount(
    onDeleted: () -> Unit,
    token: String,
    deleteToken: String,
    error: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    when (val result = deleteAccountResult(token, deleteToken)) {
        is RemoteResult.Success -> {
            SessionManager.clear()
            onDeleted()
        }

        is RemoteResult.Error -> error.value = result.message
    }
    busy.value = false
}
