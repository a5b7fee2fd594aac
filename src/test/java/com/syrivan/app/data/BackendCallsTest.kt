/*
 * Calls the app's repository objects and SyrivanAccountApi directly, one feature area per test,
 * after StandIn.startFor runs with the class name. Successful results are unwrapped with ok(), and
 * expected failures are checked as RemoteResult.Error. Each test signs in with its own phone
 * numbers. The feed test also tags its titles with random text, so tests do not see each other's
 * users or ads.
 */
package com.syrivan.app.data

import androidx.test.core.app.ApplicationProvider
import com.syrivan.app.core.text.faString
import com.syrivan.app.data.local.RecentAdHistory
import com.syrivan.app.data.model.syrivanCategoryDisplayName
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.remote.SyrivanAccountApi
import com.syrivan.app.data.repository.AccountRepository
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.data.repository.AuthRepository
import com.syrivan.app.data.repository.CategoryRepository
import com.syrivan.app.data.repository.ChatRepository
import com.syrivan.app.data.repository.CreateAdRepository
import com.syrivan.app.data.repository.FavoriteRepository
import com.syrivan.app.data.repository.HomeExtrasRepository
import com.syrivan.app.data.repository.NotificationRepository
import com.syrivan.app.data.repository.SupportRepository
import com.syrivan.app.testing.StandIn
import com.syrivan.app.testing.ok
import com.syrivan.app.testing.postAd
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's own API and repository objects against the backend stand-in, one area a test. */
@RunWith(RobolectricTestRunner::class)
class BackendCallsTest {
    @Before
    fun startStandIn() {
        StandIn.startFor(javaClass.name)
    }

    /**
     * The cast throws ClassCastException when the result is not an Error, failing the test at that
     * point.
     */
    private fun error(result: RemoteResult<*>): RemoteResult.Error = result as RemoteResult.Error

    @Test
    fun logInByCodeOnboardingAndPasswordAccounts() {
        // The non-null assertion fails the test when no devCode comes back.
        val code = AuthRepository.requestOtp("09120000101").ok().devCode!!
        // Picks a code that differs from the real one: "000000", or "111111" if "000000" happens
        // to be the real code.
        assertTrue(error(AuthRepository.verifyOtp("09120000101", "000000".takeIf { it != code } ?: "111111")).message.isNotBlank())
        val auth = AuthRepository.verifyOtp("09120000101", code).ok()
        assertTrue(auth.onboardingRequired)
        // first throws if no province carries that name.
        val province = AuthRepository.getProvinces().ok().first { it.name == "فارس" }
        val city = AuthRepository.getCities(province.id).ok().first()
        val user = AuthRepository.completeOnboarding(auth.token, "رضا", province.id, city.id, true, true).ok()
        assertEquals(city.id, user.cityId)
        assertTrue(AuthRepository.me(auth.token).ok().onboardingCompleted)

        // On the password path, a registered user logs in with the same password and gets the same
        // id, while a wrong password gives an Error.
        val registered = AuthRepository.register("نگار", "09120000102", "secret1").ok()
        assertEquals(registered.user.id, AuthRepository.login("09120000102", "secret1").ok().user.id)
        assertTrue(AuthRepository.login("09120000102", "wrong-password") is RemoteResult.Error)
    }

