/*
 * Exercises the account area under Robolectric: the overview header, the info pages, profile
 * editing with an avatar picked from a served content URI, favourites and recent views, the
 * finance page and deleting the account by code. Each test gets a user numbered by the companion
 * counter, and StandInRule, outermost in the chain, sets that user up before MainActivity starts.
 * Data is seeded through the app's repositories and admin calls, then checked on screen and on the
 * server or in SessionManager. The helpers scroll the outermost list before acting, because rows
 * off screen are not composed and cannot be clicked.
 */
package com.syrivan.app.feature.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.syrivan.app.MainActivity
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.local.RecentAdHistory
import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.data.repository.FavoriteRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import java.io.ByteArrayInputStream
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    /**
     * testCount lives in the companion, so each new instance (one per test) formats the next
     * number into the last two digits; for example, the third test gets a phone ending in 03.
     */
    private val phone = "093800000%02d".format(++testCount)
    private val standIn = StandInRule(phone)
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    private fun openAccount() {
        compose.waitForText("حساب من")
        compose.onNodeWithText("حساب من").performClick()
        compose.waitForText("نمای کلی")
    }

    /** Scrolls the open account view (its outermost list) to [text]. */
    private fun scrollTo(text: String) {
        compose.waitForIdle()
        // Nested scrollables would give several matches. Excluding any node that has a scrollable
        // ancestor leaves the one outer list for onNode.
        compose.onNode(hasScrollAction() and !hasAnyAncestor(hasScrollAction())).performScrollToNode(hasText(text))
    }

    private fun click(text: String) {
        scrollTo(text)
        compose.onNodeWithText(text).performClick()
    }

    /**
     * Passes once no node carries the text. Tests use it to confirm that a click left a list
     * screen.
     */
    private fun gone(text: String) = compose.waitUntil(15_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

    private fun ad(token: String, title: String, approve: Boolean = true): String {
        // Seeds a laptop ad for the given token. approve is false only when a test needs a pending
        // ad.
        val request = CreateAdRequest(title, "توضیحات $title", "25000000", "تهران", "101", null, null, null, "laptop", true, true, mapOf("brand" to "ایسوس"), emptyList())
        val id = (AdsRepository.createAd(request, token) as RemoteResult.Success).data.id
        if (approve) StandIn.admin("POST", "/admin/ads/$id/status", JSONObject().put("status", "APPROVED"))
        return id
    }

    @Test
    fun overviewShowsTheUserAndCountsTheFixedSectionsAndLogoutReturnsToAuth() {
        val favorite = ad(standIn.token, "لپ‌تاپ اول")
        ad(standIn.token, "لپ‌تاپ دوم", approve = false)
        FavoriteRepository.add(favorite, standIn.token)
        StandIn.admin("POST", "/admin/users/$phone/wallet", JSONObject().put("amount", 70000))
        openAccount()
        compose.waitForText("70,000")
        // Every value must sit on one merged node: the default name, the phone, the 2 and 1
        // matching the two ads posted and the one favourite, and the 70,000 balance.
        compose.onNode(hasText("کاربر $phone") and hasText(phone) and hasText("2") and hasText("1") and hasText("70,000")).assertExists()

        click("قوانین و حریم خصوصی")
        compose.waitForText("قوانین استفاده")
        compose.onNodeWithText("بازگشت").performClick()
        click("درباره تاویسکو")
        compose.waitForText("بازار آنلاین آگهی‌ها")
        compose.onNodeWithText("بازگشت").performClick()
        click("پشتیبانی")
        compose.onNodeWithText("راه‌های ارتباط با پشتیبانی").performClick()
        compose.waitForText("تماس رسمی")
        compose.onNodeWithText("بستن").performClick()
        // Returns from the support page to the overview before the logout row is looked up.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

        click("خروج از حساب کاربری")
        // Scoped to the dialog, so the confirm button is clicked rather than any other node with
        // the same text.
        compose.onNode(hasText("خروج") and hasAnyAncestor(isDialog())).performClick()
        // The mobile-number field marks the auth screen, and the session must also be cleared.
        compose.waitForText("شماره موبایل")
        assertFalse(SessionManager.isLoggedIn())
    }

    @Test
    fun profileSavesNameAndBioAndAPickedImageBecomesTheAvatar() {
        openAccount()
        compose.onNodeWithText("مشاهده و ویرایش پروفایل").performClick()
        compose.waitForText("ذخیره تغییرات")
        // The name field starts filled, so it is cleared before typing.
        compose.onNodeWithText("نام و نام خانوادگی").performTextClearance()
        compose.onNodeWithText("نام و نام خانوادگی").performTextInput("سارا محمدی")
        compose.onNodeWithText("درباره من").performTextInput("فروشنده لوازم دیجیتال")
        click("ذخیره تغییرات")
        compose.waitForText("تغییرات ذخیره شد.")
        scrollTo("شهر")
        compose.onNode(hasText("شماره موبایل") and hasText(phone)).assertExists()
        compose.onNode(hasText("استان") and hasText("تهران")).assertExists()
        compose.onNode(hasText("شهر") and hasText("تهران")).assertExists()

        // The picker answers with a content URI this test serves.
        val uri = Uri.parse("content://com.syrivan.test/avatar.png")
        // These bytes are registered below as the content behind the URI, for the app to read and
        // upload.
        val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
        click("تغییر تصویر پروفایل")
        val activity = shadowOf(compose.activity)
        // Answers the picker intent the app launched with RESULT_OK and the URI, as a real picker
        // would.
        activity.receiveResult(activity.peekNextStartedActivityForResult().intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForText("تصویر پروفایل تغییر کرد.")
        // The server's stored avatar must be an uploads path and must equal the session user's
        // avatar, which shows the upload reached both.
        val avatar = StandIn.admin("GET", "/admin/users/$phone").getJSONObject("user").getString("avatar")
        assertTrue(avatar.contains("/uploads/"))
        assertEquals(avatar, SessionManager.currentUser()?.avatar)
        compose.onNode(hasContentDescription("تصویر پروفایل")).assertExists()

        // Recreating the activity checks that the name, bio and avatar survive a new activity
        // instance.
        compose.activityRule.scenario.recreate()
        openAccount()
        compose.waitForText("سارا محمدی")
        compose.onNodeWithText("مشاهده و ویرایش پروفایل").performClick()
        compose.waitForText("فروشنده لوازم دیجیتال")
        compose.onNode(hasContentDescription("تصویر پروفایل")).assertExists()
    }

    @Test
    fun favouriteAndRecentlyViewedAdsAreListedAndOpen() {
        // A second user, numbered from this test's phone, owns the ads, so they are listed as
        // someone else's.
        val seller = StandIn.login("09389000${phone.takeLast(3)}").first
        val favorite = ad(seller, "لپ‌تاپ موردعلاقه")
        val viewed = ad(seller, "لپ‌تاپ دیده‌شده")
        FavoriteRepository.add(favorite, standIn.token)
        // Stands in for the ad detail screen, which records each ad it opens; the second id is gone.
        val userId = SessionManager.currentUser()!!.id
        // Recorded directly under the session user's id. The unknown id later shows a retry
        // button, while the real ad is still listed.
        RecentAdHistory.record(compose.activity, userId, viewed)
        RecentAdHistory.record(compose.activity, userId, "ad-missing")

        openAccount()
        click("علاقه‌مندی‌ها")
        compose.waitForText("لپ‌تاپ موردعلاقه")
        click("لپ‌تاپ موردعلاقه")
        // The list title vanishing shows that the click opened the ad.
        gone("علاقه‌مندی‌ها")

        openAccount()
        click("بازدیدهای اخیر")
        compose.waitForText("لپ‌تاپ دیده‌شده")
        compose.onNodeWithText("تلاش دوباره").assertExists()
        click("لپ‌تاپ دیده‌شده")
        gone("بازدیدهای اخیر")
    }

    @Test
    fun financeShowsTheBalanceVipAndARecordedPayment() {
        StandIn.admin("POST", "/admin/users/$phone/wallet", JSONObject().put("amount", 200000))
        // The 200,000 credited, less the VIP plan, leaves the 50,000 the page must show, so the
        // plan cost 150,000.
        assertTrue(AccountRepository.buyVip(standIn.token, "vip-30") is RemoteResult.Success)
        openAccount()
        click("کیف پول و پرداخت‌ها")
        compose.waitForText("50,000 تومان")
        compose.onNodeWithText("مبلغ شارژ (تومان)").performTextInput("100000")
        click("افزایش موجودی")
        // The top-up stops at the payment-method prompt and is cancelled, so the only payment
        // listed is the VIP purchase.
        compose.waitForText("روش پرداخت را انتخاب کنید.")
        compose.onNodeWithText("انصراف").performClick()
        scrollTo("اشتراک فعال: VIP یک‌ماهه")
        scrollTo("موفق")
        compose.onNodeWithText("کد پیگیری:", substring = true).assertExists()
    }

    @Test
    fun deletingTheAccountNeedsTheCodeThenLogsOut() {
        openAccount()
        click("امنیت و حذف حساب")
        compose.waitForText("ورود فقط با کد یک‌بارمصرف")
        click("ارسال کد حذف حساب")
        compose.waitForText("کد آزمایشی", substring = true)
        // The code is taken from the shown text after its ": " separator.
        val code = compose.onNodeWithText("کد آزمایشی", substring = true).fetchSemanticsNode()
            .config[SemanticsProperties.Text].first().text.substringAfter(": ")

        // A wrong code comes first: the error must appear and the user must still exist on the
        // server.
        compose.onNodeWithText("کد ۶ رقمی").performTextInput("000000")
        click("تأیید کد")
        compose.waitForText("کد تأیید نادرست است یا منقضی شده است")
        assertTrue(StandIn.admin("GET", "/admin/users/$phone").has("user"))

        compose.onNodeWithText("کد ۶ رقمی").performTextClearance()
        compose.onNodeWithText("کد ۶ رقمی").performTextInput(code)
        click("تأیید کد")
        compose.waitForText("حذف دائمی حساب")
        click("حذف دائمی حساب")
        compose.waitForText("شماره موبایل")
        assertFalse(SessionManager.isLoggedIn())
        // After deletion the admin lookup reports the user as not found, and the session is gone.
        assertEquals("کاربر یافت نشد", StandIn.admin("GET", "/admin/users/$phone").getString("message"))
    }

    companion object {
        /**
         * Counts test instances across the class, so each test gets its own phone.
         */
        private var testCount = 0
    }
}
