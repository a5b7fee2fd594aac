/*
 * Runs a Bazaar in-app purchase end to end: the server prepares a payment, a pending record is
 * stored, the Poolakey payment manager starts the purchase, and on success the purchase token is
 * verified with the server before it is consumed. recoverPending runs the same verify-and-consume
 * step for store records of the signed-in user that match a purchase the manager recovers. The
 * pending store is the shared state: a record is saved before billing starts and removed on cancel
 * or after a successful consume.
 */
package com.syrivan.app.data.payment

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.remote.BazaarPaymentsApi
import com.syrivan.app.data.remote.RemoteResult
import ir.cafebazaar.poolakey.entity.PurchaseInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BazaarPurchaseCoordinator {
    fun purchase(
        scope: CoroutineScope,
        token: String,
        action: String,
        planId: String? = null,
        adId: String? = null,
        amount: Int? = null,
        categoryId: String? = null,
        onSuccess: (String) -> Unit,
        onError: (String) -> Unit,
        onCanceled: () -> Unit = {},
    ) {
        scope.launch {
            val currentUser = SessionManager.currentUser()
            val userId = currentUser?.id
            // A missing or blank user id ends the flow with an error before any network call,
            // because the pending record is keyed to a user for later recovery.
            if (userId.isNullOrBlank()) {
                onError("برای خرید ابتدا وارد حساب کاربری شوید.")
                return@launch
            }
            // The prepare call runs on the IO dispatcher, and the result is handled back on the
            // scope's own context.
            val prepared = withContext(Dispatchers.IO) {
                BazaarPaymentsApi.prepare(token, action, planId, adId, amount, categoryId)
            }
            when (prepared) {
                is RemoteResult.Error -> onError(prepared.message)
                is RemoteResult.Success -> {
                    val pending = BazaarPendingPurchase(
                        paymentId = prepared.data.paymentId,
                        productId = prepared.data.productId,
                        payload = prepared.data.payload,
                        userId = userId,
                    )
                    // The record is saved before billing starts, so a purchase whose result never
                    // reaches this code can still be picked up by recoverPending.
                    BazaarPendingPurchaseStore.save(pending)
                    BazaarBillingProvider.manager().purchase(
                        productId = prepared.data.productId,
                        payload = prepared.data.payload,
                        8301,
                        onSuccess = { purchaseInfo -> verifyAndConsume(scope, token, pending, purchaseInfo, onSuccess, onError) },
                        onFailed = { exception -> onError(exception.message ?: "شروع پرداخت بازار ناموفق بود.") },
                        onCanceled = {
                            BazaarPendingPurchaseStore.remove(pending.paymentId)
                            onCanceled()
                        },
                    )
                }
            }
        }
    }

    fun recoverPending(scope: CoroutineScope, token: String) {
        val currentUser = SessionManager.currentUser()
        // With no signed-in user it returns silently; unlike purchase, only null is checked here,
        // not a blank id.
        val userId = currentUser?.id ?: return
        val pendingItems = BazaarPendingPurchaseStore.forUser(userId)
        if (pendingItems.isEmpty()) return
        BazaarBillingProvider.manager().recover(
            onProducts = { purchaseInfos ->
                purchaseInfos.forEach { purchaseInfo ->
                    val pending = pendingItems.firstOrNull {
                        // Both product id and payload must match, so a purchase of the same
                        // product made under another prepared payment is not verified against the
                        // wrong paymentId.
                        it.productId == purchaseInfo.productId && it.payload == purchaseInfo.payload
                    } ?: return@forEach
                    // Both outcomes are ignored here, so a failed verification leaves the pending
                    // record in place for a later attempt.
                    verifyAndConsume(scope, token, pending, purchaseInfo, onVerified = {}, onError = {})
                }
            },
            onFailed = {},
        )
    }

    private fun verifyAndConsume(
        scope: CoroutineScope,
        token: String,
        pending: BazaarPendingPurchase,
        purchaseInfo: PurchaseInfo,
        onVerified: (String) -> Unit,
        onError: (String) -> Unit,
    ) {
        scope.launch {
            val verified = withContext(Dispatchers.IO) {
                BazaarPaymentsApi.verify(
                    token = token,
                    paymentId = pending.paymentId,
                    productId = pending.productId,
                    purchaseToken = purchaseInfo.purchaseToken,
                    payload = pending.payload,
                )
            }
            when (verified) {
                is RemoteResult.Error -> onError(verified.message)
                is RemoteResult.Success -> {
                    // A successful response that is not marked completed is still reported as an
                    // error, and nothing is consumed, so the record stays.
                    if (!verified.data.completed) {
                        onError("پرداخت هنوز نهایی نشده است.")
                        return@launch
                    }
                    onVerified(verified.data.message)
                    // The record is removed only after consume succeeds; a consume failure is
                    // ignored and keeps the record, so recoverPending can verify and consume it
                    // again.
                    BazaarBillingProvider.manager().consume(
                        purchaseToken = purchaseInfo.purchaseToken,
                        onSuccess = { BazaarPendingPurchaseStore.remove(pending.paymentId) },
                        onFailed = {},
                    )
                }
            }
        }
    }
}
