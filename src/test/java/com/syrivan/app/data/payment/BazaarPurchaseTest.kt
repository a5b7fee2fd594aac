/*
 * Drives the app's my-ads screen to buy the urgent promotion for a newly posted ad through the
 * Bazaar payment option, then checks the result through the repositories: the ad's urgent flag,
 * the wallet balance and the pending Bazaar purchases stored for the user. The billing side's
 * answer is set through BillingStandIn.paid and the server's answer through a POST to
 * /admin/bazaar. The first test pays with both unpaid and then retries with both paid. The second
 * pays in billing only, so the purchase stays unverified until the activity is recreated and
 * recovery finishes it. The @After method sets both back to unpaid.
 */
package com.syrivan.app.data.payment

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.syrivan.app.MainActivity
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.repository.AccountRepository
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.ok
import com.syrivan.app.testing.postAd
import com.syrivan.app.testing.waitForText
import ir.cafebazaar.poolakey.BillingStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 24: an urgent promotion bought through Bazaar from the my-ads payment-method dialog. */
@RunWith(RobolectricTestRunner::class)
class BazaarPurchaseTest {
    /**
     * Outer rule of the chain below, whose token is used by every server call in this class.
     */
    private val standIn = StandInRule("09120000201")
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The order puts the StandIn setup before the compose rule launches MainActivity, and its
     * teardown after the activity closes.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Runs after each test so that a paid flag left by one test cannot make the next test's first
     * purchase succeed.
     */
    @After
    fun unpaidAgain() {
        BillingStandIn.paid = false
        StandIn.admin("POST", "/admin/bazaar", JSONObject().put("paid", false))
    }

    /**
     * Posts the ad through the API, then opens My account and My ads in the UI and starts the
     * Bazaar payment for it; the returned id is used for the urgent lookups.
     */
    private fun payUrgentWithBazaar(title: String): String {
        val ad = postAd(standIn.token, title)
        compose.waitForText("حساب من")
        compose.onNodeWithText("حساب من").performClick()
        compose.onNodeWithText("آگهی‌های من").performClick()
        clickUrgentThenBazaar()
        return ad.id
    }

    private fun clickUrgentThenBazaar() {
        // The list loads asynchronously, so the scroll is retried for up to 15 seconds;
        // performScrollToNode throws until a row containing the urgent label exists, and
        // runCatching turns that into false, which keeps the wait going.
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("فوری •", substring = true)) }.isSuccess
        }
        // The wallet is empty, so the automatic payment is refused and the payment methods are offered.
        compose.onNode(hasText("فوری •", substring = true)).performClick()
        // The Bazaar option belongs to the payment-method dialog that the refused automatic
        // payment opens.
        compose.waitForText("🛒 پرداخت با کافه‌بازار")
        compose.onNodeWithText("🛒 پرداخت با کافه‌بازار").performClick()
    }

    /**
     * Reads the urgent flag from the server's list of this user's ads; first throws if the ad is
     * missing from that list.
     */
    private fun urgent(adId: String) = AdsRepository.getMyAds(standIn.token).ok().first { it.id == adId }.isUrgent
    /**
     * The !! requires a logged-in session user.
     */
    private fun pending() = BazaarPendingPurchaseStore.forUser(SessionManager.currentUser()!!.id)

    @Test
    fun unpaidPurchaseChangesNothingAndAPaidOneIsVerifiedAndConsumed() {
        val adId = payUrgentWithBazaar("گوشی بازار")
        // With billing unpaid, the screen must say that the payment failed and nothing was
        // charged, the ad must stay non-urgent and the wallet must still hold 0.
        compose.waitForText("پرداخت انجام نشد؛ مبلغی پرداخت نشده است.", substring = true)
        assertFalse(urgent(adId))
        assertEquals(0, AccountRepository.getFinance(standIn.token).ok().walletBalance)

        // The failed attempt stays stored, as the coordinator keeps all but cancelled ones for recovery.
        val stored = pending()
        // Both sides now answer paid, so the retry must pass verification; the wait ends only when
        // the ad is urgent and the syrivan_urgent_3 product has been consumed.
        BillingStandIn.paid = true
        StandIn.admin("POST", "/admin/bazaar", JSONObject().put("paid", true))
        clickUrgentThenBazaar()
        compose.waitUntil(15_000) { urgent(adId) && BillingStandIn.consumed.any { it.productId == "syrivan_urgent_3" } }
        // The verified and consumed purchase leaves the stored list exactly as it was after the
        // failed attempt.
        assertEquals(stored, pending())
    }

    @Test
    fun purchaseLeftUnverifiedIsFinishedByRecoveryOnTheNextStart() {
        // Billing pays but the server still answers unpaid, so verification cannot finish: the
        // screen says the payment is not final, one purchase is stored and the ad is not urgent.
        BillingStandIn.paid = true
        val adId = payUrgentWithBazaar("گوشی بازیابی")
        compose.waitForText("پرداخت هنوز نهایی نشده است.", substring = true)
        assertEquals(1, pending().size)
        assertFalse(urgent(adId))

        // Once the server answers paid, recreating the activity must run recovery, which empties
        // the pending store and makes the ad urgent.
        StandIn.admin("POST", "/admin/bazaar", JSONObject().put("paid", true))
        compose.activityRule.scenario.recreate()
        compose.waitUntil(15_000) { pending().isEmpty() }
        assertTrue(urgent(adId))
    }
}
