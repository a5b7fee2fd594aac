/*
 * Exercises the ad detail screen against server state that is prepared through the repositories
 * and the StandIn admin endpoints. Each test uses openOwnAd to post an ad as the logged-in user,
 * approve it and open it from its approval notice. The tests then check the shown fields,
 * recent-ad history, the favourite toggle, the refused self-chat and back navigation. They also
 * cover the hidden phone case and the report form, and swipe detection in the image viewer.
 * Outcomes are read back from the server (favourite ids, admin reports) and from RecentAdHistory,
 * not only from the UI.
 */
package com.syrivan.app.feature.addetail

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.syrivan.app.MainActivity
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.local.RecentAdHistory
import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.data.repository.FavoriteRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The seller name is expected as this phone with a prefix, and the phone itself appears as the
 * contact number only when phoneVisible is true.
 */
private const val PHONE = "09360000001"

@RunWith(RobolectricTestRunner::class)
class AdDetailScreenTest {
    private val standIn = StandInRule(PHONE)
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * StandIn is the outer rule, so its login is done before the activity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(standIn).around(compose)

    /**
     * Posts an approved ad of the logged-in user and opens it from its approval notice in the notification centre.
     * A user has three free ads per category: the gallery test posts a laptop, so a rerun still finds room for a phone.
     */
    private fun openOwnAd(title: String, phoneVisible: Boolean, images: List<String> = emptyList(), categoryId: String = "mobile"): Pair<String, String> {
        val token = standIn.token
        // The price of 1500000 is what the detail screen is expected to show as 1,500,000 تومان;
        // the map supplies the brand and condition attributes.
        val request = CreateAdRequest(
            title, "گوشی سالم", "1500000", "تهران", "101", null, null, null, categoryId, phoneVisible, true,
            mapOf("brand" to "اپل", "condition" to "نو"), images,
        )
        // The cast throws if createAd does not return Success, which fails the test during setup.
        val adId = (AdsRepository.createAd(request, token) as RemoteResult.Success).data.id
        // Setting the status to APPROVED is what the notification-centre steps below rely on to
        // find a ✓ notice that names the title.
        StandIn.admin("POST", "/admin/ads/$adId/status", JSONObject().put("status", "APPROVED"))
        compose.waitForText("حساب من")
        compose.onNodeWithText("حساب من").performClick()
        compose.onNodeWithText("مرکز اعلان‌ها").performClick()
        compose.waitForText(title, substring = true)
        // Makes sure the matched notice is the approval one, marked ✓, before opening it.
        compose.onNode(hasText("✓") and hasText(title, substring = true)).assertExists()
        compose.onNodeWithText(title, substring = true).performClick()
        compose.waitForText("جزئیات آگهی")
        return token to adId
    }

    /**
     * Favourite ids as stored on the server; the cast fails the test on any result other than
     * Success.
     */
    private fun favoriteIds(token: String) = (FavoriteRepository.getFavoriteIds(token) as RemoteResult.Success).data

