/*
 * Tests support tickets end to end: creating a ticket, replying, seeing a staff answer after a
 * refresh, closing a ticket and hiding one on the device. The rule chain reads the test's name
 * first. StandInRule then logs in and saves a session for a user picked by that name, and only
 * after that does MainActivity start. Tickets are also read back through SupportRepository with
 * the stored token, so each step on screen is checked against what the server holds.
 */
package com.syrivan.app.feature.profile

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.syrivan.app.MainActivity
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.SupportRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupportTicketsTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private val testName = TestName()
    /**
     * Filled by StandInRule's block before the test body runs; empty until then.
     */
    private var token = ""

    /**
     * TestName must be outermost so that methodName is set when the login block runs. The
     * new-ticket test gets its own user, so its list starts empty, and the other test uses a
     * second user.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testName)
        .around(StandInRule { token = StandIn.loginAndSave(if (testName.methodName.startsWith("newTicket")) "09390000001" else "09390000002").first })
        .around(compose)

    private fun openSupport() {
        compose.waitForText("حساب من")
        compose.onNodeWithText("حساب من").performClick()
        compose.waitForText("پشتیبانی")
        // The support row may be below the fold, so it is scrolled into view before the click.
        compose.onNodeWithText("پشتیبانی").performScrollTo().performClick()
        compose.waitForText("تیکت‌های پشتیبانی")
    }

    private fun serverTickets() = (SupportRepository.getTickets(token) as RemoteResult.Success).data

    /** Waits for [text] outside the text fields (a typed draft is not a shown message). */
    private fun waitForShown(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(text) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }

    private fun back() = compose.onNodeWithContentDescription("بازگشت").performClick()

    @Test
    fun newTicketOpensRepliesAndShowsTheStaffAnswerAfterRefresh() {
        openSupport()
        compose.waitForText("هنوز تیکتی ثبت نکرده‌اید.")
        compose.onNodeWithText("تیکت جدید").performClick()
        compose.onNodeWithText("موضوع").performTextInput("ارتقا انجام نشد")
        // Picks the payment category, which the server stores as PAYMENT, as asserted below.
        compose.onNodeWithText("پرداخت").performClick()
        compose.onNodeWithText("متن پیام").performTextInput("مبلغ کسر شد ولی آگهی فوری نشد")
        compose.onNodeWithText("ثبت تیکت").performScrollTo().performClick()
        waitForShown("مبلغ کسر شد ولی آگهی فوری نشد")
        val ticket = serverTickets().single()
        assertEquals("ارتقا انجام نشد" to "PAYMENT", ticket.subject to ticket.category)

        back()
        compose.waitForText("ارتقا انجام نشد")
        compose.onNodeWithText("پرداخت").assertExists()
        compose.onNodeWithText("ارتقا انجام نشد").performClick()
        compose.waitForText("مبلغ کسر شد ولی آگهی فوری نشد")
        compose.onNodeWithText("پاسخ شما").performTextInput("شماره پیگیری ۱۲۳")
        compose.onNodeWithText("ارسال").performClick()
        waitForShown("شماره پیگیری ۱۲۳")
        // The first message plus the reply make 2 on the server.
        assertEquals(2, serverTickets().single().messageCount)

        back()
        compose.waitForText("شماره پیگیری ۱۲۳")
        // The staff answer is added only on the server, so the list shows it only after the
        // refresh button reloads.
        StandIn.admin(
            "POST", "/admin/support/tickets/${ticket.id}/messages",
            JSONObject().put("body", "مبلغ به کیف پول برگشت").put("adminName", "کارشناس مالی"),
        )
        compose.onNodeWithContentDescription("بروزرسانی").performClick()
        compose.waitForText("مبلغ به کیف پول برگشت")
        compose.onNodeWithText("پاسخ داده شد").assertExists()
        compose.onNodeWithText("ارتقا انجام نشد").performClick()
        compose.waitForText("کارشناس مالی")
    }

    @Test
    fun closeMarksTheTicketClosedAndDeleteHidesItOnThisDeviceOnly() {
        // Two tickets are created through the repository, so the test starts with a list to act
        // on.
        SupportRepository.createTicket("بسته‌شدنی", "GENERAL", "پیام اول بسته‌شدنی", token)
        SupportRepository.createTicket("حذف‌شدنی", "GENERAL", "پیام اول حذف‌شدنی", token)
        openSupport()
        compose.waitForText("بسته‌شدنی")

        compose.onNodeWithText("بسته‌شدنی").performClick()
        compose.waitForText("پیام اول بسته‌شدنی")
        compose.onNodeWithContentDescription("عملیات تیکت").performClick()
        compose.onNodeWithText("بستن تیکت").performClick()
        compose.waitForText("بسته شده")
        compose.onNodeWithText("پاسخ شما").performTextInput("هنوز هست؟")
        compose.onNodeWithText("ارسال").performClick()
        // A closed ticket refuses the reply with this message.
        compose.waitForText("این تیکت بسته شده است", substring = true)
        back()
        // The list reloads after going back. Scrolling fails until a row shows the closed label,
        // so it is retried until it succeeds.
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("بسته شده")) }.isSuccess
        }

        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("حذف‌شدنی"))
        // Each card has its own action menu. The ancestor match picks the menu on the ticket being
        // deleted.
        compose.onNode(hasContentDescription("عملیات تیکت") and hasAnyAncestor(hasText("حذف‌شدنی"))).performClick()
        compose.onNodeWithText("حذف تیکت").performClick()
        compose.onNodeWithText("حذف").performClick()
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("حذف‌شدنی")).fetchSemanticsNodes().isEmpty() }
        // The server still holds both tickets, one closed and one open, so deleting only hid the
        // ticket in the app.
        assertEquals(setOf("CLOSED", "OPEN"), serverTickets().map { it.status }.toSet())

        // Leaving and reopening support reloads the list, and the deleted ticket must stay hidden.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("پشتیبانی")
        compose.onNodeWithText("پشتیبانی").performScrollTo().performClick()
        compose.waitForText("بسته‌شدنی")
        compose.onNodeWithText("حذف‌شدنی").assertDoesNotExist()
    }
}
