/*
 * Tests the sign-in screen in three cases: continuing without an account, a successful Google
 * sign-in through the credential-manager shadow, and a failure when no account is set. A
 * successful sign-in must greet the user, store the username and application password from the
 * site, then reach the categories.
 */
package com.pritazo.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pritazo.app.data.auth.StoredCredentials
import com.pritazo.stubs.StandInCredentialManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule(order = 0)
    val site = SiteRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensAtSignIn_andContinuingWithoutSigningInShowsTheSiteCategories() {
        rule.onNodeWithText("Nastavi bez prijave").performClick()
        rule.waitForText("Sportovi")
        rule.onNodeWithText("Ostalo").assertIsDisplayed()
    }

    @Test
    fun signingInGreetsTheUser_storesTheCredentials_andContinuesToCategories() {
        StandInCredentialManager.account = StandInCredentialManager.Account("g-1", "ana@example.com", "Ana Anić")
        rule.onNodeWithText("Prijavi se preko Google-a").performClick()
        rule.waitForText("Zdravo, Ana Anić!")
        rule.waitForText("Sportovi")
        val stored = (rule.activity.application as PritazoApplication).authPreferences.load()
        // The username comes from the site, which derives it from the local part of the email.
        assertEquals("ana", stored?.username)
        // The password differs on each sign-in, so the test checks only that it is not blank.
        assertEquals(true, stored?.appPassword?.isNotBlank())
    }

    @Test
    fun withNoAccount_theErrorShowsUnderTheButton_andTheButtonsStay() {
        // No account is set here, because SiteRule clears it, so the credential request fails.
        rule.onNodeWithText("Prijavi se preko Google-a").performClick()
        rule.waitForText("Google prijava nije uspela", substring = true)
        rule.onNodeWithText("Prijavi se preko Google-a").assertIsDisplayed()
        rule.onNodeWithText("Nastavi bez prijave").assertIsDisplayed()
    }
}
