/*
 * Adds or removes a favorite on the IO dispatcher and writes the outcome into the caller's Compose
 * states: success stores the requested value, a returned error shows its message, and a thrown
 * exception marks favorites as not loaded and shows a notice. The finally block clears busyState
 * on every path.
 */
package com.syrivan.app.feature.addetail

import androidx.compose.runtime.MutableState

import com.syrivan.app.data.remote.RemoteResult

import kotlinx.coroutines.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun toggleFavorite(
    requested: Boolean,
    adId: String,
    token: String,
    favoriteState: MutableState<Boolean>,
    noticeState: MutableState<String?>,
    loadedState: MutableState<Boolean>,
    busyState: MutableState<Boolean>
) {
    try {
        when (val result = withContext(Dispatchers.IO) { updateFavorite(requested, adId, token) }) {
            is RemoteResult.Success -> favoriteState.value = requested
            is RemoteResult.Error -> noticeState.value = result.message
        }
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of showing the connection
        // notice.
        throw cancelled
    } catch (e: Exception) {
        loadedState.value = false
        noticeState.value = "ارتباط قطع شد؛ برای بررسی وضعیت ذخیره، دوباره قلب را بزنید."
    } finally {
        busyState.value = false
    }
}
