/*
 * Checks that SessionManager keeps a saved token and user, hands out the welcome mode once, and
 * forgets the session on clear.
 */
package com.syrivan.app.core.session

import androidx.test.core.app.ApplicationProvider
import com.syrivan.app.data.model.AuthUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    @Test
    fun savedSessionIsReadBackAndClearedOnLogout() {
        // initialize gets the application context before any save or read in this test.
        SessionManager.initialize(ApplicationProvider.getApplicationContext())
        SessionManager.save("token-1", AuthUser(id = "u1", phone = "09120000000", name = "سارا", role = "USER", onboardingCompleted = true))
        SessionManager.setWelcomeMode("NEW")

        assertTrue(SessionManager.isLoggedIn())
        assertEquals("سارا", SessionManager.currentUser()?.name)
        assertEquals("NEW", SessionManager.consumeWelcomeMode())
        // A second consume returns null, so the welcome mode is handed out only once.
        assertNull(SessionManager.consumeWelcomeMode())

        SessionManager.clear()
        assertFalse(SessionManager.isLoggedIn())
        assertNull(SessionManager.currentUser())
    }
}
