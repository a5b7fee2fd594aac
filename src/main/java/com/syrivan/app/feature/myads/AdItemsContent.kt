/*
 * Renders one row of the my-ads list: it picks the ad at the given index, reads the current
 * finance and busy-key values, and binds each card callback to that ad. The callbacks come from
 * helper builders that receive the shared state holders, so every row works on the same
 * screen-level state.
 */
package com.syrivan.app.feature.myads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountFinance

import kotlinx.coroutines.CoroutineScope

internal class AdItemsContent(
    private val items: List<RemoteAd>,
    private val onAdClick: (RemoteAd) -> Unit,
    private val onEdit: (RemoteAd) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val financeState: MutableState<AccountFinance?>,
    private val busyKeyState: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val adsState: MutableState<List<RemoteAd>>,
    private val successState: MutableState<String?>,
    private val deleteTargetState: MutableState<RemoteAd?>,
    private val refreshKeyState: MutableIntState,
    private val paymentMethodRequestState: MutableState<PendingPromotionPayment?>,
) {
    @Composable
    operator fun invoke(listScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so the list's item count
        // must match items.size.
        val ad = items[index]
        // Reading .value here makes the row recompose whenever the finance or busy-key value
        // changes.
        val finance = financeState.value
        val busyKey = busyKeyState.value
        // Keyed on ad so that a row reused for another ad gets a new closure instead of acting on
        // the old one.
        val onAdClickAction = remember(onAdClick, ad) {{ onAdClick(ad) }}
        val onEditAction = remember(onEdit, ad) {{ onEdit(ad) }}
        val markSoldAction = remember(coroutineScope, ad) {
            markSoldActionFor(ad, coroutineScope, errorState, adsState, successState)
        }
        val deleteAction = remember(ad) { deleteActionFor(ad, deleteTargetState) }
        val paymentAction = remember(coroutineScope, ad) {
            paymentActionFor(ad, coroutineScope, busyKeyState, financeState, errorState, successState, refreshKeyState, paymentMethodRequestState)
        }

        MonetizedAdCard(
            ad = ad,
            finance = finance,
            busyKey = busyKey,
            onClick = onAdClickAction,
            onEdit = onEditAction,
            onMarkSold = markSoldAction,
            onDelete = deleteAction,
            onPayment = paymentAction,
        )
    }
}
