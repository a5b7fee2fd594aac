/*
 * Robolectric UI tests that launch MainActivity and drive it through the Compose test API. They
 * cover signing in by code with onboarding, a refused code, the maintenance and forced-update
 * screens, and the SMS consent receiver. The rule chain runs StandInRule outside the compose rule,
 * so its setup comes before the activity starts and its teardown after the activity closes. The UI
 * tests wait for text before acting on a screen and check the resulting session through
 * SessionManager.
 */
package com.syrivan.app

import android.content.Intent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.feature.auth.SmsConsentReceiver
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * This rule is not annotated itself; the chain below applies it, nested inside StandInRule.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StandInRule()).around(compose)

    /**
     * Opens the picker whose field shows label, then clicks option only among nodes inside a
     * dialog, so the same text elsewhere on screen is not matched.
     */
    private fun pick(label: String, option: String) {
        compose.onNodeWithText(label).performClick()
        compose.onNode(hasText(option) and hasAnyAncestor(isDialog())).performClick()
        compose.waitForIdle()
    }

    @Test
    fun newUserLogsInByCodeCompletesOnboardingAndStaysLoggedIn() {
        compose.waitForText("شماره موبایل")
        compose.onNodeWithText("شماره موبایل").performTextInput("09121110001")
        compose.onNodeWithText("دریافت کد ورود").performClick()
        // Waits for a partial match on the test-code notice, then presses login without typing any
        // code.
        compose.waitForText("کد آزمایشی", substring = true)
        compose.onNodeWithText("ورود").performClick()
        compose.waitForText("تکمیل حساب کاربری")
        compose.onNodeWithText("نام و نام خانوادگی").performTextInput("مریم احمدی")
        compose.waitForText("انتخاب کنید")
        pick("استان", "اصفهان")
        // Cities load after a province is picked, so the test waits up to 15 seconds for the
        // loading label to disappear before opening the city picker.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("در حال دریافت...").fetchSemanticsNodes().isEmpty() }
        pick("شهر", "کاشان")
        compose.onNodeWithText("قوانین و مقررات را می‌پذیرم").performScrollTo().performClick()
        compose.onNodeWithText("سیاست حریم خصوصی را می‌پذیرم").performScrollTo().performClick()
        compose.onNodeWithText("ثبت و ادامه").performScrollTo().performClick()

        compose.waitForText("شروع کنیم 🚀")
        compose.onNodeWithText("شروع کنیم 🚀").performClick()
        compose.onNodeWithText("خانه").assertExists()
        assertEquals("مریم احمدی", SessionManager.currentUser()?.name)
        assertEquals("202", SessionManager.currentUser()?.cityId)

        // Recreating the activity checks that the session survives a configuration change: the
        // home tab must return and isLoggedIn must stay true.
        compose.activityRule.scenario.recreate()
        compose.waitForText("خانه")
        assertTrue(SessionManager.isLoggedIn())
    }

    @Test
    fun wrongCodeShowsTheServerMessageAndStaysOnTheCodeStep() {
        compose.waitForText("شماره موبایل")
        compose.onNodeWithText("شماره موبایل").performTextInput("09121110002")
        compose.onNodeWithText("دریافت کد ورود").performClick()
        compose.waitForText("کد آزمایشی", substring = true)
        // A one-digit code is expected to be refused, leaving the code field on screen and no
        // session.
        compose.onNodeWithText("کد تأیید").performTextInput("0")
        compose.onNodeWithText("ورود").performClick()
        compose.waitForText("کد تأیید نادرست است یا منقضی شده است")
        compose.onNodeWithText("کد تأیید").assertExists()
        assertFalse(SessionManager.isLoggedIn())
    }

    @Test
    fun maintenanceAndForcedUpdateReplaceTheApp() {
        // Runtime settings are switched through StandIn.admin while the app runs. The finally
        // block turns maintenance and forceUpdate off again, so a failed step does not leave them
        // set.
        StandIn.admin("POST", "/admin/runtime", JSONObject().put("app", JSONObject().put("maintenance", true)))
        try {
            compose.waitForText("در حال بروزرسانی است", substring = true)
            StandIn.admin(
                "POST", "/admin/runtime",
                JSONObject().put("app", JSONObject().put("maintenance", false).put("forceUpdate", true).put("version", "9.9.9")),
            )
            // After the retry click, the new-version screen is expected because the settings now
            // request forceUpdate with version 9.9.9.
            compose.onNodeWithText("بررسی مجدد و ورود").performClick()
            compose.waitForText("نسخه جدید", substring = true)
        } finally {
            StandIn.admin("POST", "/admin/runtime", JSONObject().put("app", JSONObject().put("maintenance", false).put("forceUpdate", false)))
        }
    }

    @Test
    fun smsConsentBroadcastHandsItsIntentOver() {
        val pending = mutableStateOf<Intent?>(null)
        val consent = Intent("consent")
        val broadcast = Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
            .putExtra(SmsRetriever.EXTRA_STATUS, Status(CommonStatusCodes.SUCCESS))
            .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, consent)
        // The same extras under a different action must leave pending null, so only
        // SMS_RETRIEVED_ACTION is acted on.
        SmsConsentReceiver(pending).onReceive(ApplicationProvider.getApplicationContext(), Intent("other").putExtras(broadcast))
        assertEquals(null, pending.value)
        SmsConsentReceiver(pending).onReceive(ApplicationProvider.getApplicationContext(), broadcast)
        // assertSame requires the very consent Intent placed in the extras, not an equal copy.
        assertSame(consent, pending.value)
    }
}
