/*
 * Tests the chat feature with two users, a seller and a buyer, whose ad and conversation are
 * created through the API before the activity starts. The rule chain runs TestName first so that
 * sellerAndBuyer can read the method name, then StandInRule runs that setup, then the compose rule
 * launches MainActivity. switchTo saves the other user's session and recreates the activity, so
 * both sides of the same conversation can be checked. messages reads the conversation back from
 * the server for the assertions. The tests cover sending, unread counts, notifications and
 * replies; pinning, opening the ad, deleting, reporting and blocking; and sending a picked image
 * and a recorded voice message.
 */
package com.syrivan.app.feature.chat

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.syrivan.app.MainActivity
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.AuthUser
import com.syrivan.app.data.model.ChatMessage
import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.data.repository.ChatRepository
import com.syrivan.app.data.repository.NotificationRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.StandInRule
import com.syrivan.app.testing.waitForText
import java.io.ByteArrayInputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The first element is the token passed to the repositories; the second is the user saved into
 * SessionManager.
 */
private typealias Login = Pair<String, AuthUser>

/** The gallery's provider of the picked photo: its type (its bytes are registered by the test). */
class PickedPhotoProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/png"
    // query and insert return null, and delete and update report zero rows, so the type lookup is
    // the only thing this provider answers.
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ChatFlowTest {
    /**
     * Assigned by sellerAndBuyer while StandInRule runs, which happens before any test body;
     * reading them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var seller: Login
    private lateinit var buyer: Login
    private lateinit var conversationId: String
    /**
     * Must be the outermost rule, because sellerAndBuyer reads methodName while StandInRule is
     * running.
     */
    private val testName = TestName()
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The chain order is TestName, then the StandIn setup that runs sellerAndBuyer, then the
     * activity launch.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(testName).around(StandInRule { sellerAndBuyer() }).around(compose)

    // Each test: a seller with an approved ad and a buyer (the app's user at start) who started a chat
    // on it, as the ad detail's button does.
    private fun sellerAndBuyer() {
        // Gives each test its own users: the index of the first of buyer, pin and picked that the
        // method name starts with is appended to the prefix. The pin test gets index 1, so its
        // seller and buyer end in 11 and 12, and its extra buyer ends in 13. A name that matches
        // none gives index -1.
        val prefix = "093700000" + listOf("buyer", "pin", "picked").indexOfFirst { testName.methodName.startsWith(it) }
        seller = StandIn.login("${prefix}1", "فروشنده آزمایشی")
        val request = CreateAdRequest(
            "لپ‌تاپ گفتگو", "توضیح آگهی", "1000000", "تهران", "101", null, null, null, "mobile", false, true,
            mapOf("brand" to "سامسونگ", "condition" to "نو"), emptyList(),
        )
        // The ad is created with the seller's token, so the seller owns the ad that the buyer
        // chats about.
        val ad = (AdsRepository.createAd(request, seller.first) as RemoteResult.Success).data
        StandIn.admin("POST", "/admin/ads/${ad.id}/status", JSONObject().put("status", "APPROVED"))
        buyer = StandIn.loginAndSave("${prefix}2", "خریدار آزمایشی")
        // The conversation exists on the server before the UI starts, so the buyer's chat tab
        // already lists the seller.
        conversationId = (ChatRepository.startConversation(ad.id, buyer.first) as RemoteResult.Success).data.id
    }

    /**
     * Recreating the activity rebuilds the whole UI for the newly saved user; elsewhere, recreate
     * alone checks state that must survive a restart.
     */
    private fun switchTo(login: Login) {
        SessionManager.save(login.first, login.second)
        compose.activityRule.scenario.recreate()
    }

    /**
     * Waits for the tab label, opens the tab, then waits for a text that shows the tab's content
     * has loaded.
     */
    private fun openTab(title: String, waitFor: String) {
        compose.waitForText(title)
        compose.onNodeWithText(title).performClick()
        compose.waitForText(waitFor)
    }

    /**
     * The conversation's messages as the given user sees them on the server; the cast fails the
     * test on an error result.
     */
    private fun messages(login: Login): List<ChatMessage> =
        (ChatRepository.getMessages(conversationId, login.first) as RemoteResult.Success).data

    /**
     * The top edge in root coordinates gives the order of inbox rows: a smaller value means higher
     * on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Matching only nodes that sit inside a dialog keeps a label that also appears behind the
     * dialog from making the match ambiguous.
     */
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()

    /**
     * Opens the conversation's options menu through its content description, then picks the item
     * by its text.
     */
    private fun openMenuItem(item: String) {
        compose.onNodeWithContentDescription("گزینه\u200cهای گفتگو").performClick()
        compose.onNodeWithText(item).performClick()
    }

    @Test
    fun buyerWritesSellerSeesCountAndNotificationThenRepliesFromIt() {
        // As the buyer, the chat tab already shows the seller's conversation.
        openTab("گفتگو", "فروشنده آزمایشی")
        compose.onNodeWithText("فروشنده آزمایشی").performClick()
        compose.waitForText("پیام خود را بنویسید…")
        compose.onNode(hasSetTextAction()).performTextInput("سلام، هنوز هست؟")
        compose.onNodeWithContentDescription("ارسال").performClick()
        // The server must hold the typed message before the next step.
        compose.waitUntil(15_000) { messages(buyer).size == 1 }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("ارسال").fetchSemanticsNodes().isNotEmpty() }
        // The wait above lets the send finish; tapping this preset text sends it as a second
        // message.
        compose.onNodeWithText("سلام، آگهی هنوز موجود است؟").performClick()
        compose.waitUntil(15_000) { messages(buyer).size == 2 }
        // The first message is the typed one, and its id is needed to check the reply marker
        // later.
        val first = messages(buyer).first()
        assertEquals("سلام، هنوز هست؟", first.text)

        switchTo(seller)
        openTab("گفتگو", "خریدار آزمایشی")
        // As the seller, the inbox must show an unread count of 2 and the latest message as its
        // preview.
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithText("سلام، آگهی هنوز موجود است؟").assertExists()
        compose.onNodeWithText("حساب من").performClick()
        compose.onNodeWithText("مرکز اعلان‌ها").performScrollTo().performClick()
        compose.waitForText("پیام جدید از خریدار آزمایشی")
        compose.onAllNodesWithText("✉")[0].assertExists()
        compose.onNodeWithText("علامت‌گذاری همه به‌عنوان خوانده‌شده").performClick()
        // The mark-all button disappears once nothing is unread, and the server's unread count
        // must then be 0.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("علامت‌گذاری همه به‌عنوان خوانده‌شده").fetchSemanticsNodes().isEmpty() }
        assertEquals(0, (NotificationRepository.getNotifications(seller.first) as RemoteResult.Success).data.unreadCount)

        // Opening the new-message notice must lead into the conversation itself.
        compose.onAllNodesWithText("پیام جدید از خریدار آزمایشی")[0].performClick()
        compose.waitForText("پیام خود را بنویسید…")
        compose.waitForText("سلام، هنوز هست؟")
        // The first reply action is used here, and tapping it opens a bar labelled پاسخ به above
        // the composer.
        compose.onAllNodesWithContentDescription("پاسخ")[0].performScrollTo().performClick()
        compose.waitForText("پاسخ به")
        compose.onNode(hasSetTextAction()).performTextInput("بله، هست")
        compose.onNodeWithContentDescription("ارسال").performClick()
        compose.waitUntil(15_000) { messages(seller).size == 3 }
        // The reply is stored as plain text: [[SYRIVAN_REPLY:<id of the quoted message>]] followed
        // by the typed words. The screen shows the words together with the reply label.
        assertEquals("[[SYRIVAN_REPLY:${first.id}]]بله، هست", messages(seller).last().text)
        compose.waitForText("بله، هست")
        compose.onNodeWithText("پاسخ به").assertExists()
    }

    @Test
    fun pinIsKeptAdOpensFromInboxReportAndBlockReachTheOtherSideAndDeleteRemoves() {
        // The buyer writes first, and then a second buyer opens and writes in a conversation about
        // the same ad. That later conversation must sort above the first one in the seller's inbox
        // until the first is pinned.
        ChatRepository.sendMessage(conversationId, "پیام الف", buyer.first)
        val adId = (ChatRepository.getConversations(buyer.first) as RemoteResult.Success).data.single().adId
        val otherBuyer = StandIn.login("09370000013", "خریدار دیگر")
        val other = (ChatRepository.startConversation(adId, otherBuyer.first) as RemoteResult.Success).data
        ChatRepository.sendMessage(other.id, "پیام ب", otherBuyer.first)
        switchTo(seller)
        openTab("گفتگو", "خریدار آزمایشی")
        assertTrue(top("خریدار دیگر") < top("خریدار آزمایشی"))
        compose.onNode(hasContentDescription("سنجاق گفتگو") and hasAnyAncestor(hasText("خریدار آزمایشی"))).performClick()
        compose.waitForText("گفتگو سنجاق شد.")
        assertTrue(top("خریدار آزمایشی") < top("خریدار دیگر"))
        // After the activity is recreated, the pinned conversation must still be on top.
        compose.activityRule.scenario.recreate()
        openTab("گفتگو", "خریدار دیگر")
        assertTrue(top("خریدار آزمایشی") < top("خریدار دیگر"))

        // The ad opens over the tabs, and leaving it returns to the inbox.
        compose.onNode(hasText("آگهی: لپ‌تاپ گفتگو") and hasAnyAncestor(hasText("خریدار دیگر"))).performClick()
        // The inbox title disappearing shows that the ad screen now covers the tabs.
        compose.waitUntil(15_000) { compose.onAllNodesWithText("گفتگوها").fetchSemanticsNodes().isEmpty() }
        // Back is dispatched on the UI thread, and the inbox with the other buyer must return.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("خریدار دیگر")

        // Deleting the other buyer's conversation and confirming it in the dialog must remove it
        // from the screen, and on the server only the first conversation may remain.
        compose.onNode(hasContentDescription("حذف گفتگو") and hasAnyAncestor(hasText("خریدار دیگر"))).performClick()
        clickInDialog("حذف")
        compose.waitForText("گفتگو حذف شد.")
        compose.onNodeWithText("خریدار دیگر").assertDoesNotExist()
        val left = (ChatRepository.getConversations(seller.first) as RemoteResult.Success).data
        assertEquals(listOf(conversationId), left.map { it.id })

        compose.onNodeWithText("خریدار آزمایشی").performClick()
        compose.waitForText("پیام الف")
        // Selection mode lets messages be picked for a report; the reason is typed into the
        // dialog's field.
        openMenuItem("انتخاب پیام\u200cها برای گزارش")
        compose.onNodeWithText("پیام الف").performClick()
        compose.onNodeWithText("گزارش").performClick()
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("پیام مشکوک")
        clickInDialog("ثبت گزارش")
        compose.waitForText("گزارش پیام ثبت شد.")
        // Takes the last report in the admin list as the newest; its messageId must be the id of
        // the single message in this conversation.
        val report = StandIn.admin("GET", "/admin/reports").getJSONArray("reports").let { it.getJSONObject(it.length() - 1) }
        assertEquals(messages(seller).single().id, report.getString("messageId"))
        assertEquals("پیام مشکوک", report.getString("reason"))

        // After the block is confirmed, the seller sees a blocked notice and the composer
        // disappears.
        openMenuItem("مسدود کردن کاربر")
        clickInDialog("تأیید")
        compose.waitForText("شما این کاربر را مسدود", substring = true)
        compose.onNodeWithText("پیام خود را بنویسید…").assertDoesNotExist()

        // The buyer's side of the same conversation must show that the other user blocked it, with
        // no composer.
        switchTo(buyer)
        openTab("گفتگو", "فروشنده آزمایشی")
        compose.onNodeWithText("فروشنده آزمایشی").performClick()
        compose.waitForText("این کاربر گفتگو را مسدود کرده است")
        compose.onNodeWithText("پیام خود را بنویسید…").assertDoesNotExist()

        // It was the buyer's only conversation, so removing it from the list leaves the
        // empty-inbox text.
        openMenuItem("حذف گفتگو از فهرست")
        clickInDialog("حذف")
        compose.waitForText("هنوز گفتگویی ندارید")
    }

    @Test
    fun pickedImageAndRecordedVoiceAreSentAndTheAdOpensFromTheConversation() {
        // The Uri's authority matches the provider registered next, which answers image/png. The
        // shadow resolver serves 600 bytes for it, counting up from 0 and wrapping as bytes.
        val photo = Uri.parse("content://com.syrivan.test.photos/photo.png")
        Robolectric.setupContentProvider(PickedPhotoProvider::class.java, "com.syrivan.test.photos")
        shadowOf(compose.activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(ByteArray(600) { it.toByte() }))
        // The granted RECORD_AUDIO permission lets recording start without a permission request.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openTab("گفتگو", "فروشنده آزمایشی")
        compose.onNodeWithText("فروشنده آزمایشی").performClick()
        compose.waitForText("پیام خود را بنویسید…")

        compose.onNodeWithContentDescription("پیوست").performClick()
        compose.onNodeWithText("\uD83D\uDDBC عکس").performClick()
        val request = shadowOf(compose.activity).peekNextStartedActivityForResult()
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        compose.runOnUiThread {
            shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(photo))
        }
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("تصویر پیام").fetchSemanticsNodes().isNotEmpty() }
        // An image message is stored as text: [[SYRIVAN_IMAGE]] followed by an http URL.
        assertTrue(messages(buyer).single().text!!.startsWith("[[SYRIVAN_IMAGE]]http"))

        compose.onNodeWithContentDescription("پیوست").performClick()
        compose.onNodeWithText("\uD83C\uDFA4 ضبط ویس").performClick()
        compose.waitForText("در حال ضبط ویس…")
        // Recording writes into a voice_ file in the cache directory. The test overwrites that
        // file with 4000 bytes so the upload has a known size, and single fails unless exactly one
        // such file exists.
        compose.activity.cacheDir.listFiles()!!.single { it.name.startsWith("voice_") }.writeBytes(ByteArray(4000) { 7 })
        compose.onNodeWithText("پایان ضبط").performClick()
        compose.waitForText("ویس آماده ارسال", substring = true)
        compose.onNodeWithContentDescription("ارسال").performClick()
        compose.waitUntil(15_000) { messages(buyer).size == 2 }
        // The voice message must have type VOICE and a duration of at least 1, and its mediaUrl
        // must serve back exactly the 4000 bytes.
        val voice = messages(buyer).last()
        assertEquals("VOICE", voice.type)
        assertTrue(voice.voiceDuration!! >= 1)
        assertEquals(4000, java.net.URL(voice.mediaUrl).readBytes().size)
        compose.waitForText("پیام صوتی", substring = true)

        // Opening the ad from the menu hides the conversation's attachment button, and back must
        // return to the composer.
        openMenuItem("مشاهده آگهی")
        compose.waitUntil(15_000) { compose.onAllNodesWithContentDescription("پیوست").fetchSemanticsNodes().isEmpty() }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForText("پیام خود را بنویسید…")
    }
}
