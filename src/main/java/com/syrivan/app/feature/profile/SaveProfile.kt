/*
 * Sends the trimmed name and bio to the account repository on the IO dispatcher, then reports the
 * outcome through Compose state holders the caller owns.
 */
package com.syrivan.app.feature.profile

import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.AuthUser
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveProfile(
    token: String,
    nameState: MutableState<String>,
    bioState: MutableState<String>,
    currentUserState: MutableState<AuthUser>,
    successState: MutableState<String>,
    errorState: MutableState<String>,
    savingState: MutableState<Boolean>,
    onUpdated: (AuthUser) -> Unit
) {
    when (
        val result = withContext(Dispatchers.IO) {
            AccountRepository.updateProfile(
                token,
                nameState.value.trim(),
                bioState.value.trim()
            )
        }
    ) {
        is RemoteResult.Success -> {
            // On success the returned user replaces the screen state and the session copy and is
            // passed to the callback before the success message is set.
            currentUserState.value = result.data
            SessionManager.updateUser(result.data)
            onUpdated(result.data)
            successState.value = "تغییرات ذخیره شد."
        }

        is RemoteResult.Error -> errorState.value = result.message
    }
    // Reached after either result branch, so the saving flag clears on success and on error alike.
    savingState.value = false
}
