package com.syrivan.app.testing

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.syrivan.app.core.session.SessionManager
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement

/**
 * Runs before the activity rule: starts the stand-in, points the app at it and, given a phone,
 * logs that user in so MainActivity starts with a session.
 */
class StandInRule(private val phone: String? = null, private val setUp: () -> Unit = {}) : ExternalResource() {
    lateinit var token: String
    private lateinit var testClass: String

    override fun apply(base: Statement, description: Description): Statement {
        testClass = description.className
        return super.apply(base, description)
    }

    override fun before() {
        StandIn.startFor(testClass)
        SessionManager.initialize(ApplicationProvider.getApplicationContext())
        setUp()
        phone?.let { token = StandIn.loginAndSave(it).first }
    }
}

/** Waits (real time, the app's calls are real) until a node with [text] exists. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 15_000) {
    waitUntil(timeoutMillis) {
        onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }
}

