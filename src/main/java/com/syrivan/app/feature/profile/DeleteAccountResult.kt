package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.AccountRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteAccountResult(
    token: String,
    deleteToken: String
) = withContext(Dispatchers.IO) {
    // The delete token is separate from the access token.
    AccountRepository.deleteAccount(
        token = token,
        deleteToken = deleteToken
    )
}
