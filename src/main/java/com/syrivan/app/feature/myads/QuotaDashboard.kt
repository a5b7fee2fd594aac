/*
 * Shows the user's ad capacity for each category and lets them buy one extra slot per category,
 * either through the Bazaar card or from the wallet. QuotaDashboardScreen keeps all its state in
 * remembered holders. Bumping the retry counter re-runs the load effect, which fetches the summary
 * off the main thread and fills summary, loading and error. The category list is then filtered by
 * a normalized search query, and each row gets a card plus a wallet button. QuotaItemContent
 * receives the buying set, error, message and refresh key as State holders rather than values, so
 * it holds the same holders the wallet button writes.
 */
package com.syrivan.app.feature.myads

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.QuotaCategoryItem
import com.syrivan.app.data.model.QuotaSummary
import com.syrivan.app.data.remote.RemoteResult
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Both the whole surface and the button inside it call onClick, so a tap anywhere on the card has
 * the same effect. End alignment on the column and on each text keeps every line right-aligned.
 */
@Composable
fun QuotaDashboardEntryCard(onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable { onClick() },
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.primaryContainer,
        shadowElevation = 1.dp
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = "ظرفیت برای هر دسته‌بندی",
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.End
            )
            Text(
                text = "سهمیه رایگان هر دسته، ظرفیت VIP و خریداری‌شده شما را ببینید؛ مجموع همه دسته‌ها تقسیم نمی‌شود.",
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontSize = 10.sp,
                textAlign = TextAlign.End
            )
            Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                Text("مشاهده ظرفیت همه دسته‌ها")
            }
        }
    }
}

/**
 * Full-screen quota list that loads on first composition and again whenever retryCount changes.
 * The header is always shown. While loading, only a loading item follows it; on failure, an error
 * card with retry follows. Otherwise it shows the summary card, search field, message banner,
 * category rows and a refresh button.
 */