    @Test
    fun feedShowsApprovedAdsFilteredAndPaged() {
        val (token, _) = StandIn.login("09120000111")
        // Six characters of a random UUID go into every title, so searches match only this test's
        // ads.
        val tag = UUID.randomUUID().toString().take(6)
        val pending = postAd(token, "گوشی $tag در انتظار", approve = false)
        postAd(token, "گوشی $tag تهران")
        postAd(token, "گوشی $tag شیراز", cityId = "301", city = "شیراز")

        val all = AdsRepository.getSmartFeed(search = tag).ok()
        assertEquals(2, all.total)
        assertFalse(all.items.any { it.id == pending.id })
        // cityIds takes several cities at once; only the ad in city 301 matches.
        assertEquals(listOf("گوشی $tag شیراز"), AdsRepository.getSmartFeed(search = tag, cityIds = listOf("301", "302")).ok().items.map { it.title })
        assertEquals(1, AdsRepository.getSmartFeed(search = tag, cityId = "101").ok().total)
        assertEquals(0, AdsRepository.getSmartFeed(search = tag, categoryId = "cars").ok().total)
        // The test expects the "digital" category to count both phone ads, while "cars" counts
        // none.
        assertEquals(2, AdsRepository.getSmartFeed(search = tag, categoryId = "digital").ok().total)
        // With limit 1 and two matches, page one reports hasMore and page two does not, and the
        // two pages hold different ads.
        val first = AdsRepository.getSmartFeed(search = tag, limit = 1).ok()
        val second = AdsRepository.getSmartFeed(search = tag, page = 2, limit = 1).ok()
        assertTrue(first.hasMore)
        assertFalse(second.hasMore)
        assertNotEquals(first.items.single().id, second.items.single().id)
        assertTrue(AdsRepository.getAds().ok().any { it.title == "گوشی $tag تهران" })
    }

    @Test
    fun onlyTheOwnerUpdatesResubmitsAndDeletes() {
        val (owner, _) = StandIn.login("09120000121")
        val (other, _) = StandIn.login("09120000122")
        val ad = postAd(owner, "لپ‌تاپ قدیمی", approve = false)
        // The ad is rejected with a reason first, so resubmitRejectedAd has a rejected ad to act
        // on.
        StandIn.admin("POST", "/admin/ads/${ad.id}/status", JSONObject().put("status", "REJECTED").put("rejectionReason", "عکس ندارد"))

        // Another user's update, and later delete, must fail; only the owner's calls succeed.
        assertTrue(AdsRepository.updateAd(ad.id, "دزدی", "", null, null, null, categoryId = null, token = other) is RemoteResult.Error)
        assertEquals("لپ‌تاپ نو", AdsRepository.updateAd(ad.id, "لپ‌تاپ نو", "توضیح", "2000", "تهران", null, categoryId = "mobile", token = owner).ok().title)
        assertEquals("PENDING_REVIEW", AdsRepository.resubmitRejectedAd(ad.id, owner).ok().status)
        assertTrue(AdsRepository.deleteAd(ad.id, other) is RemoteResult.Error)
        AdsRepository.deleteAd(ad.id, owner).ok()
        assertTrue(AdsRepository.getMyAds(owner).ok().none { it.id == ad.id })
    }

    @Test
    fun favouritesAreAddedAndRemoved() {
        val (token, _) = StandIn.login("09120000131")
        val ad = postAd(token, "گوشی محبوب")
        FavoriteRepository.add(ad.id, token).ok()
        assertTrue(ad.id in FavoriteRepository.getFavoriteIds(token).ok())
        FavoriteRepository.remove(ad.id, token).ok()
        assertFalse(ad.id in FavoriteRepository.getFavoriteIds(token).ok())
    }

