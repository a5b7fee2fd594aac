package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.AccountRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteAccountResult(
    token: String,
    authorization: String
) = withContext(Dispatchers.IO) {
    // authorization is sent as the delete token, separate from the access token.
    AccountRepository.deleteAccount(
        token = token,
        deleteToken = authorization
    )
}