@Composable
fun QuotaDashboardScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // refreshKey is both the delegate behind retryCount and the holder handed to QuotaItemContent,
    // so a write to it from either place reloads the summary.
    val refreshKey = remember { mutableIntStateOf(0) }
    var retryCount by refreshKey
    var loading by remember { mutableStateOf(true) }
    var summary by remember { mutableStateOf<QuotaSummary?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    var query by remember { mutableStateOf("") }
    // Category ids whose purchase is in flight. Each += or -= builds a new Set and assigns it,
    // which is what lets Compose see the change; adding to the same set in place would not
    // recompose.
    val buyingCategoryIdsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    var buyingCategoryIds by buyingCategoryIdsState

    // Keyed on retryCount, so each increment cancels a load still running and starts a new one. A
    // missing or blank token ends in the error state without any request, and summary keeps
    // whatever it held.
    LaunchedEffect(retryCount) {
        val token = SessionManager.token()
        if (token.isNullOrBlank()) {
            loading = false
            error = "نشست کاربری معتبر نیست"
            return@LaunchedEffect
        }

        // loading is set true on every reload, not only the first. The whole list below the header
        // is therefore replaced by the loading item until the result arrives, even when a summary
        // is already on screen.
        loading = true
        error = null
        // Only the request runs on Dispatchers.IO; the state writes after it happen back on the
        // effect's own coroutine.
        when (val result = withContext(Dispatchers.IO) { QuotaSummaryRequest(token)(this) }) {
            is RemoteResult.Success -> {
                summary = result.data
                loading = false
            }
            is RemoteResult.Error -> {
                error = result.message
                loading = false
            }
        }
    }

    // Recomputed only when query or summary changes. The query and each category's name and parent
    // name all pass through normalizeQuotaSearch. A blank query keeps every category, and a match
    // on either name keeps the item. With no summary the result is empty.
    val filteredItems = remember(query, summary) {
        val source = summary?.categories.orEmpty()
        val normalized = normalizeQuotaSearch(query)
        source.filter {
            normalized.isBlank() ||
                normalizeQuotaSearch(it.categoryName).contains(normalized) ||
                normalizeQuotaSearch(it.parentName.orEmpty()).contains(normalized)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = onBack, content = QuotaDashboardScreenComposableSingletons.backButtonContent)
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                    content = QuotaDashboardScreenComposableSingletons.headerCardContent
                )
            }
        }

        // The branches are exclusive and checked in this order, so a reload in progress hides both
        // an old error and a previously loaded summary.
        if (loading) {
            item(content = QuotaDashboardScreenComposableSingletons.loadingItem)
        } else if (error != null) {
            item {
                Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.errorContainer) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Text(error.orEmpty(), color = MaterialTheme.colorScheme.onErrorContainer)
                        // Retry only bumps the counter; the LaunchedEffect above does the actual
                        // reload.
                        TextButton(onClick = { retryCount += 1 }, content = QuotaDashboardScreenComposableSingletons.retryButtonContent)
                    }
                }
            }
        } else {
            // If no summary has been stored yet, nothing beyond the header is emitted.
            val data = summary ?: return@LazyColumn

            item {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Text("ظرفیت شما", fontSize = 15.sp, fontWeight = FontWeight.Black)
                        Text(
                            if (data.vipActive) "VIP فعال • سهمیه تکمیلی طبق تنظیمات هر دسته"
                            else "حساب عادی • سهمیه رایگان هر دسته طبق تنظیمات سامانه",
                            fontSize = 10.sp
                        )
                        Text(
                            "قیمت هر ظرفیت اضافه در کارت همان دسته نمایش داده می‌شود.",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Goes through money, so the balance shows with comma thousand groups:
                        // 250000 appears as 250,000.
                        Text(
                            "کیف پول: ${money(data.walletBalance)} تومان",
                            fontSize = 10.sp
                        )
                    }
                }
            }

            item {
                // Each edit keeps only the first 60 characters, so longer pasted text is cut off
                // rather than rejected.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it.take(60) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = QuotaDashboardScreenComposableSingletons.searchPlaceholder,
                    singleLine = true
                )
            }

            // A blank message hides the banner. The wallet purchase sets it to "" to clear the
            // previous result while it runs.
            if (!message.isNullOrBlank()) {
                item {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        color = MaterialTheme.colorScheme.primaryContainer
                    ) {
                        Text(message.orEmpty(), modifier = Modifier.padding(12.dp), fontSize = 10.sp)
                    }
                }
            }

            // categoryId is the item key, and LazyColumn requires keys to be unique within the
            // list. Each row is the category's card, whose button buys through Bazaar
            // (QuotaItemContent), and under it the button that pays from the wallet.
            val bazaarRows = QuotaItemContent(filteredItems, scope, buyingCategoryIdsState, errorState, messageState, refreshKey)
            items(
                count = filteredItems.size,
                key = ItemKeyAt({ (it as QuotaCategoryItem).categoryId }, filteredItems),
                contentType = ItemContentTypeAt(QuotaItemsDefaultContentType, filteredItems),
            ) { index -> Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Read from the same filteredItems list that supplied the count and keys to items,
                // so each index matches its key.
                val item = filteredItems[index]
                // Draws this row's part from QuotaItemContent in the current item scope, above the
                // wallet button.
                bazaarRows(this@items, index)
                OutlinedButton(
                    onClick = {
                        val token = SessionManager.token()
                        if (token.isNullOrBlank()) {
                            // Without a token the wallet path reports through the message banner,
                            // not the error card, so the list stays visible.
                            message = "نشست کاربری معتبر نیست"
                            return@OutlinedButton
                        }
                        buyingCategoryIds += item.categoryId
                        message = ""
                        scope.launch {
                            // The category was marked buying before launching, which disables only
                            // this card's buttons until its own purchase ends.
                            when (val result = withContext(Dispatchers.IO) { purchaseQuotaCapacity(token, item.categoryId) }) {
                                is RemoteResult.Success -> {
                                    // Bumping the counter fetches the summary again so counts and
                                    // balance are refreshed. Because that reload sets loading, the
                                    // list and this message stay hidden until it finishes; the
                                    // message then shows with the charged amount formatted by
                                    // money.
                                    retryCount += 1
                                    message = "ظرفیت ${item.categoryName} ثبت شد. مبلغ ${money(result.data.chargedAmount)} تومان از کیف پول کسر گردید."
                                    buyingCategoryIds -= item.categoryId
                                }
                                is RemoteResult.Error -> {
                                    // On failure only the in-flight marker is cleared and the
                                    // server's message shown; the summary is not reloaded.
                                    buyingCategoryIds -= item.categoryId
                                    message = result.message
                                }
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = item.categoryId !in buyingCategoryIds,
                ) { Text("خرید ۱ ظرفیت از کیف پول") }
            } }

            item {
                // Manual refresh through the same counter as retry, so it also replaces the list
                // with the loading item while it runs.
                TextButton(onClick = { retryCount += 1 }, content = QuotaDashboardScreenComposableSingletons.refreshButtonContent)
            }
        }
    }
}

