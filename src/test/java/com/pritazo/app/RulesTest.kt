/*
 * Checks repository and model rules as plain JUnit tests against the local site that SiteRule
 * resets. The cases are category tree order, paging of the lokacije catalogue, location-name
 * fallbacks, lenient meta decoding, the 401 sign-in mapping, nonce extraction and what counts as a
 * successful form post. Where the site cannot produce a case, LokacijePages replaces ApiService
 * and serves fixed one-item pages. unused() makes every call it does not override throw.
 */
package com.pritazo.app

import com.pritazo.app.data.model.AktivnostDto
import com.pritazo.app.data.model.AktivnostMeta
import com.pritazo.app.data.model.LokacijaDto
import com.pritazo.app.data.model.LokacijaMeta
import com.pritazo.app.data.model.RenderedText
import com.pritazo.app.data.remote.AktivnostSubmitApi
import com.pritazo.app.data.remote.ApiService
import com.pritazo.app.data.remote.NetworkModule
import com.pritazo.app.data.repository.PritazoRepository
import com.pritazo.app.data.repository.PritazoRepository.AuthOutcome
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.Headers.Companion.headersOf
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import retrofit2.Response

/**
 * The rules the jobs rest on, through the repository and the stand-in site where it can show them.
 */
class RulesTest {
    @get:Rule
    val site = SiteRule()

    /**
     * Lazy, so the repository is built inside each test, after SiteRule has run.
     */
    private val repository by lazy { PritazoRepository() }

    /** Serves lokacije pages of one item each, reporting [totalPages]; records the pages asked for. */
    private class LokacijePages(val totalPages: String?, val titles: Map<Int, String>) : ApiService by unused() {
        val pagesAsked = mutableListOf<Int>()
        override suspend fun getLokacije(perPage: Int, page: Int, sport: String?): Response<List<LokacijaDto>> {
            pagesAsked += page
            // Page n holds only the n-th entry, so the keys returned show which pages were read.
            val items = titles.entries.drop(page - 1).take(1).map { LokacijaDto(id = it.key, title = RenderedText(it.value)) }
            // When totalPages is null, listOfNotNull drops both the header name and its value, so
            // no X-WP-TotalPages header is sent.
            return Response.success(items, headersOf(*listOfNotNull(totalPages?.let { "X-WP-TotalPages" }, totalPages).toTypedArray()))
        }
        /**
         * Single lookups always fail, so a name can come only from the catalogue pages or a
         * fallback.
         */
        override suspend fun getLokacija(id: Int): LokacijaDto = throw java.io.IOException("HTTP 404")
    }

    @Test
    fun categoryTree_putsSportoviThenDruzenjaThenOtherRoots_withChildrenById() = runBlocking {
        val tree = repository.getCategoryTree()
        assertEquals(listOf("Sportovi", "Druženja", "Ostalo"), tree.map { it.term.name })
        assertEquals(listOf(4, 9, 15), tree[0].children.map { it.id })
        assertFalse(tree[2].isGroup)
    }

    @Test
    fun lokacijeCatalogue_stopsAtTheReportedTotalPages_orAfterOnePageWithoutTheHeader() = runBlocking {
        val titles = mapOf(1 to "A", 2 to "B", 3 to "C")
        val twoPages = LokacijePages("2", titles)
        assertEquals(setOf(1, 2), PritazoRepository(api = twoPages).ensureLokacijeCache().keys)
        assertEquals(listOf(1, 2), twoPages.pagesAsked)
        val noHeader = LokacijePages(null, titles)
        assertEquals(setOf(1), PritazoRepository(api = noHeader).ensureLokacijeCache().keys)
    }

    @Test
    fun resolveLocationName_fallsBackFromTheLinkedTitleToTheInlineTextToTheDefault() = runBlocking {
        val repo = PritazoRepository(api = LokacijePages("1", mapOf(5 to " ")))
        fun aktivnost(id: Int, text: String) =
            AktivnostDto(meta = AktivnostMeta(lokacijaId = JsonPrimitive(id), lokacijaText = text))
        // Id 12 resolves through the seeded site. In repo, id 5 has a blank title and id 99 is not
        // in the catalogue, so both fall back to the inline text. A blank text with id 0 gives the
        // default label.
        assertEquals("Sportski centar Vožd", repository.resolveLocationName(aktivnost(12, "Teren")))
        assertEquals("Teren", repo.resolveLocationName(aktivnost(5, "Teren")))
        assertEquals("Teren", repo.resolveLocationName(aktivnost(99, "Teren")))
        assertEquals("Lokacija nije navedena", repo.resolveLocationName(aktivnost(0, " ")))
    }

    @Test
    fun metaModels_readNumbersAsQuotedStrings_blankLines_popunjenoInAnyCase_andNoZeroRating() {
        val json = NetworkModule.json
        // The JSON has quoted numbers, a list with a blank line and padded names, a status in
        // mixed case with spaces, and an unknown key x that decoding must tolerate.
        val meta = json.decodeFromString<AktivnostMeta>(
            """{"_aktivnost_lokacija_id":"12","_aktivnost_broj_potrebnih":"3",
               "_aktivnost_prijavljeni":" Ana \n\n Marko ","_aktivnost_status":" PopunjenO ","x":1}""",
        )
        assertEquals(12, meta.lokacijaIdInt)
        assertEquals(3, meta.brojPotrebnihInt)
        assertEquals(listOf("Ana", "Marko"), meta.getPrijavljeniList())
        assertTrue(meta.isPopunjeno)
        assertEquals(4.5, json.decodeFromString<LokacijaMeta>("""{"_lokacija_ocena":"4.5"}""").ocenaDouble)
        // A zero rating decodes as no rating rather than 0.0.
        assertNull(json.decodeFromString<LokacijaMeta>("""{"_lokacija_ocena":0}""").ocenaDouble)
    }

    @Test
    fun signInWithGoogle_turnsA401ErrorBodyIntoFailureWithItsMessage() = runBlocking {
        val outcome = repository.signInWithGoogle("not-a-jwt")
        // The site rejects an unparseable token with 401, and the repository must carry the error
        // body's message through.
        assertEquals(AuthOutcome.Failure("Google token nije ispravan."), outcome)
    }

    @Test
    fun extractNonce_findsTheValue_andRejectsAMissingFieldOrABlankValue() {
        val api = AktivnostSubmitApi()
        assertEquals("ab12", api.extractNonce("""<input type="hidden" name="pritazo_submit_nonce" value="ab12" />"""))
        assertNull(api.extractNonce("""<input name="other" value="ab12">"""))
        assertNull(api.extractNonce("""<input name="pritazo_submit_nonce" value="  ">"""))
    }

    @Test
    fun submit_succeedsOnlyOnARedirect_notOnA2xx() = runBlocking {
        suspend fun submit(api: AktivnostSubmitApi) =
            api.submitAktivnost(api.fetchNonce(), "Odbojka", 4, 19, "2026-12-30T18:00", 12, "", 4, "060 1").success
        assertTrue(submit(AktivnostSubmitApi()))
        // A client that follows the redirect ends on the form page's 200.
        assertFalse(submit(AktivnostSubmitApi(OkHttpClient())))
    }
}

/**
 * Builds a proxy for interface T whose every method throws UnsupportedOperationException.
 * Delegating to it forces a class to override each method a test calls.
 */
private inline fun <reified T : Any> unused(): T =
    java.lang.reflect.Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ ->
        throw UnsupportedOperationException()
    } as T
