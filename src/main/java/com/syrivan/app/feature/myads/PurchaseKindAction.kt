/*
 * Adapts the purchase routine to a one-argument callback. The ad, coroutine scope and screen
 * states are fixed when the action is built, and only the kind string changes per call.
 */
package com.syrivan.app.feature.myads

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountFinance

import kotlinx.coroutines.CoroutineScope

/**
 * Each call passes the same captured busy key, finance, error, success, refresh counter and
 * pending payment states to purchase, so any writes it makes to them are seen by everything
 * reading those state objects.
 */
internal class PurchaseKindAction(
    private val ad: RemoteAd,
    private val scope: CoroutineScope,
    private val busyKey: MutableState<String?>,
    private val finance: MutableState<AccountFinance?>,
    private val error: MutableState<String?>,
    private val success: MutableState<String?>,
    private val refreshKey: MutableIntState,
    private val paymentMethodRequest: MutableState<PendingPromotionPayment?>,
) : (String) -> Unit { override fun invoke(kind: String) { purchase(scope, busyKey, finance, error, success, refreshKey, paymentMethodRequest, ad, kind) } }
