/*
 * Drives the my-ads screens end to end under Robolectric, with each test logging in its own fresh
 * user before MainActivity starts. Ads are seeded and moderated through the app's repositories and
 * StandIn admin calls. The tests then act through the Compose tree and confirm each result twice:
 * on screen, and by reading the server back through AdsRepository and AccountRepository. List
 * cards appear only after the app's own calls are answered, so show keeps scrolling the single
 * lazy list until a match exists, and waitFor polls the server until a change lands.
 */
package com.syrivan.app.feature.myads

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.syrivan.app.MainActivity
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 19 to 22: the my-ads screen, promotion, the quota dashboard and the edit-ad screen. */
@RunWith(RobolectricTestRunner::class)
class MyAdsTest {
    /**
     * Base numbers keyed by test method name. The rule keeps all but their last two digits and
     * appends the run counter. Since all four share that prefix, the counter alone keeps users
     * apart; for example, the third test run in the class gets the prefix plus 03.
     */
    private val phones = mapOf(
        "listsEveryStatusMarksSoldAndDeletesOnlyAfterConfirming" to "09300000001",
        "urgentFromAFundedWalletThenTheRefusalOfAShortWallet" to "09300000002",
        "listsCategoriesSearchesAndBuysCapacityFromTheWallet" to "09300000003",
        "editingARejectedAdSavesItAndSendsItBackToReview" to "09300000004",
    )
    private lateinit var standIn: StandInRule
    private lateinit var phone: String
    private companion object {
        /**
         * Kept in the companion because JUnit builds a new instance for each test, so it counts
         * every test started in this class, reruns included.
         */
        var runs = 0
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    // Each test logs its own user in, picked by the test's name.
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, description ->
        // A rerun of a test gets a new user, so it starts from the same state as the first run.
        phone = phones.getValue(description.methodName).dropLast(2) + "%02d".format(++runs)
        // Sets phone and standIn before delegating. Because compose sits inside this rule, the
        // user is logged in before MainActivity launches, and token is readable in the test body.
        StandInRule(phone).also { standIn = it }.apply(base, description)
    }).around(compose)

    private val token get() = standIn.token

    /** Posts a mobile ad through the app's call and, given a status, moderates it on the stand-in. */
    private fun createAd(title: String, status: String? = null, reason: String? = null): String {
        // Every seeded ad has the same price, city id and mobile category with brand and condition
        // attributes, so tests tell the ads apart only by title.
        val request = CreateAdRequest(
            title, "توضیح آگهی", "1500000", "تهران", "101", null, null, null, "mobile", true, true,
            mapOf("brand" to "سامسونگ", "condition" to "نو"), emptyList(),
        )
        // The cast throws on an Error result, which fails the test at the seeding step rather than
        // later on screen.
        val id = (AdsRepository.createAd(request, token) as RemoteResult.Success).data.id
        // Without a status the ad stays as created, which the first test relies on for its pending
        // ad. A null reason leaves the key out, because JSONObject.put with null removes it.
        status?.let { StandIn.admin("POST", "/admin/ads/$id/status", JSONObject().put("status", it).put("rejectionReason", reason)) }
        return id
    }

    private fun myAds(): List<RemoteAd> = (AdsRepository.getMyAds(token) as RemoteResult.Success).data
    private fun balance() = (AccountRepository.getFinance(token) as RemoteResult.Success).data.walletBalance
    private fun credit(amount: Int) = StandIn.admin("POST", "/admin/users/$phone/wallet", JSONObject().put("amount", amount))

    private fun openMyAds() {
        compose.waitForText("حساب من")
        compose.onNodeWithText("حساب من").performClick()
        compose.onNodeWithText("آگهی‌های من").performClick()
        compose.waitForText("ظرفیت برای هر دسته‌بندی")
    }

    /** Scrolls the lazy list to the node, retrying while the app's real calls are answered, and returns it. */
    private fun show(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Each attempt asks the one node with a scroll-to-index action to reach a match. While the
        // app's calls are pending no match exists and the attempt throws, so it retries every 200
        // ms and rethrows the last failure after 15 seconds.
        val end = System.currentTimeMillis() + 15_000
        while (true) {
            val scrolled = runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(matcher) }
            // onNode needs exactly one match, so callers pair a title with a status whenever a
            // text could appear on several cards.
            if (scrolled.isSuccess) return compose.onNode(matcher)
            if (System.currentTimeMillis() > end) throw scrolled.exceptionOrNull()!!
            Thread.sleep(200)
        }
    }

    private fun show(text: String) = show(hasText(text, substring = true))

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(15_000, condition)

    @Test
    fun listsEveryStatusMarksSoldAndDeletesOnlyAfterConfirming() {
        val pending = createAd("گوشی در انتظار")
        val approved = createAd("گوشی تأییدشده", "APPROVED")
        createAd("گوشی ردشده", "REJECTED", "تصویر نامناسب")
        openMyAds()
        compose.waitForText("گوشی ردشده")
        show("دلیل رد: تصویر نامناسب")
        show(hasText("گوشی ردشده") and hasText("رد شده"))
        show("اصلاح و ارسال مجدد")
        show(hasText("گوشی در انتظار") and hasText("در انتظار بررسی"))
        show(hasText("گوشی تأییدشده") and hasText("منتشر شده"))

        // Only the approved ad offers this action, so the single-match lookup finds its button.
        show("فروخته شد").performClick()
        // Waits until the server reads SOLD for the approved ad before the refreshed card is
        // checked.
        waitFor { myAds().first { it.id == approved }.status == "SOLD" }
        show(hasText("گوشی تأییدشده") and hasText("فروخته شد"))
        show("فروخته‌شده ثبت شد")

        // Scoping the button to the pending card's subtree keeps the lookup to one node, since the
        // same text may appear on other cards.
        val deleteButton = hasText("حذف آگهی") and hasAnyAncestor(hasText("گوشی در انتظار"))
        show(deleteButton).performClick()
        compose.onNodeWithText("انصراف").performClick()
        // Lets anything the cancel started settle before the server is read, so the count of 1
        // shows that cancelling kept the ad.
        compose.waitForIdle()
        assertEquals(1, myAds().count { it.id == pending })
        show(deleteButton).performClick()
        compose.onNodeWithText("حذف کامل آگهی").performClick()
        waitFor { myAds().none { it.id == pending } }
        show("آگهی «گوشی در انتظار» حذف شد.")
        // Both texts must sit on one node, so this passes only once the pending card itself is
        // gone.
        compose.onNode(hasText("گوشی در انتظار") and hasText("در انتظار بررسی")).assertDoesNotExist()
    }

    @Test
    fun urgentFromAFundedWalletThenTheRefusalOfAShortWallet() {
        val id = createAd("گوشی فوری", "APPROVED")
        credit(50_000)
        openMyAds()
        // With 50,000 in the wallet, the 30,000 plan is paid directly, leaving the 20,000 checked
        // below.
        show("فوری • 30,000 تومان").performClick()
        show("فوری ۳ روزه برای «گوشی فوری» با موفقیت انجام شد.")
        // Reads the raw ad JSON to confirm the server set isUrgent, not merely that a message
        // appeared.
        assertTrue(JSONObject(SyrivanHttpClient.get("/api/ads/$id", token).body).getJSONObject("ad").getBoolean("isUrgent"))
        assertEquals(20_000, balance())
        show("موجودی کیف پول: 20,000 تومان")

        // 20,000 no longer covers the plan: the server refuses, the app asks for a payment method.
        show("فوری • 30,000 تومان").performClick()
        compose.waitForText("روش پرداخت")
        // Paying a 30,000 price from 20,000 brings the refusal, and the balance check after it
        // shows nothing was charged.
        compose.onNodeWithText("کیف پول (موجودی 20,000 تومان)").performClick()
        show("موجودی کیف پول کافی نیست.")
        assertEquals(20_000, balance())
    }

    @Test
    fun listsCategoriesSearchesAndBuysCapacityFromTheWallet() {
        credit(60_000)
        openMyAds()
        compose.onNodeWithText("مشاهده ظرفیت همه دسته‌ها").performClick()
        compose.waitForText("کیف پول: 60,000 تومان")
        show("رایانه و لپ‌تاپ")
        // The category search is the only text field here. Typing filters the list, so the other
        // category's row disappears.
        show(hasSetTextAction()).performTextInput("موبایل")
        compose.onNodeWithText("رایانه و لپ‌تاپ").assertDoesNotExist()
        show("موبایل و تبلت")
        show(hasText("0 از 3", substring = true))
        show("خرید ۱ ظرفیت از کیف پول").performClick()
        // One purchase raises the limit from 3 to 6 and drops the wallet from 60,000 to 10,000, so
        // it cost 50,000.
        show(hasText("0 از 6", substring = true))
        assertEquals(10_000, balance())
    }

    @Test
    fun editingARejectedAdSavesItAndSendsItBackToReview() {
        val id = createAd("گوشی برای اصلاح", "REJECTED", "عنوان نامناسب")
        openMyAds()
        show("اصلاح و ارسال مجدد").performClick()
        compose.waitForText("اصلاح آگهی ردشده")
        // Matching on the label text together with the set-text action targets the title field
        // itself.
        compose.onNode(hasSetTextAction() and hasText("عنوان آگهی")).performTextReplacement("گوشی اصلاح‌شده")
        compose.onNodeWithText("ذخیره و ارسال مجدد").performScrollTo().performClick()
        // Saving a rejected ad returns it to PENDING_REVIEW. The poll waits for the server before
        // the title is compared.
        waitFor { myAds().first { it.id == id }.status == "PENDING_REVIEW" }
        assertEquals("گوشی اصلاح‌شده", myAds().first { it.id == id }.title)
        compose.waitForText("آگهی اصلاح شد و دوباره برای بررسی ارسال شد.")
        show(hasText("گوشی اصلاح‌شده") and hasText("در انتظار بررسی"))
    }
}
