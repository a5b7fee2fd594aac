/*
 * Builds a row's click handlers as callable objects from one ad and the screen's shared Compose
 * states, so a row receives a plain () -> Unit or (String) -> Unit. The row calls them later; the
 * bound states are the same objects MyAdsScreen reads.
 */
package com.syrivan.app.feature.myads

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountFinance

import kotlinx.coroutines.CoroutineScope

// The per-ad actions of a my-ads row; each binds the ad and the screen's states once.

internal fun markSoldActionFor(
    ad: RemoteAd,
    scope: CoroutineScope,
    error: MutableState<String?>,
    ads: MutableState<List<RemoteAd>>,
    success: MutableState<String?>,
): () -> Unit = MarkSoldAction(ad, scope, error, ads, success)

/**
 * Only the delete-target state is bound here. MyAdsScreen shows its delete confirmation dialog
 * whenever that state holds an ad.
 */
internal fun deleteActionFor(
    ad: RemoteAd,
    deleteTarget: MutableState<RemoteAd?>,
): () -> Unit = SetDeleteTargetAction(ad, deleteTarget)

/**
 * The returned function takes a String argument. The states bound here are the same ones that
 * purchase() and the payment-method dialog in MyAdsScreen use.
 */
internal fun paymentActionFor(
    ad: RemoteAd,
    scope: CoroutineScope,
    busyKey: MutableState<String?>,
    finance: MutableState<AccountFinance?>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    refreshKey: MutableIntState,
    paymentMethodRequest: MutableState<PendingPromotionPayment?>,
): (String) -> Unit = PurchaseKindAction(ad, scope, busyKey, finance, error, success, refreshKey, paymentMethodRequest)