    @Test
    fun chatBetweenTwoUsersWithNotificationsReadOneAndAll() {
        val (seller, _) = StandIn.login("09120000141")
        val (buyer, _) = StandIn.login("09120000142")
        val ad = postAd(seller, "گوشی برای گفتگو")
        val conversation = ChatRepository.startConversation(ad.id, buyer).ok()
        ChatRepository.sendMessage(conversation.id, text = "سلام، هنوز هست؟", token = buyer).ok()
        // The upload returns a URL. The message list read afterwards must still hold just the one
        // text message.
        val url = ChatRepository.uploadChatImage(conversation.id, byteArrayOf(1, 2, 3), "a.png", "image/png", buyer).ok()
        assertTrue(url.startsWith("http"))

        assertEquals(1, ChatRepository.getUnreadCounts(seller).ok()[conversation.id])
        assertEquals(conversation.id, ChatRepository.getConversations(seller).ok().single().id)
        assertEquals("سلام، هنوز هست؟", ChatRepository.getMessages(conversation.id, seller).ok().single().text)

        val center = NotificationRepository.getNotifications(seller).ok()
        // Two unread notifications are expected at this point. Marking one read leaves 1, and
        // marking all read leaves 0.
        assertEquals(2, center.unreadCount)
        NotificationRepository.markRead(center.notifications.first().id, seller).ok()
        assertEquals(1, NotificationRepository.getNotifications(seller).ok().unreadCount)
        NotificationRepository.markAllRead(seller).ok()
        assertEquals(0, NotificationRepository.getNotifications(seller).ok().unreadCount)

        // After the seller blocks, the buyer's send fails and the buyer's status shows
        // blockedByOther.
        ChatRepository.manageConversation(conversation.id, "BLOCK", seller).ok()
        assertTrue(ChatRepository.sendMessage(conversation.id, text = "؟", token = buyer) is RemoteResult.Error)
        assertTrue(ChatRepository.getConversationStatus(conversation.id, buyer).ok().blockedByOther)
    }

    @Test
    fun walletCheckoutIsChargedOnceAndRefusedWithoutMoney() {
        val (token, _) = StandIn.login("09120000151")
        val ad = postAd(token, "گوشی فوری")
        val key = UUID.randomUUID().toString()
        // The empty wallet refuses the purchase. The same idempotency key is then reused after the
        // top-up.
        assertTrue(AccountRepository.purchaseAdPromotion(token, "URGENT", "urgent-3", ad.id, "WALLET", key) is RemoteResult.Error)

        StandIn.admin("POST", "/admin/users/09120000151/wallet", JSONObject().put("amount", 100000))
        val paid = AccountRepository.purchaseAdPromotion(token, "URGENT", "urgent-3", ad.id, "WALLET", key).ok()
        assertTrue(paid.completed)
        // Repeating the call with the same key returns an equal result, and the balance shows a
        // single charge: 100000 - 30000 = 70000.
        assertEquals(paid, AccountRepository.purchaseAdPromotion(token, "URGENT", "urgent-3", ad.id, "WALLET", key).ok())
        val finance = AccountRepository.getFinance(token).ok()
        assertEquals(100000 - 30000, finance.walletBalance)
        assertTrue(AdsRepository.getSmartFeed(search = "گوشی فوری").ok().items.single().isUrgent)

        // The direct top-up and every gateway call leave payments incomplete, so the balance read
        // afterwards equals the one read before them.
        assertTrue(AccountRepository.topUpWallet(token, 50000) is RemoteResult.Error)
        assertFalse(AccountRepository.gatewayCheckout(token, "WALLET_TOPUP", amount = 50000).ok().completed)
        assertFalse(SyrivanAccountApi.createWalletTopUp(token, 50000, UUID.randomUUID().toString()).ok().completed)
        assertFalse(SyrivanAccountApi.createGatewayPayment(token, "VIP", "vip-30").ok().completed)
        assertFalse(AccountRepository.buyVipGateway(token, "vip-30", UUID.randomUUID().toString()).ok().completed)
        assertEquals(finance.walletBalance, AccountRepository.getFinance(token).ok().walletBalance)
        assertTrue(AccountRepository.buyVip(token, "vip-90") is RemoteResult.Error)
    }

