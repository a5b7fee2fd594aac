/*
 * Uploads a chosen image as the user's avatar on the IO dispatcher. It then merges the returned
 * user with the current one and publishes the result to screen state, the session and the caller.
 * The uploading flag is cleared after either outcome.
 */
package com.syrivan.app.feature.profile

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.AuthUser
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun uploadProfilePicture(
    onUpdated: (AuthUser) -> Unit,
    context: Context,
    uri: Uri,
    token: String,
    currentUserState: MutableState<AuthUser>,
    successState: MutableState<String>,
    errorState: MutableState<String>,
    uploadingState: MutableState<Boolean>
) {
    // The context, uri and token go straight to the repository; withContext runs the upload on
    // Dispatchers.IO and resumes on the caller's dispatcher before any state is written.
    when (val result = withContext(Dispatchers.IO) { AccountRepository.uploadAvatar(context, uri, token) }) {
        is RemoteResult.Success -> {
            // Fields missing from the upload response fall back to the current user's values.
            val updatedUser = result.data.copy(
                provinceId = result.data.provinceId ?: currentUserState.value.provinceId,
                provinceName = result.data.provinceName ?: currentUserState.value.provinceName,
                cityId = result.data.cityId ?: currentUserState.value.cityId,
                city = result.data.city ?: currentUserState.value.city,
                onboardingCompleted = result.data.onboardingCompleted || currentUserState.value.onboardingCompleted,
                locationLocked = result.data.locationLocked || currentUserState.value.locationLocked,
                acceptedTermsVersion = result.data.acceptedTermsVersion ?: currentUserState.value.acceptedTermsVersion,
                acceptedPrivacyVersion = result.data.acceptedPrivacyVersion ?: currentUserState.value.acceptedPrivacyVersion
            )
            // The boolean flags are OR-ed in the copy above, so a response with locationLocked
            // false never unlocks a user who is locked locally: false from the server and true
            // locally gives true.
            currentUserState.value = updatedUser
            SessionManager.updateUser(updatedUser)
            onUpdated(updatedUser)
            successState.value = "تصویر پروفایل تغییر کرد."
        }

        is RemoteResult.Error -> errorState.value = result.message
    }
    uploadingState.value = false
}
