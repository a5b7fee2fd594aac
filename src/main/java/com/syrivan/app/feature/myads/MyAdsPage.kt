/*
 * Shows the signed-in user's own ads with their wallet balance, and handles deleting ads and
 * paying for promotions. MyAdsScreen creates every piece of screen state and passes the state
 * objects to top-level helpers outside composition, which write error, success and busyKey and
 * increment refreshKey. Incrementing refreshKey restarts the load effect, which fetches ads and
 * then finance. When editingAd or showQuota is set, that screen replaces the whole list. A refused
 * purchase can fill paymentMethodRequest; the dialog it opens clears that state and then hands the
 * request to startSelectedPurchase or startBazaarPromotion.
 */
package com.syrivan.app.feature.myads

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.payment.BazaarPurchaseCoordinator
import com.syrivan.app.data.remote.AccountFinance
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.feature.editad.EditAdScreen
import com.syrivan.app.ui.theme.SyrivanDangerSoft
import com.syrivan.app.ui.theme.SyrivanSuccess
import com.syrivan.app.ui.theme.SyrivanSuccessSoft

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The user's own ads, opened from the account. */
@Composable
fun MyAdsScreen(onBack: () -> Unit, onOpenAd: (String) -> Unit) {
    // Coroutines launched from this scope for deletes and purchases are cancelled when MyAdsScreen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // These are held as MutableState objects rather than delegated properties so the helpers below
    // can read and write them.
    val ads = remember { mutableStateOf<List<RemoteAd>>(emptyList()) }
    val finance = remember { mutableStateOf<AccountFinance?>(null) }
    val busyKey = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val success = remember { mutableStateOf<String?>(null) }
    val deleteTarget = remember { mutableStateOf<RemoteAd?>(null) }
    // Only changes to this value matter: each increment restarts the LaunchedEffect that reloads
    // ads and finance.
    val refreshKey = remember { mutableIntStateOf(0) }
    val paymentMethodRequest = remember { mutableStateOf<PendingPromotionPayment?>(null) }
    // Starts true and is only ever set to false, so the spinner shows on the first load alone.
    var loading by remember { mutableStateOf(true) }
    var editingAd by remember { mutableStateOf<RemoteAd?>(null) }
    var showQuota by remember { mutableStateOf(false) }

    // A reload (after a purchase, an edit or a deletion) keeps the list on screen while it runs.
    LaunchedEffect(refreshKey.intValue) {
        // The token is read afresh on every run, so a reload after sign-out reports the session
        // error.
        val token = SessionManager.token()
        // Ending loading here removes the spinner even though nothing was fetched.
        if (token.isNullOrBlank()) {
            loading = false
            error.value = "نشست کاربری معتبر نیست"
            return@LaunchedEffect
        }
        // The two fetches run one after the other. A failed ads fetch keeps the previous list and
        // does not stop the finance fetch. If both fail, the finance message overwrites the ads
        // message. A successful load does not clear an earlier error.
        when (val result = withContext(Dispatchers.IO) { fetchMyAds(token) }) {
            is RemoteResult.Success -> ads.value = result.data
            is RemoteResult.Error -> error.value = result.message
        }
        when (val result = withContext(Dispatchers.IO) { fetchFinance(token) }) {
            is RemoteResult.Success -> finance.value = result.data
            is RemoteResult.Error -> error.value = result.message
        }
        // Runs after both fetches, whatever their outcome.
        loading = false
    }

    // While an ad is being edited, the edit screen replaces this one. A finished edit clears any
    // error, shows the returned message and triggers a reload.
    editingAd?.let { ad ->
        EditAdScreen(
            ad = ad,
            onBack = { editingAd = null },
            onDone = { message ->
                editingAd = null
                error.value = null
                success.value = message
                refreshKey.intValue += 1
            },
        )
        // Returning here means neither the list, the dialogs nor the BackHandler below are
        // composed during editing.
        return
    }
    // This BackHandler closes the quota dashboard and returns to the list, instead of leaving the
    // screen.
    if (showQuota) {
        BackHandler { showQuota = false }
        QuotaDashboardScreen(onBack = { showQuota = false })
        return
    }
    // Registered only when neither the edit screen nor the quota dashboard is shown.
    BackHandler { onBack() }

    // Rows are rebuilt only when the ads list or onOpenAd changes. The other states go in as state
    // objects, so rows see their current values without being rebuilt.
    val rows = remember(ads.value, onOpenAd) {
        AdItemsContent(
            ads.value, { ad -> onOpenAd(ad.id) }, { ad -> editingAd = ad }, scope, finance, busyKey, error, ads,
            success, deleteTarget, refreshKey, paymentMethodRequest,
        )
    }

    // The items appear in this order: header, quota entry card, error banner, success banner, then
    // the spinner, the empty card or the ad rows.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack, content = MyAdsScreenComposableSingletons.backIcon)
                Column {
                    Text("آگهی‌های من", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    finance.value?.let {
                        // "%,d" with Locale.US always groups thousands with commas, whatever the
                        // device locale; for example 1250000 becomes "1,250,000".
                        Text("موجودی کیف پول: ${"%,d".format(Locale.US, it.walletBalance)} تومان", color = TextSecondary, fontSize = 11.sp)
                    }
                }
            }
        }
        item { QuotaDashboardEntryCard(onClick = { showQuota = true }) }
        // The error and success banners can both show at once; the helpers clear both before
        // starting a new request.
        error.value?.let { item { MyAdsBanner(it, Danger, SyrivanDangerSoft) } }
        success.value?.let { item { MyAdsBanner(it, SyrivanSuccess, SyrivanSuccessSoft) } }
        when {
            loading -> item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
            // The empty card shows only once loading has ended. Otherwise each row is keyed by ad
            // id, because the key lambda casts the item to RemoteAd.
            ads.value.isEmpty() -> item(content = MyAdsScreenComposableSingletons.emptyAdsItem)
            else -> items(
                count = ads.value.size,
                key = ItemKeyAt({ (it as RemoteAd).id }, ads.value),
                contentType = ItemContentTypeAt(MyAdsDefaultContentType, ads.value),
            ) { index -> rows(this, index) }
        }
    }

    // The confirm button clears deleteTarget first, so the dialog closes at once while the delete
    // request runs in scope.
    deleteTarget.value?.let { ad ->
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = MyAdsScreenComposableSingletons.deleteAdDialogTitle,
            text = { Text("آگهی «${ad.title}» برای همیشه حذف می‌شود.") },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteTarget.value = null
                        deleteMyAd(scope, error, success, ads, ad)
                    },
                    content = MyAdsScreenComposableSingletons.deleteAdConfirmButtonContent,
                )
            },
            dismissButton = {
                TextButton(onClick = { deleteTarget.value = null }, content = MyAdsScreenComposableSingletons.deleteAdCancelButtonContent)
            },
        )
    }

    // The request pairs the ad (first) with the promotion kind (second).
    paymentMethodRequest.value?.let { request ->
        val currentFinance = finance.value
        val vip = currentFinance?.vip
        // The kind is matched ignoring case: "urgent" reads urgentCredits, while any other kind,
        // such as "LADDER", reads bumpCredits. A null finance or VIP gives null credits.
        val credits = if (request.second.equals("URGENT", ignoreCase = true)) vip?.urgentCredits else vip?.bumpCredits
        // Clearing the request first closes the dialog before the purchase starts with the chosen
        // method string.
        val choose = { method: String ->
            paymentMethodRequest.value = null
            startSelectedPurchase(scope, busyKey, finance, error, success, refreshKey, request, method)
        }
        AlertDialog(
            onDismissRequest = { paymentMethodRequest.value = null },
            title = MyAdsScreenComposableSingletons.paymentMethodDialogTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("موجودی کیف پول برای این خرید کافی نبود. روش پرداخت را انتخاب کنید.", fontSize = 12.sp)
                    OutlinedButton(onClick = { choose("WALLET") }, modifier = Modifier.fillMaxWidth()) {
                        // With no finance loaded, the balance is shown as 0.
                        Text("کیف پول (موجودی ${"%,d".format(Locale.US, currentFinance?.walletBalance ?: 0)} تومان)")
                    }
                    OutlinedButton(onClick = { choose("AUTO") }, modifier = Modifier.fillMaxWidth()) { Text("پرداخت خودکار") }
                    // Null credits count as 0, so the VIP option appears only for an active VIP
                    // with at least one credit of this kind.
                    if (vip?.active == true && (credits ?: 0) > 0) {
                        OutlinedButton(onClick = { choose("VIP_CREDIT") }, modifier = Modifier.fillMaxWidth()) { Text("اعتبار VIP ($credits)") }
                    }
                    // The Bazaar button pays through BazaarPurchaseCoordinator rather than the
                    // method-based calls used by choose.
                    Button(
                        onClick = {
                            paymentMethodRequest.value = null
                            startBazaarPromotion(scope, busyKey, finance, error, success, refreshKey, request)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        content = MyAdsScreenComposableSingletons.bazaarPaymentButtonContent,
                    )
                }
            },
            confirmButton = MyAdsScreenComposableSingletons.emptyConfirmButton,
            dismissButton = {
                TextButton(onClick = { paymentMethodRequest.value = null }, content = MyAdsScreenComposableSingletons.paymentMethodCancelButtonContent)
            },
        )
    }
}

