/*
 * Tests the notifications screen in three cases: signed out, after a successful save, and after
 * the site stops accepting the stored credentials. Signing in goes through the credential-manager
 * shadow, which returns the account a test sets. The saved preferences are then read back from the
 * site through the repository.
 */
package com.pritazo.app

import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.pritazo.app.data.repository.PritazoRepository.NotificationPrefsOutcome
import com.pritazo.stubs.StandInCredentialManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @get:Rule(order = 0)
    val site = SiteRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedOut_theScreenSaysSigningInIsNeeded() {
        rule.onNodeWithText("Nastavi bez prijave").performClick()
        rule.onNodeWithText("Obaveštenja").performClick()
        rule.waitForText("Prijavi se da bi izabrao obaveštenja.")
    }

    private fun signInAndOpenNotifications() {
        // An account must be set before the click; otherwise the shadow reports no credential and
        // sign-in fails.
        StandInCredentialManager.account = StandInCredentialManager.Account("g-2", "marko@example.com", "Marko")
        rule.onNodeWithText("Prijavi se preko Google-a").performClick()
        rule.waitForText("Sportovi")
        rule.onNodeWithText("Obaveštenja").performClick()
        rule.waitForText("Sačuvaj")
    }

    @Test
    fun signedIn_tickedCategoriesAreSavedOnTheSite_andShowTickedAgain() {
        signInAndOpenNotifications()
        rule.onNodeWithText("Košarka").performScrollTo().performClick()
        rule.onNodeWithText("Ostalo").performScrollTo().performClick()
        rule.onNodeWithText("Sačuvaj").performClick()
        rule.waitForText("Sačuvano!")

        val app = rule.activity.application as PritazoApplication
        val saved = runBlocking { app.repository.getNotificationPreferences(app.authPreferences.load()!!) }
        // Reading through the repository with the stored credentials checks what the site holds,
        // not just the screen state.
        assertEquals(NotificationPrefsOutcome.Success(listOf(4, 12)), saved)

        // Leaving and reopening the screen forces the ticks to be loaded again from the site.
        rule.onNodeWithText("Kategorije").performClick()
        rule.onNodeWithText("Obaveštenja").performClick()
        rule.waitForText("Sačuvaj")
        rule.onNodeWithText("Košarka").assertIsOn()
        rule.onNodeWithText("Tenis").assertIsOff()
    }

    @Test
    fun a401FromSavingOrLoadingGivesSignedOut() {
        signInAndOpenNotifications()
        // The site forgets the user, so the stored application password no longer matches.
        SiteRule.site.reset()
        // The save and then a later load both get 401, and each must return the screen to the
        // signed-out message.
        rule.onNodeWithText("Sačuvaj").performClick()
        rule.waitForText("Prijavi se da bi izabrao obaveštenja.")
        rule.onNodeWithText("Kategorije").performClick()
        rule.onNodeWithText("Obaveštenja").performClick()
        rule.waitForText("Prijavi se da bi izabrao obaveštenja.")
    }
}
