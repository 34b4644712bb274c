package com.pritazo.app

import com.pritazo.stubs.StandInCredentialManager
import com.pritazo.stubs.StandInSite
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.rules.ExternalResource

/**
 * Starts the stand-in site once per JVM and points the app at it (before the activity starts);
 * each test gets the seed data again and no Google account.
 */
class SiteRule : ExternalResource() {
    override fun before() {
        site.reset()
        StandInCredentialManager.account = null
    }

    companion object {
        val site: StandInSite by lazy {
            StandInSite().start().also { System.setProperty("pritazo.site", it.url) }
        }
    }
}

/** Waits until a node with [text] shows, while the app talks to the stand-in site. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