    @Test
    fun quotaCapacityIsBoughtFromTheWallet() {
        val (token, _) = StandIn.login("09120000161")
        StandIn.admin("POST", "/admin/users/09120000161/wallet", JSONObject().put("amount", 200000))
        val before = HomeExtrasRepository.getQuotaSummary(token).ok().categories.first { it.categoryId == "laptop" }
        // One pack is bought from the wallet; its chargedAmount must be positive and the laptop
        // limit must grow.
        val bought = HomeExtrasRepository.purchaseQuotaPack("laptop", UUID.randomUUID().toString(), token).ok()
        assertTrue(bought.chargedAmount > 0)
        assertTrue(bought.limit > before.limit)
        // Through the gateway, with no payment service here, capacity stays unpaid.
        assertFalse(HomeExtrasRepository.checkoutQuota(mapOf("laptop" to 1), UUID.randomUUID().toString(), 0, token).ok().completed)
        // Only the wallet pack was charged, so the balance is 200000 minus chargedAmount.
        assertEquals(200000 - bought.chargedAmount, HomeExtrasRepository.getQuotaSummary(token).ok().walletBalance)
    }

    @Test
    fun accountIsDeletedOnlyWithItsCode() {
        val (token, _) = StandIn.login("09120000171")
        val code = AccountRepository.requestDeleteOtp(token).ok().devCode!!
        // A wrong code is chosen as "123456", or "654321" if "123456" is the real code.
        assertTrue(AccountRepository.verifyDeleteOtp(token, if (code == "123456") "654321" else "123456") is RemoteResult.Error)
        val deleteToken = AccountRepository.verifyDeleteOtp(token, code).ok()
        AccountRepository.deleteAccount(token, deleteToken).ok()
        // After deletion, the admin lookup of the number no longer succeeds, and me() refuses the
        // old token.
        assertFalse(StandIn.admin("GET", "/admin/users/09120000171").optBoolean("success"))
        assertTrue(AuthRepository.me(token) is RemoteResult.Error)
    }

    @Test
    fun supportTicketIsCreatedAnsweredAndClosed() {
        val (token, _) = StandIn.login("09120000181")
        val ticket = SupportRepository.createTicket("مشکل پرداخت", "PAYMENT", "پرداخت انجام نشد", token).ok()
        SupportRepository.sendReply(ticket.id, "شماره پیگیری ۱۲۳", token).ok()
        // The ticket's first message is the body given at creation, and the reply follows it.
        assertEquals(listOf("پرداخت انجام نشد", "شماره پیگیری ۱۲۳"), SupportRepository.getTicket(ticket.id, token).ok().second.map { it.body })
        assertEquals("CLOSED", SupportRepository.closeTicket(ticket.id, token).ok().status)
        // The closed status also shows in the ticket list, which holds only this ticket.
        assertEquals("CLOSED", SupportRepository.getTickets(token).ok().single().status)
    }

    @Test
    fun publicCallsWithNoScreen() {
        assertTrue(CategoryRepository.getCategories().ok().any { it.name.isNotBlank() })
        // Searching by a city-name prefix returns exactly one city.
        assertEquals(listOf("کاشان"), CreateAdRepository.searchCities("کاش").ok().map { it.name })
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // RecentAdHistory tracks views per user and ad id; a pair not yet recorded reads false.
        assertFalse(RecentAdHistory.hasViewed(context, "u-recent", "ad-1"))
        RecentAdHistory.record(context, "u-recent", "ad-1")
        assertTrue(RecentAdHistory.hasViewed(context, "u-recent", "ad-1"))

        // UTF-8 bytes decoded as ISO-8859-1 give garbled text, and faString is expected to return
        // the original word.
        val mojibake = String("تهران".toByteArray(Charsets.UTF_8), Charsets.ISO_8859_1)
        assertEquals("تهران", JSONObject().put("city", mojibake).faString("city"))
        // Reading index 3 of an empty array gives an empty string.
        assertEquals("", JSONArray().faString(3))
        // The name "??" falls back to the display name for id "mobile", and a padded name is
        // trimmed.
        assertEquals("موبایل و تبلت", syrivanCategoryDisplayName("??", "mobile"))
        assertEquals("خودرو", syrivanCategoryDisplayName(" خودرو ", "cars"))
    }
}
