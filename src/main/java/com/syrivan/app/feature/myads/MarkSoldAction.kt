/*
 * Captures an ad together with the coroutine scope and Compose states needed to mark it sold, so a
 * caller can hold a plain no-argument callback.
 */
package com.syrivan.app.feature.myads

import androidx.compose.runtime.MutableState

import com.syrivan.app.data.model.RemoteAd

import kotlinx.coroutines.CoroutineScope

/**
 * Each call forwards to handleMyAdsMarkSold with the captured scope, the error, ads and success
 * states, and this ad.
 */
internal class MarkSoldAction(private val ad: RemoteAd, private val scope: CoroutineScope, private val error: MutableState<String?>, private val ads: MutableState<List<RemoteAd>>, private val success: MutableState<String?>) : () -> Unit { override fun invoke() { handleMyAdsMarkSold(scope, error, ads, success, ad) } }
