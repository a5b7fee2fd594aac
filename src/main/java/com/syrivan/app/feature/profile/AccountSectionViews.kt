/*
 * Builds the account area's sub-pages as composables, each a SectionPage whose lazy list is filled
 * from local Compose state. The profile and security pages keep their form state in MutableState
 * holders and pass them to suspend helpers such as uploadProfilePicture, saveProfile,
 * verifyDeleteOtp and deleteAccount, which write results back into those same holders. The
 * favorites, recent and finance pages load inside a LaunchedEffect keyed on a reload counter.
 * Bumping that counter, from a retry item or after a confirmed purchase, reruns the load. The
 * finance page starts payments through BazaarPurchaseCoordinator and reloads itself when a payment
 * succeeds.
 */
package com.syrivan.app.feature.profile

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.payment.BazaarPurchaseCoordinator
import com.syrivan.app.data.model.AuthUser
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountFinance
import com.syrivan.app.data.remote.AccountVipPlan
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.ui.theme.SyrivanSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** PROFILE: name and bio, the avatar, and the fields the user cannot change. */
@Composable
internal fun ProfileSection(user: MutableState<AuthUser>, onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The token is read on each recomposition and falls back to an empty string, so a missing
    // session reaches the helpers as "" rather than null.
    val token = SessionManager.token().orEmpty()
    // Name and bio are seeded from user only once by remember, so later changes to user.value do
    // not overwrite what is being typed while this composition lives.
    val name = remember { mutableStateOf(user.value.name.orEmpty()) }
    val bio = remember { mutableStateOf(user.value.bio.orEmpty()) }
    // An empty string means "nothing to show" for both success and error; the text lines near the
    // save button render only when the string is non-empty.
    val success = remember { mutableStateOf("") }
    val error = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val uploading = remember { mutableStateOf(false) }
    // GetContent hands back null when the picker is cancelled, and that case leaves all state
    // untouched. Otherwise the old messages are cleared and uploading is set before the coroutine
    // starts, so the button reflects the upload at once.
    val pickImage = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            success.value = ""
            error.value = ""
            uploading.value = true
            scope.launch { uploadProfilePicture({}, context, uri, token, user, success, error, uploading) }
        }
    }

    SectionPage("ویرایش پروفایل", onBack) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Avatar(user.value.avatar, 84.dp)
                // The picker button stays disabled while uploading is true, so a second image
                // cannot be picked mid-upload from this button.
                OutlinedButton(onClick = { pickImage.launch("image/*") }, enabled = !uploading.value) {
                    Text(if (uploading.value) "در حال بارگذاری..." else "تغییر تصویر پروفایل")
                }
            }
        }
        item {
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = UserAccountScreenComposables.fullNameLabel,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        item {
            OutlinedTextField(
                value = bio.value,
                onValueChange = { bio.value = it },
                label = UserAccountScreenComposables.aboutMeLabel,
                minLines = 3,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Both messages are cleared and saving is set before saveProfile launches. The
                // button is disabled while saving is true or the name is blank, so a
                // whitespace-only name can never be submitted.
                Button(
                    onClick = {
                        success.value = ""
                        error.value = ""
                        saving.value = true
                        scope.launch { saveProfile(token, name, bio, user, success, error, saving) {} }
                    },
                    enabled = !saving.value && name.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("ذخیره تغییرات") }
                if (success.value.isNotEmpty()) Text(success.value, color = SyrivanSuccess, fontSize = 12.sp)
                if (error.value.isNotEmpty()) Text(error.value, color = ADanger, fontSize = 12.sp)
            }
        }
        // The fields after this header are display only: enabled is false and onValueChange
        // ignores input. The phone is shown as it stands, while a null province or city shows as
        // empty.
        item(content = UserAccountScreenComposables.lockedInfoHeader)
        // Each label and value pair becomes its own unkeyed lazy item, in the order listed.
        listOf(
            "شماره موبایل" to user.value.phone,
            "استان" to user.value.provinceName.orEmpty(),
            "شهر" to user.value.city.orEmpty(),
        ).forEach { (label, value) ->
            item {
                OutlinedTextField(
                    value = value,
                    onValueChange = {},
                    readOnly = true,
                    enabled = false,
                    label = { Text(label) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/** FAVORITES: the ads the user marked, each loaded by its id. */
@Composable
internal fun FavoritesSection(onBack: () -> Unit, onOpenAd: (String) -> Unit) {
    // reload is the key of the LaunchedEffect below. Incrementing it cancels any load still
    // running and starts a fresh one.
    var reload by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var ads by remember { mutableStateOf<List<RemoteAd>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // The load runs in two steps on the IO dispatcher: first the favorite ids for the current
    // token, then the ads for those ids.
    LaunchedEffect(reload) {
        loading = true
        error = null
        when (val ids = withContext(Dispatchers.IO) { loadUserFavorites(SessionManager.token().orEmpty()) }) {
            is RemoteResult.Success -> {
                // fetchRecentAds returns the ads it managed to load plus a flag for any failure.
                // Partial results are still shown, and the flag only adds an error message on top
                // of them.
                val (loaded, hadFailure) = withContext(Dispatchers.IO) { fetchRecentAds(ids.data.toList()) }
                ads = loaded
                if (hadFailure) error = "برخی آگهی‌ها دریافت نشد."
            }

            is RemoteResult.Error -> error = ids.message
        }
        // Reached after either branch. If a newer reload cancels this run, the next run sets
        // loading to true again anyway.
        loading = false
    }
    SectionPage("علاقه‌مندی‌ها", onBack) {
        if (loading) item(content = UserAccountScreenComposables.favoritesLoadingIndicator)
        // Any non-null error adds a retry item, including the partial-failure case where some ads
        // are still listed below it.
        error?.let { retryItem(it) { reload++ } }
        // The empty state needs all three conditions: loading has finished, there is no error and
        // there are no ads. A failed load therefore shows the retry item, not "empty".
        if (!loading && error == null && ads.isEmpty()) item(content = UserAccountScreenComposables.emptyFavorites)
        // Items are keyed by ad id. LazyColumn requires unique keys, so the list must not hold the
        // same id twice.
        items(ads, key = { it.id }) { ad -> RecentAdCard(ad = ad, onClick = RecentAdClickAction({ onOpenAd(it.id) }, ad)) }
    }
}

/** RECENT: the ads opened on this device in the last days, newest first. */
@Composable
internal fun RecentSection(userId: String, onBack: () -> Unit, onOpenAd: (String) -> Unit) {
    // The context is passed to recentAdIds, which reads this device's history for the given
    // userId.
    val context = LocalContext.current
    var reload by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    var ads by remember { mutableStateOf<List<RemoteAd>>(emptyList()) }
    var failed by remember { mutableStateOf(false) }
    LaunchedEffect(reload) {
        loading = true
        // Unlike favorites, this load has no error branch. Any failure is reported only as the
        // hadFailure flag from fetchRecentAds, and the retry item uses a fixed message.
        val ids = withContext(Dispatchers.IO) { recentAdIds(context, userId) }
        val (loaded, hadFailure) = withContext(Dispatchers.IO) { fetchRecentAds(ids) }
        ads = loaded
        failed = hadFailure
        loading = false
    }
    SectionPage("بازدیدهای اخیر", onBack) {
        if (loading) item(content = UserAccountScreenComposables.recentlyViewedLoadingIndicator)
        if (failed) retryItem("برخی آگهی‌های بازدیدشده دریافت نشد.") { reload++ }
        if (!loading && !failed && ads.isEmpty()) item(content = UserAccountScreenComposables.emptyRecentlyViewedCard)
        // rows is a snapshot of ads, so the key, content-type and content lambdas below all index
        // the same list even if ads is replaced later.
        val rows = ads
        // Items are built by count and index. RecentAdsKeyAt and RecentAdsContentTypeAt map each
        // index to the ad in rows at that position.
        items(
            count = rows.size,
            key = RecentAdsKeyAt({ it.id }, rows),
            contentType = RecentAdsContentTypeAt(RecentAdsDefaultContentType, rows),
        ) { index -> RecentAdsItemContent(this, index, rows) { ad -> onOpenAd(ad.id) } }
    }
}

/**
 * Adds one list item holding the message in the danger color and a retry button. Every caller
 * passes a lambda that increments its reload counter.
 */
private fun LazyListScope.retryItem(message: String, onRetry: () -> Unit) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(message, color = ADanger, fontSize = 12.sp)
            OutlinedButton(onClick = onRetry, content = UserAccountScreenComposables.retryButtonText)
        }
    }
}

/** FINANCE: wallet, VIP, promotion plans and the payment history. */
@Composable
internal fun FinanceSection(onBack: () -> Unit, onPromote: () -> Unit) {
    var reload by remember { mutableIntStateOf(0) }
    var loading by remember { mutableStateOf(true) }
    // finance stays null until the first successful load. On a later error it keeps its earlier
    // value, so the previous data stays visible under the retry item.
    var finance by remember { mutableStateOf<AccountFinance?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var topUpAmount by remember { mutableStateOf("") }
    // walletDialog and paymentPlan each drive one dialog. A non-null paymentPlan means the VIP
    // purchase dialog is open for that plan.
    var walletDialog by remember { mutableStateOf(false) }
    var paymentPlan by remember { mutableStateOf<AccountVipPlan?>(null) }
    // bazaarStatus holds the text of the latest purchase attempt. It is not cleared by reloads, so
    // it stays visible after one.
    var bazaarStatus by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Closes both dialogs before starting, so only one purchase flow is shown at a time. kind is
    // the action string: "WALLET_TOPUP" with an amount, or "VIP" with a planId. A success message
    // that is blank falls back to a default text, and success bumps reload so the balance, VIP
    // state and history are fetched again.
    val buyWithBazaar: (String, String?, Int?) -> Unit = { kind, planId, amount ->
        walletDialog = false
        paymentPlan = null
        bazaarStatus = "در حال اتصال به کافه‌بازار..."
        BazaarPurchaseCoordinator.purchase(
            scope = scope,
            token = SessionManager.token().orEmpty(),
            action = kind,
            planId = planId,
            amount = amount,
            onSuccess = { message ->
                bazaarStatus = message.ifBlank { "پرداخت تأیید شد." }
                reload++
            },
            onError = { message -> bazaarStatus = message },
            onCanceled = { bazaarStatus = "پرداخت لغو شد." },
        )
    }
    // loading is raised and error cleared first, so the spinner and retry item never show together
    // for one run.
    LaunchedEffect(reload) {
        loading = true
        error = null
        when (val result = withContext(Dispatchers.IO) { loadUserFinance(SessionManager.token().orEmpty()) }) {
            is RemoteResult.Success -> finance = result.data
            is RemoteResult.Error -> error = result.message
        }
        loading = false
    }
    SectionPage("کیف پول و پرداخت‌ها", onBack) {
        if (loading) item(content = UserAccountScreenComposables.vipLoadingIndicator)
        error?.let { retryItem(it) { reload++ } }
        // While no finance data exists, the builder stops here, so only the loading or error items
        // are shown on the first load.
        val data = finance ?: return@SectionPage
        item {
            AccountCard {
                Text("موجودی کیف پول", color = ASecondary, fontSize = 12.sp)
                Text("${money(data.walletBalance)} تومان", color = APrimary, fontWeight = FontWeight.Bold, fontSize = 20.sp)
                // Every non-digit character is dropped as the user types; for example, "12a3"
                // becomes "123".
                OutlinedTextField(
                    value = topUpAmount,
                    onValueChange = { value -> topUpAmount = value.filter { it.isDigit() } },
                    label = { Text("مبلغ شارژ (تومان)") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                )
                // toIntOrNull gives null for an empty field or for a number above Int range, such
                // as "3000000000", and both count as 0. That keeps the button disabled in those
                // cases.
                Button(
                    onClick = { walletDialog = true },
                    enabled = (topUpAmount.toIntOrNull() ?: 0) > 0,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("افزایش موجودی") }
                bazaarStatus?.let { Text(it, color = APrimary, fontSize = 12.sp) }
                // Transactions are plain rows inside the wallet card, not separate lazy items, so
                // they are all composed at once.
                data.transactions.forEach { tx ->
                    Row {
                        // A missing description falls back to the transaction's type.
                        Text(tx.description ?: tx.type, color = AText, fontSize = 11.sp, modifier = Modifier.weight(1f))
                        // Only negative amounts use the danger color; zero and positive amounts
                        // use the success color.
                        Text(money(tx.amount), color = if (tx.amount < 0) ADanger else SyrivanSuccess, fontSize = 11.sp)
                    }
                }
            }
        }
        item(content = UserAccountScreenComposables.vipHeader)
        item {
            AccountCard {
                val vip = data.vip
                if (vip.active) {
                    Text("اشتراک فعال: ${vip.plan?.name.orEmpty()}", color = SyrivanSuccess, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                    // Keeps only the text before the first "T", which for an ISO-8601 timestamp is
                    // the date part.
                    vip.endDate?.let { Text("تا ${it.substringBefore("T")}", color = ASecondary, fontSize = 11.sp) }
                    Text(
                        "اعتبار فوری: ${vip.urgentCredits} • نردبان: ${vip.bumpCredits} • آگهی اضافه: ${vip.extraAdSlots}",
                        color = AText,
                        fontSize = 11.sp,
                    )
                } else {
                    Text("اشتراک VIP فعال نیست.", color = ASecondary, fontSize = 12.sp)
                }
            }
        }
        // The "vip-", "promotion-" and "payment-" key prefixes keep ids from different lists from
        // colliding within the same LazyColumn.
        items(data.vipPlans, key = { "vip-" + it.id }) { plan ->
            AccountCard {
                Text(plan.name, color = AText, fontWeight = FontWeight.Bold, fontSize = 13.sp)
                plan.description?.let { Text(it, color = ASecondary, fontSize = 11.sp) }
                Text(
                    "${plan.durationDays} روز • ${plan.extraAdsPerCategory} آگهی اضافه • ${plan.urgentCredits} فوری • ${plan.bumpCredits} نردبان",
                    color = ASecondary,
                    fontSize = 11.sp,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${money(plan.price)} تومان", color = APrimary, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    // Buying only selects the plan. The purchase starts from the dialog's confirm
                    // button.
                    Button(onClick = { paymentPlan = plan }) { Text("خرید") }
                }
            }
        }
        item(content = UserAccountScreenComposables.promotionHeader)
        items(data.promotionPlans, key = { "promotion-" + it.id }) { plan ->
            AccountCard {
                Row {
                    Text(plan.name, color = AText, fontWeight = FontWeight.Bold, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text("${money(plan.price)} تومان", color = APrimary, fontWeight = FontWeight.Bold, fontSize = 12.sp)
                }
                plan.description?.let { Text(it, color = ASecondary, fontSize = 11.sp) }
            }
        }
        // Promotion plans are listed for information only. This button hands off to onPromote
        // instead of starting a purchase here.
        item {
            Button(onClick = onPromote, modifier = Modifier.fillMaxWidth(), content = UserAccountScreenComposables.promotionSelectButtonText)
        }
        item(content = UserAccountScreenComposables.paymentHistoryHeader)
        if (data.payments.isEmpty()) {
            item(content = UserAccountScreenComposables.emptyPaymentHistory)
        } else {
            // One FinanceItemContent is built over the payments for each list build, and each
            // keyed item renders its row through Content(index).
            val rows = FinanceItemContent(data.payments)
            items(data.payments.size, key = { "payment-" + data.payments[it].id }) { index -> with(rows) { Content(index) } }
        }
    }

    // The amount is parsed again when confirm is pressed, so it reflects the field's text at that
    // moment.
    if (walletDialog) {
        AlertDialog(
            onDismissRequest = { walletDialog = false },
            title = UserAccountScreenComposables.walletDialogTitle,
            text = UserAccountScreenComposables.walletDialogMessage,
            confirmButton = {
                Button(onClick = { buyWithBazaar("WALLET_TOPUP", null, topUpAmount.toIntOrNull()) }, content = UserAccountScreenComposables.walletBazaarButtonText)
            },
            dismissButton = { TextButton(onClick = { walletDialog = false }, content = UserAccountScreenComposables.walletDismissButtonText) },
        )
    }
    // paymentPlan?.id is read at click time. The dialog only exists while paymentPlan is non-null.
    if (paymentPlan != null) {
        AlertDialog(
            onDismissRequest = { paymentPlan = null },
            title = UserAccountScreenComposables.paymentDialogTitle,
            text = UserAccountScreenComposables.emptyDialogText,
            confirmButton = {
                Button(onClick = { buyWithBazaar("VIP", paymentPlan?.id, null) }, content = UserAccountScreenComposables.paymentBazaarButtonText)
            },
            dismissButton = { TextButton(onClick = { paymentPlan = null }, content = UserAccountScreenComposables.paymentDismissButtonText) },
        )
    }
}

/** SECURITY: how login works, and deleting the account with a one-time code. */
@Composable
internal fun SecuritySection(onBack: () -> Unit, onDeleted: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The token is read when the section composes and is used by all three delete steps.
    val token = SessionManager.token().orEmpty()
    val otp = remember { mutableStateOf("") }
    val deleteToken = remember { mutableStateOf<String?>(null) }
    // stage selects which controls show: below 2 the send-code button, at 1 also the code field
    // and confirm button, and at 2 the final delete and cancel buttons. verifyDeleteOtp is given
    // the stage and deleteToken holders.
    val stage = remember { mutableIntStateOf(0) }
    val success = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    var devCode by remember { mutableStateOf<String?>(null) }
    // Runs before every request. It clears both messages and sets busy, which disables every
    // action button until busy is reset.
    val start = { error.value = null; success.value = null; busy.value = true }

    SectionPage("امنیت و حذف حساب", onBack) {
        item(content = UserAccountScreenComposables.otpLoginInfo)
        item(content = UserAccountScreenComposables.accountSecurityInfo)
        item(content = UserAccountScreenComposables.dangerZoneHeader)
        item {
            AccountCard {
                Text("با حذف حساب، آگهی‌ها، گفتگوها و اطلاعات شما برای همیشه پاک می‌شود.", color = ASecondary, fontSize = 12.sp)
                // The send button stays visible at stage 1, so a new code can be requested while
                // one is being entered.
                if (stage.intValue < 2) {
                    OutlinedButton(
                        onClick = {
                            start()
                            scope.launch {
                                when (val result = withContext(Dispatchers.IO) { requestDeleteOtpResult(token) }) {
                                    is RemoteResult.Success -> {
                                        // devCode comes from the response and may be null. It is
                                        // shown below only when present.
                                        devCode = result.data.devCode
                                        stage.intValue = 1
                                        success.value = "کد حذف حساب ارسال شد."
                                    }

                                    is RemoteResult.Error -> error.value = result.message
                                }
                                // busy is reset after both outcomes, so the buttons become enabled
                                // again even on failure.
                                busy.value = false
                            }
                        },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                        border = BorderStroke(1.dp, ADanger),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = ADanger),
                        content = UserAccountScreenComposables.sendDeleteCodeButtonText,
                    )
                }
                if (stage.intValue == 1) {
                    devCode?.let { Text("کد آزمایشی: $it", color = APrimary, fontSize = 12.sp) }
                    OutlinedTextField(
                        value = otp.value,
                        onValueChange = { otp.value = it },
                        label = UserAccountScreenComposables.deleteCodeLabel,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Confirm needs a non-blank code, and it passes the otp holder itself so
                    // verifyDeleteOtp reads the current value.
                    Button(
                        onClick = { start(); scope.launch { verifyDeleteOtp(token, otp, deleteToken, stage, success, error, busy) } },
                        enabled = !busy.value && otp.value.isNotBlank(),
                        modifier = Modifier.fillMaxWidth(),
                        content = UserAccountScreenComposables.confirmCodeButtonText,
                    )
                }
                if (stage.intValue == 2) {
                    // A missing deleteToken is sent as an empty string.
                    Button(
                        onClick = { start(); scope.launch { deleteAccount(onDeleted, token, deleteToken.value.orEmpty(), error, busy) } },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = ADanger),
                        content = UserAccountScreenComposables.deleteAccountButtonText,
                    )
                    // Cancel returns to stage 0 and clears the code, deleteToken and success
                    // message. It leaves error and devCode as they were.
                    TextButton(
                        onClick = { stage.intValue = 0; otp.value = ""; deleteToken.value = null; success.value = null },
                        modifier = Modifier.fillMaxWidth(),
                        content = UserAccountScreenComposables.deleteDismissButtonText,
                    )
                }
                success.value?.let { Text(it, color = SyrivanSuccess, fontSize = 12.sp) }
                error.value?.let { Text(it, color = ADanger, fontSize = 12.sp) }
            }
        }
    }
}

/** ABOUT: the brand, the team and the website. */
@Composable
internal fun AboutSection(onBack: () -> Unit) {
    val uriHandler = LocalUriHandler.current
    SectionPage("درباره تاویسکو", onBack) {
        item(content = UserAccountScreenComposables.brandHeaderCard)
        item(content = UserAccountScreenComposables.sloganCard)
        item(content = UserAccountScreenComposables.teamInfo)
        item(content = UserAccountScreenComposables.productInfo)
        item(content = UserAccountScreenComposables.valuesInfo)
        item {
            // runCatching swallows any exception from openUri, for example when no app can handle
            // the link, so the tap then simply does nothing.
            OutlinedButton(
                onClick = { runCatching { uriHandler.openUri(SyrivanHttpClient.url("/")) } },
                modifier = Modifier.fillMaxWidth(),
                content = UserAccountScreenComposables.visitWebsiteButtonContent,
            )
        }
    }
}