    @Test
    fun openingAnAdShowsItsFieldsRecordsTheViewTogglesTheFavouriteAndBackClosesIt() {
        val (token, adId) = openOwnAd("آیفون آزمایشی", phoneVisible = true)
        compose.waitForText("آیفون آزمایشی")
        compose.onNodeWithText("1,500,000 تومان").assertExists()
        compose.onNodeWithText("تهران").assertExists()
        compose.waitForText("کاربر $PHONE")
        compose.onNodeWithText(PHONE).assertExists()
        // Opening the ad must place its id first in this user's recent-ad history.
        assertEquals(adId, RecentAdHistory.recentIds(ApplicationProvider.getApplicationContext(), SessionManager.currentUser()!!.id).first())

        // A tap before the favourites have loaded only loads them, so the test taps until the heart fills;
        // it taps only while the server lacks the favourite, so a late tap cannot remove it again.
        compose.waitUntil(15_000) {
            // The wait ends once the filled-heart description exists; the false.also branch only
            // taps, and never ends the wait by itself.
            compose.onAllNodes(hasContentDescription("حذف از نشان‌شده‌ها")).fetchSemanticsNodes().isNotEmpty() ||
                false.also { if (adId !in favoriteIds(token)) compose.onNodeWithContentDescription("نشان کردن").performClick() }
        }
        // The server must now hold the favourite.
        assertTrue(adId in favoriteIds(token))
        compose.onNodeWithContentDescription("حذف از نشان‌شده‌ها").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasContentDescription("نشان کردن")).fetchSemanticsNodes().isNotEmpty() }
        // After the heart is cleared, the server's favourite list must be empty, because this ad
        // was the only favourite.
        assertTrue(favoriteIds(token).isEmpty())

        // A chat about one's own ad is refused by the server, whose message is shown.
        compose.onNodeWithText("گفتگو با فروشنده").performScrollTo().performClick()
        // The server's refusal text must reach the screen.
        compose.waitForText("نمی‌توانید درباره آگهی خودتان گفتگو کنید")

        // Back goes through the activity's dispatcher, and the detail title must disappear within
        // 5 seconds.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("جزئیات آگهی")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun hiddenPhoneIsNotShownAndAReportIsRefusedThenSent() {
        // With phoneVisible false, a notice replaces the number and the phone must appear nowhere
        // on screen.
        val (_, adId) = openOwnAd("سامسونگ آزمایشی", phoneVisible = false)
        compose.waitForText("فروشنده نمایش شماره تماس را غیرفعال کرده است.")
        compose.onNodeWithText(PHONE).assertDoesNotExist()

        // A report that has a description but no reason is refused with a prompt to choose a
        // reason, and the typed description must still be there afterwards.
        compose.onNodeWithText("گزارش این آگهی").performScrollTo().performClick()
        compose.onNodeWithText("توضیحات").performTextInput("قیمت واقعی نیست")
        compose.onNodeWithText("ارسال گزارش").performClick()
        compose.waitForText("دلیل گزارش را انتخاب کنید")
        compose.onNodeWithText("قیمت واقعی نیست").assertExists()

        // Once a reason is picked, sending closes the form, so the wait is for the send button to
        // disappear.
        compose.onNodeWithText("اطلاعات نادرست").performScrollTo().performClick()
        compose.onNodeWithText("ارسال گزارش").performClick()
        compose.waitUntil(15_000) { compose.onAllNodes(hasText("ارسال گزارش")).fetchSemanticsNodes().isEmpty() }
        val reports = StandIn.admin("GET", "/admin/reports").getJSONArray("reports")
        // single requires exactly one report on this ad, and that report must carry the chosen
        // reason and the typed description.
        val report = (0 until reports.length()).map { reports.getJSONObject(it) }.single { it.optString("adId") == adId }
        assertEquals("اطلاعات نادرست", report.getString("reason"))
        assertEquals("قیمت واقعی نیست", report.getString("description"))
    }

    @Test
    fun shortPansInTheImageViewerDoNotAddUpToASwipeButALongOneShowsTheNextImage() {
        // Two image paths make the counter read 1 / 2, and tapping the counter opens the viewer as
        // a dialog.
        openOwnAd("گالری آزمایشی", phoneVisible = true, images = listOf("/uploads/a.png", "/uploads/b.png"), categoryId = "laptop")
        compose.waitForText("1 / 2")
        compose.onNodeWithText("1 / 2").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
        // Each call is one separate gesture: it goes down at the centre, makes steps moves of 15
        // px to the left and lifts, so 5 steps give 75 px and 10 steps give 150 px.
        fun pan(steps: Int) = compose.onNode(isDialog()).performTouchInput {
            down(center)
            repeat(steps) { moveBy(Offset(-15f, 0f)) }
            up()
        }
        // Each short pan stays under the 80 px a swipe needs, and a new touch starts counting again.
        pan(5)
        // Together the two pans move 150 px, but the viewer must still not show 2 / 2.
        pan(5)
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(hasText("2 / 2")).fetchSemanticsNodes().isEmpty())
        // A single 150 px pan passes the threshold and must advance the viewer to the second
        // image.
        pan(10)
        compose.waitForText("2 / 2")
    }
}
