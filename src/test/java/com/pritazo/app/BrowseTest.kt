/*
 * Checks browsing through the UI against the local site's seed data. It covers category order and
 * collapsing, per-category activity lists, the all-activities list, and the detail screen's maps
 * intent. Before each test, openCategories continues without sign-in and waits for the categories
 * screen.
 */
package com.pritazo.app

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule(order = 0)
    val site = SiteRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun openCategories() {
        rule.onNodeWithText("Nastavi bez prijave").performClick()
        rule.waitForText("Sportovi")
    }

    /**
     * Gives the vertical position of a node within the root, used to compare the on-screen order
     * of labels.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Scrolls the single scrollable container until a node with the text is composed, since items
     * off screen may not exist yet.
     */
    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    @Test
    fun categoriesShowInTheRepositoryOrder_andAGroupCollapses() {
        val tops = listOf("Sportovi", "Košarka", "Tenis", "Fudbal", "Druženja").map(::top)
        // The tops equal their own sorted list only if each label sits below the previous one, so
        // the screen keeps this order.
        assertEquals(tops.sorted(), tops)
        rule.onNodeWithText("Sportovi").performClick()
        // Clicking the group header hides its children, while a root category without children
        // stays visible.
        rule.onNodeWithText("Košarka").assertDoesNotExist()
        rule.onNodeWithText("Ostalo").assertExists()
    }

    @Test
    fun aCategoryListsOnlyItsActivities_withTheirLocationNames() {
        scrollTo("Društvene igre")
        rule.onNodeWithText("Društvene igre").performClick()
        rule.waitForText("Kafa i društvene igre")
        rule.onNode(hasText("Kafa i društvene igre") and hasText("Kafić Centar, Knez Mihailova 5, Beograd")).assertExists()
        rule.onNodeWithText("Društvene igre").assertExists()
        // An activity from another category must be absent, which shows the list is filtered.
        rule.onNodeWithText("Basket 3 na 3").assertDoesNotExist()
    }

    @Test
    fun allActivitiesListsEveryOne() {
        rule.onNodeWithText("Aktivnosti").performClick()
        rule.waitForText("Kafa i društvene igre")
        listOf("Mali fudbal utorkom", "Basket 3 na 3", "Dubl tenis", "Šetnja Fruškom gorom").forEach {
            scrollTo(it)
            rule.onNodeWithText(it).assertExists()
        }
    }

    @Test
    fun theDetailShowsTheLinkedLocation_andTheMapsButtonOpensIt() {
        rule.onNodeWithText("Aktivnosti").performClick()
        rule.waitForText("Mali fudbal utorkom")
        scrollTo("Basket 3 na 3")
        rule.onNodeWithText("Basket 3 na 3").performClick()
        rule.waitForText("Bulevar kralja Aleksandra 300, Beograd")
        rule.onNodeWithText("Sportski centar Vožd").assertExists()
        rule.onNodeWithText("Otvori u Google Maps").performScrollTo().performClick()
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The started intent must be a VIEW of a maps search built from the linked location.
        assertEquals("https://www.google.com/maps/search/?api=1&query=44.7925,20.4978", intent.dataString)
    }
}
