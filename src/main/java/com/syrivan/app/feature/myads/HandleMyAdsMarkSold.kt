/*
 * Checks the session token first and sends nothing without one. Otherwise it clears both messages
 * and runs markSoldRequest on Dispatchers.IO, and on failure it sets only the error.
 */
package com.syrivan.app.feature.myads

import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Marks the ad as sold on the server, then puts the ad the server returns in its place in the list.
 */
internal fun handleMyAdsMarkSold(
    scope: CoroutineScope,
    error: MutableState<String?>,
    ads: MutableState<List<RemoteAd>>,
    success: MutableState<String?>,
    ad: RemoteAd,
) {
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        error.value = "نشست کاربری معتبر نیست"
        return
    }
    error.value = null
    success.value = null
    scope.launch {
        when (val result = withContext(Dispatchers.IO) { markSoldRequest(ad, token) }) {
            is RemoteResult.Success -> {
                // Matching by id keeps positions: in ids [3, 7, 9] only 7 is replaced by
                // result.data, and if 7 is already gone the list stays the same.
                ads.value = ads.value.map { if (it.id == ad.id) result.data else it }
                success.value = "آگهی «${ad.title}» فروخته‌شده ثبت شد."
            }
            is RemoteResult.Error -> error.value = result.message
        }
    }
}
