/*
 * Robolectric UI tests of browsing: the home feed with search, paging, category and city filters,
 * opening an ad and its chat, and the category tree. The ads are posted through the app's own
 * repositories in the lazy seeded property, which the block given to StandInRule reads. Every test
 * therefore sees the same ads without posting them again. All seeded titles share one search word,
 * so searching for it isolates these ads.
 */
package com.syrivan.app

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.data.repository.HomeExtrasRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import java.util.UUID
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private const val PHONE = "09350000001"
private const val MOTOR = "کهربا موتور کاشان"
private const val MOBILE = "کهربا گوشی تهران"
private const val PENDING = "کهربا گوشی منتظر"

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInRule(PHONE) { seeded }).around(compose)

    companion object {
        /** A seller posts 31 laptops (more than one page), a phone in Tehran, a motorcycle in Kashan (all approved) and a pending phone. */
        private val seeded: Unit by lazy {
            val seller = "09350000010"
            val token = StandIn.login(seller).first
            StandIn.admin("POST", "/admin/users/$seller/wallet", JSONObject().put("amount", 500_000))
            // The seller's wallet pays for ten laptop quota packs before the 31 laptop ads are
            // posted; the purchase results are not checked.
            repeat(10) { HomeExtrasRepository.purchaseQuotaPack("laptop", UUID.randomUUID().toString(), token) }
            fun post(title: String, categoryId: String, cityId: String, city: String, attributes: Map<String, String>, approve: Boolean = true) {
                val request = CreateAdRequest(title, "", "1000", city, cityId, null, null, null, categoryId, true, true, attributes, emptyList())
                // The cast throws when creation fails, which aborts seeding with an exception.
                val ad = (AdsRepository.createAd(request, token) as RemoteResult.Success).data
                // Only approved ads should be listed, so PENDING is left unapproved to check that
                // it stays hidden.
                if (approve) StandIn.admin("POST", "/admin/ads/${ad.id}/status", JSONObject().put("status", "APPROVED"))
            }
            for (n in 1..31) post("کهربا برگ $n", "laptop", "101", "تهران", mapOf("brand" to "ایسوس"))
            post(MOBILE, "mobile", "101", "تهران", mapOf("brand" to "سامسونگ", "condition" to "نو"))
            post(MOTOR, "motorcycles", "202", "کاشان", mapOf("brand" to "هوندا"))
            post(PENDING, "mobile", "101", "تهران", mapOf("brand" to "اپل", "condition" to "نو"), approve = false)
        }
    }

    /**
     * Waits up to 15 seconds until no node carries text, as happens after a filter removes an ad.
     */
    private fun gone(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    /**
     * The feed is the index-scrollable node with a descendant containing the shared word, which
     * tells it apart from other lists.
     */
    private fun feedList(): SemanticsNodeInteraction = compose.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("کهربا", substring = true)))

    @Test
    fun homeFeedSearchesPagesFiltersByCategoryAndCityAndOpensAnAd() {
        // The newest ads come first; the pending one (newest of all) is not listed.
        compose.waitForText(MOTOR)
        compose.onNodeWithText(PENDING).assertDoesNotExist()

        compose.onNode(hasSetTextAction()).performTextInput("کهربا گوشی")
        gone(MOTOR)
        compose.waitForText(MOBILE)
        compose.onNodeWithText(PENDING).assertDoesNotExist()

        compose.onNode(hasSetTextAction()).performTextReplacement("کهربا")
        // 33 approved matches: the end of the first page (30) loads the second.
        compose.waitForText(MOTOR)
        // Newest first with PENDING hidden, the order is MOTOR, MOBILE, then laptops 31 down to 1.
        // Page one holds MOTOR, MOBILE and laptops 31 to 4. Laptop 3 therefore appears only after
        // scrolling to index 29 loads page two, and laptop 1 is the last item.
        feedList().performScrollToIndex(29)
        compose.waitForText("کهربا برگ 3")
        feedList().performScrollToNode(hasText("کهربا برگ 1"))

        // The category chip toggles. The first click keeps only vehicle ads; the second clears the
        // filter, and MOBILE returns.
        compose.onNodeWithText("وسایل نقلیه").performClick()
        gone(MOBILE)
        compose.waitForText(MOTOR)
        compose.onNodeWithText("وسایل نقلیه").performClick()
        compose.waitForText(MOBILE)

        compose.onNodeWithText("همه شهرها").performClick()
        // The dialog's city list is scrolled until the row is reached, because a lazy list holds
        // only rows near the visible area.
        compose.onNode(hasScrollToIndexAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("کاشان"))
        compose.onNode(hasText("کاشان") and hasAnyAncestor(isDialog())).performClick()
        gone(MOBILE)
        compose.onNodeWithText(MOTOR).performClick()
        compose.waitForText("گفتگو با فروشنده")
        // Waits until no text field remains, meaning the feed's search field is gone, before
        // looking for the chat button.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        // The opened ad's chat button starts a conversation with its seller.
        compose.onNodeWithText("گفتگو با فروشنده").performScrollTo().performClick()
        compose.waitForText("پیام خود را بنویسید…")
    }

    @Test
    fun categoriesListTheTreeAndACategorysNewestAds() {
        compose.waitForText("خانه")
        compose.onNodeWithText("دسته‌ها").performClick()
        compose.waitForText("وسایل نقلیه")
        compose.onNodeWithText("موتورسیکلت").performClick()
        compose.waitForText(MOTOR)
        compose.onNodeWithText(MOBILE).assertDoesNotExist()
        compose.onNodeWithText(MOTOR).performClick()
        compose.waitForText("گفتگو با فروشنده")
    }
}