/**
 * Full-width rounded message strip, used for both the error banner and the success banner with
 * different colours.
 */
@Composable
private fun MyAdsBanner(text: String, color: Color, background: Color) {
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = background) {
        Text(text, modifier = Modifier.padding(12.dp), color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}

/** Deletes the confirmed ad on the server, then drops it from the list. */
private fun deleteMyAd(
    scope: CoroutineScope,
    error: MutableState<String?>,
    success: MutableState<String?>,
    ads: MutableState<List<RemoteAd>>,
    ad: RemoteAd,
) {
    // With no valid token, the error is set and the old messages are left untouched, because the
    // clearing happens only after this check.
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        error.value = "نشست کاربری معتبر نیست"
        return
    }
    error.value = null
    success.value = null
    // The request runs in the screen's scope, so it is cancelled if the screen leaves composition
    // before the reply.
    scope.launch {
        when (val result = withContext(Dispatchers.IO) { deleteAdRequest(ad, token) }) {
            is RemoteResult.Success -> {
                // The list is updated locally, with no refreshKey bump. The filter runs on the
                // list current when the reply arrives and removes every entry with that id.
                ads.value = ads.value.filterNot { it.id == ad.id }
                success.value = "آگهی «${ad.title}» حذف شد."
            }
            is RemoteResult.Error -> error.value = result.message
        }
    }
}

