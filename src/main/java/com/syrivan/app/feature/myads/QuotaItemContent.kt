/*
 * Renders one quota category card for each lazy-list index and starts an extra-ad-pack purchase
 * when that card's buy action fires. An instance is passed in as the item-content lambda. It reads
 * categories by index and writes Compose states owned by the caller: the set of categories being
 * bought, the error and message text, and a refresh counter. A buy first checks the session token.
 * It then marks the category busy and clears the old text before handing the purchase to the
 * coordinator, whose callbacks update those same states.
 */
package com.syrivan.app.feature.myads

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.QuotaCategoryItem
import com.syrivan.app.data.payment.BazaarPurchaseCoordinator
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every field is a holder owned by the caller, so writes here recompose
 * whatever reads them.
 */
class QuotaItemContent(
    private val items: List<QuotaCategoryItem>,
    private val coroutineScope: CoroutineScope,
    private val buyingCategoryIds: MutableState<Set<String>>,
    private val error: MutableState<String?>,
    private val message: MutableState<String?>,
    private val refreshKey: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws, so the item count given to the lazy
        // list has to match items.size.
        val item = items[index]
        // Each category with a purchase running shows as buying until that purchase ends.
        val isBuying = item.categoryId in buyingCategoryIds.value
        // Every purchase outcome removes the category from buyingCategoryIds so the card never
        // stays busy. Only success bumps refreshKey, and a blank success message falls back to one
        // naming the category.
        QuotaCategoryCard(
            item = item,
            buying = isBuying,
            onBuy = {
                val authToken = SessionManager.token()
                if (authToken.isNullOrBlank()) {
                    // With no usable token, nothing is marked busy and no purchase starts; the
                    // return below leaves only the onBuy lambda.
                    error.value = "نشست کاربری معتبر نیست"
                    return@QuotaCategoryCard
                }
                buyingCategoryIds.value += item.categoryId
                message.value = null
                error.value = null
                BazaarPurchaseCoordinator.purchase(
                    scope = coroutineScope,
                    token = authToken,
                    action = "EXTRA_AD_PACK",
                    categoryId = item.categoryId,
                    onSuccess = { doneMessage ->
                        buyingCategoryIds.value -= item.categoryId
                        message.value = doneMessage.ifBlank {
                            "یک ظرفیت جدید برای «${item.categoryName}» فعال شد."
                        }
                        refreshKey.intValue += 1
                    },
                    onError = { failureMessage ->
                        buyingCategoryIds.value -= item.categoryId
                        error.value = failureMessage
                    },
                    onCanceled = {
                        buyingCategoryIds.value -= item.categoryId
                        message.value = "پرداخت لغو شد."
                    },
                )
            },
        )
    }
}
