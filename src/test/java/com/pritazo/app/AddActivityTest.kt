/*
 * Exercises adding an activity under Robolectric against the local site that SiteRule resets
 * before each test. Two tests drive the Compose form from the categories screen. One calls
 * AddActivityViewModel's validation directly on the app's repository. One builds the view model on
 * a proxied ApiService in which only category loading fails.
 */
package com.pritazo.app

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.pritazo.app.data.model.GradTermDto
import com.pritazo.app.data.model.SportTermDto
import com.pritazo.app.data.remote.ApiService
import com.pritazo.app.data.remote.NetworkModule
import com.pritazo.app.data.repository.PritazoRepository
import com.pritazo.app.ui.screens.addactivity.AddActivityViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.IOException
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AddActivityTest {
    /**
     * Order 0 runs the site reset and the account clearing before the activity rule launches
     * MainActivity, so the app starts on fresh data.
     */
    @get:Rule(order = 0)
    val site = SiteRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    private fun openForm() {
        rule.onNodeWithText("Nastavi bez prijave").performClick()
        rule.onNodeWithText("Dodaj").performClick()
        // The form loads its choices asynchronously. Waiting up to ten seconds until no node
        // contains 'Učitavanje' keeps later clicks off a half-loaded form.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Učitavanje", substring = true)).fetchSemanticsNodes().isEmpty() }
    }

    private fun click(text: String) = rule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun aFilledFormIsSent_andTheNewActivityShowsInAllActivitiesWithItsLocation() {
        openForm()
        rule.onNodeWithText("Naziv").performTextInput("Basket subotom")
        click("Kategorija")
        rule.onNodeWithText("Košarka").performClick()
        rule.waitForText("Izaberi lokaciju")
        click("Izaberi lokaciju")
        rule.onNodeWithText("Sportski centar Vožd").performClick()
        click("Izaberi datum i vreme")
        rule.onNodeWithText("U redu").performClick()
        rule.onNodeWithText("U redu").performClick()
        rule.onNodeWithText("Kontakt").performScrollTo().performTextInput("060 123")
        click("Pošalji")
        rule.waitForText("Sportovi")

        rule.onNodeWithText("Aktivnosti").performClick()
        rule.waitForText("Basket subotom")
        // Both texts must sit in one node of the merged tree, so the location name shows in the
        // same list item as the new title.
        rule.onNode(hasText("Basket subotom") and hasText("Sportski centar Vožd")).assertExists()
    }

    @Test
    fun anEmptyNazivShowsItsMessage_andSendsNothing() {
        openForm()
        click("Pošalji")
        rule.waitForText("Unesi naziv aktivnosti.")
        val repository = (rule.activity.application as PritazoApplication).repository
        // Still having five activities after the rejected send means nothing was posted to the
        // site.
        assertEquals(5, runBlocking { repository.getAktivnosti() }.size)
    }

    @Test
    fun validation_asksForTheTypedLocationInFreeTextMode_andForDigitsOfPlayersNeeded() {
        val viewModel = AddActivityViewModel((rule.activity.application as PritazoApplication).repository)
        viewModel.onNazivChange("Basket")
        viewModel.onCategorySelected(SportTermDto(id = 4, name = "Košarka"))
        viewModel.onCitySelected(GradTermDto(id = 19, name = "Beograd"))
        viewModel.onDateTimeSelected(0L)
        // With no lokacija picked, the message asks the user to choose one or type one. Switching
        // to free text narrows it to typing one.
        assertEquals("Izaberi lokaciju ili je unesi ručno.", viewModel.validationError())
        viewModel.onUseFreeTextLokacija(true)
        assertEquals("Unesi lokaciju.", viewModel.validationError())
        viewModel.onLokacijaTekstChange("Teren")
        viewModel.onBrojPotrebnihChange("")
        viewModel.onBrojPotrebnihChange("3a")
        // Neither an empty value nor '3a' satisfies the players-needed check.
        assertEquals("Unesi broj potrebnih igrača.", viewModel.validationError())
        viewModel.onBrojPotrebnihChange("3")
        viewModel.onKontaktChange("060 1")
        assertEquals(null, viewModel.validationError())
    }

    @Test
    fun categoriesThatFailToLoad_areFlaggedAsAnError() {
        val api = NetworkModule.apiService
        // Every call except getSportTerms is forwarded to the real service, so cities still load
        // and only categories fail.
        val noCategories = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, method, args ->
            if (method.name == "getSportTerms") throw IOException("offline") else method.invoke(api, *args)
        } as ApiService
        val viewModel = AddActivityViewModel(PritazoRepository(api = noCategories))
        // Idling the main looper inside the wait lets the view model's queued main-thread work
        // run. The wait ends once both loading flags clear, whatever the outcome.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); viewModel.formState.value.let { !it.categoriesLoading && !it.citiesLoading } }
        assertTrue(viewModel.formState.value.hasError)
    }
}