/** The plan of the requested kind in the loaded finance, or an error shown when there is none. */
private fun requestedPlan(finance: MutableState<AccountFinance?>, error: MutableState<String?>, kind: String) =
    finance.value?.promotionPlans?.firstOrNull { it.type.equals(kind, ignoreCase = true) }
        .also { if (it == null) error.value = "طرحی برای این خدمت تعریف نشده است." }

/**
 * Buys the requested promotion with the payment method the user picked in the dialog (WALLET, AUTO
 * or VIP_CREDIT), through the same calls and with the same outcome as [purchase].
 */
private fun startSelectedPurchase(
    scope: CoroutineScope,
    busyKey: MutableState<String?>,
    finance: MutableState<AccountFinance?>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    refreshKey: MutableIntState,
    request: PendingPromotionPayment,
    method: String,
) {
    // A pending request reaches this point only from the payment-method dialog.
    val (ad, kind) = request
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        error.value = "نشست کاربری معتبر نیست"
        return
    }
    // When no plan matches, requestedPlan has already set the error, so busyKey is left unchanged.
    val plan = requestedPlan(finance, error, kind) ?: return
    // Marks the busy row as "adId:kind"; for example, ad 42 buying URGENT gives "42:URGENT".
    busyKey.value = "${ad.id}:$kind"
    error.value = null
    success.value = null
    scope.launch {
        // A new key is made for this attempt, so the request is distinct from the refused one that
        // opened the dialog.
        val requestKey = UUID.randomUUID().toString()
        val result = withContext(Dispatchers.IO) {
            // Any method other than VIP_CREDIT or AUTO, including WALLET, pays from the wallet
            // through payPromotionFromWallet.
            when (method) {
                "VIP_CREDIT" -> purchaseWithVipCredit(token, kind, plan, ad, requestKey)
                "AUTO" -> purchaseWithAutoPayment(token, kind, plan, ad, requestKey)
                else -> payPromotionFromWallet(token, kind, plan, ad, requestKey)
            }
        }
        // Cleared on every outcome, before the result is shown.
        busyKey.value = null
        // Any refusal, even another 402, only shows its message here; the payment-method dialog is
        // not opened again.
        showPromotionOutcome(result, plan, ad, error, success, refreshKey) { refused -> error.value = refused.message }
    }
}

/** Buys the requested promotion through Bazaar, as the quota rows buy capacity. */
private fun startBazaarPromotion(
    scope: CoroutineScope,
    busyKey: MutableState<String?>,
    finance: MutableState<AccountFinance?>,
    error: MutableState<String?>,
    success: MutableState<String?>,
    refreshKey: MutableIntState,
    request: PendingPromotionPayment,
) {
    // Runs the same token and plan checks as startSelectedPurchase before handing the payment to
    // Bazaar.
    val (ad, kind) = request
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        error.value = "نشست کاربری معتبر نیست"
        return
    }
    val plan = requestedPlan(finance, error, kind) ?: return
    busyKey.value = "${ad.id}:$kind"
    error.value = null
    success.value = null
    // Each callback clears busyKey. Only onSuccess bumps refreshKey, and a blank server message
    // falls back to a text naming the plan and the ad.
    BazaarPurchaseCoordinator.purchase(
        scope = scope,
        token = token,
        action = kind,
        planId = plan.id,
        adId = ad.id,
        amount = plan.price,
        onSuccess = { message ->
            busyKey.value = null
            success.value = message.ifBlank { "${plan.name} برای «${ad.title}» فعال شد." }
            refreshKey.intValue += 1
        },
        onError = { message ->
            busyKey.value = null
            error.value = message
        },
        onCanceled = {
            busyKey.value = null
            error.value = "پرداخت لغو شد."
        },
    )
}
