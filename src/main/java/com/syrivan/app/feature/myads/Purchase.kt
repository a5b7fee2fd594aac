package com.syrivan.app.feature.myads

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountFinance
import com.syrivan.app.data.remote.AccountPromotionPlan
import com.syrivan.app.data.remote.PromotionPurchaseResult
import com.syrivan.app.data.remote.RemoteResult

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Buys the promotion [kind] (URGENT, LADDER) for the ad with the plan of that type in the loaded
 * finance. The funding follows the loaded figures: a VIP credit for this kind, else the wallet when
 * it covers the price, else AUTO, where the server decides with its current figures. An unpaid
 * answer (402) asks the user for a payment method through [paymentMethodRequest]. While the
 * request runs, [busyKey] holds "adId:kind"; a completed purchase bumps [refreshKey].
 */
internal fun purchase(
    scope: CoroutineScope,
    busyKey: MutableState<String?>,
    finance: MutableState<AccountFinance?>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    refreshKey: MutableIntState,
    paymentMethodRequest: MutableState<PendingPromotionPayment?>,
    ad: RemoteAd,
    kind: String,
) {
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        error.value = "نشست کاربری معتبر نیست"
        return
    }
    val currentFinance = finance.value
    if (currentFinance == null) {
        error.value = "اطلاعات کیف پول هنوز دریافت نشده است؛ کمی بعد دوباره تلاش کنید."
        return
    }
    val plan = currentFinance.promotionPlans.firstOrNull { it.type.equals(kind, ignoreCase = true) }
    if (plan == null) {
        error.value = "طرحی برای این خدمت تعریف نشده است."
        return
    }
    val vip = currentFinance.vip
    val credits = if (kind.equals("URGENT", ignoreCase = true)) vip.urgentCredits else vip.bumpCredits

    busyKey.value = "${ad.id}:$kind"
    error.value = null
    success.value = null
    scope.launch {
        // One key per purchase; a resend with the same key is answered once by the server.
        val requestKey = UUID.randomUUID().toString()
        val result = withContext(Dispatchers.IO) {
            when {
                vip.active && credits > 0 -> purchaseWithVipCredit(token, kind, plan, ad, requestKey)
                currentFinance.walletBalance >= plan.price -> payPromotionFromWallet(token, kind, plan, ad, requestKey)
                else -> purchaseWithAutoPayment(token, kind, plan, ad, requestKey)
            }
        }
        busyKey.value = null
        showPromotionOutcome(result, plan, ad, error, success, refreshKey) { refused ->
            if (refused.code == 402) {
                paymentMethodRequest.value = ad to kind
            } else {
                error.value = refused.message
            }
        }
    }
}

/**
 * Pays a promotion from the wallet. When no answer reached the app (no status code), the same
 * request is sent once more with the same key, so it can't be charged twice.
 */
internal suspend fun payPromotionFromWallet(token: String, kind: String, plan: AccountPromotionPlan, ad: RemoteAd, requestKey: String) =
    purchaseWithWallet(token, kind, plan, ad, requestKey).let { first ->
        if (first is RemoteResult.Error && first.code == null) {
            resendWalletPurchase(token, kind, plan, ad, requestKey)
        } else {
            first
        }
    }

/** Shows a finished purchase: a completed one refreshes the list, an unfinished one is an error. */
internal fun showPromotionOutcome(
    result: RemoteResult<PromotionPurchaseResult>,
    plan: AccountPromotionPlan,
    ad: RemoteAd,
    error: MutableState<String?>,
    success: MutableState<String?>,
    refreshKey: MutableIntState,
    onRefused: (RemoteResult.Error) -> Unit,
) {
    when (result) {
        is RemoteResult.Success -> {
            if (result.data.completed) {
                success.value = result.data.message.ifBlank { "${plan.name} برای «${ad.title}» فعال شد." }
                refreshKey.intValue += 1
            } else {
                error.value = result.data.message.ifBlank { "پرداخت هنوز نهایی نشده است." }
            }
        }
        is RemoteResult.Error -> onRefused(result)
    }
}