/**
 * Stateless card for one category: name, optional parent name, usage line, breakdown of the limit,
 * unit price, optional quota message, and the Bazaar buy button. The caller owns buying. While it
 * is true, the button is disabled and its label switches to the in-progress text.
 */
@Composable
internal fun QuotaCategoryCard(
    item: QuotaCategoryItem,
    buying: Boolean,
    onBuy: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text(
                text = item.categoryName,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 14.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.End
            )

            // Blank or null parent names are skipped rather than drawn as an empty line;
            // quotaMessage below follows the same rule.
            if (!item.parentName.isNullOrBlank()) {
                Text(
                    text = item.parentName.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 9.sp,
                    textAlign = TextAlign.End
                )
            }

            // Shows activeCount, limit and remaining exactly as the item carries them; nothing is
            // computed here.
            Text(
                text = "استفاده‌شده ${item.activeCount} از ${item.limit} • باقی\u200cمانده ${item.remaining}",
                modifier = Modifier.fillMaxWidth(),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End
            )

            Text(
                text = buildString {
                    // The free share is always listed, and the VIP and purchased shares are
                    // appended only when positive. For freeLimit 3, vipExtra 0 and purchasedExtra
                    // 2, the line shows the free 3 and then +2 purchased, with no VIP part.
                    append("رایگان: ${item.freeLimit}")
                    if (item.vipExtra > 0) append("  •  VIP: +${item.vipExtra}")
                    if (item.purchasedExtra > 0) append("  •  خریداری‌شده: +${item.purchasedExtra}")
                },
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 9.sp,
                textAlign = TextAlign.End
            )

            Text(
                text = "قیمت هر ظرفیت اضافه: ${money(item.unitPrice)} تومان",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 10.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End
            )

            if (!item.quotaMessage.isNullOrBlank()) {
                Text(
                    text = item.quotaMessage.orEmpty(),
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 10.sp,
                    textAlign = TextAlign.End
                )
            }

            // onBuy is passed through unchanged; the card itself does not track whether a purchase
            // succeeded.
            Button(
                onClick = onBuy,
                modifier = Modifier.fillMaxWidth(),
                enabled = !buying
            ) {
                Text(
                    if (buying) {
                        "در حال باز کردن کافه‌بازار..."
                    } else {
                        "خرید ۱ ظرفیت با کافه‌بازار"
                    }
                )
            }
        }
    }
}

/**
 * Formats under Locale.US with a comma between each group of three digits, so the output does not
 * follow the device locale. 1250000 becomes 1,250,000 and -5000 becomes -5,000.
 */
private fun money(value: Int): String = "%,d".format(Locale.US, value)
/**
 * Long overload with the same format, so amounts of either width can be passed without converting.
 */
private fun money(value: Long): String = "%,d".format(Locale.US, value)

/**
 * Makes matching ignore surrounding spaces and letter case, and maps Arabic yeh and kaf to Persian
 * yeh and keheh, so text typed with either letter form matches. Kotlin's lowercase uses the
 * invariant locale. For example, "  VIP " becomes "vip".
 */
private fun normalizeQuotaSearch(value: String): String {
    return value
        .trim()
        .lowercase()
        .replace('\u064a', '\u06cc')
        .replace('\u0643', '\u06a9')
}
