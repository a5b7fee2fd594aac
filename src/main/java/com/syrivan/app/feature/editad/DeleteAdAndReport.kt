/*
 * Deletes an ad on the IO dispatcher, then reports back through Compose state: success calls
 * onDeleted, and failure stores the message in error.
 */
package com.syrivan.app.feature.editad

import androidx.compose.runtime.MutableState

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteAdAndReport(
    ad: RemoteAd,
    token: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    onDeleted: () -> Unit
) {
    val result = withContext(Dispatchers.IO) {
        deleteAdRequest(
            ad = ad,
            token = token
        )
    }

    // Loading is cleared for both outcomes, before onDeleted runs or the error is set.
    loading.value = false

    when(result) {
        is RemoteResult.Success -> onDeleted()
        is RemoteResult.Error -> error.value = result.message
    }
}
