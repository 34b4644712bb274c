/*
 * Wraps ApiService and AktivnostSubmitApi in suspend functions and caches sport terms, grad terms
 * and the lokacija catalogue in memory for the life of the instance. Each cache has its own Mutex,
 * so concurrent first calls do one fetch, and later calls return the stored data until
 * forceRefresh is passed. Category trees and location names are built on these caches. Auth,
 * submission and notification calls run on Dispatchers.IO and turn HTTP errors and exceptions into
 * sealed outcomes or a result object.
 */
package com.pritazo.app.data.repository

import com.pritazo.app.data.auth.StoredCredentials
import com.pritazo.app.data.model.AktivnostDto
import com.pritazo.app.data.model.CategoryNode
import com.pritazo.app.data.model.GoogleAuthRequestDto
import com.pritazo.app.data.model.GoogleAuthResponseDto
import com.pritazo.app.data.model.GradTermDto
import com.pritazo.app.data.model.LokacijaDto
import com.pritazo.app.data.model.NotificationPreferencesDto
import com.pritazo.app.data.model.NotificationPreferencesRequestDto
import com.pritazo.app.data.model.NotificationPreferencesSaveResponseDto
import com.pritazo.app.data.model.SportTermDto
import com.pritazo.app.data.remote.AktivnostSubmitApi
import com.pritazo.app.data.remote.ApiService
import com.pritazo.app.data.remote.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import retrofit2.Response

/**
 * These slugs set ordering: the sportovi and druzenja roots come first in the category tree, and
 * beograd comes first among grad terms.
 */
private const val SLUG_SPORTOVI = "sportovi"
private const val SLUG_DRUZENJA = "druzenja"
private const val SLUG_BEOGRAD = "beograd"

/**
 * Single point of access to the Pritazo data sources, with in-memory caching
 * of taxonomy terms and lokacije.
 */
class PritazoRepository(
    private val api: ApiService = NetworkModule.apiService,
    private val submitApi: AktivnostSubmitApi = AktivnostSubmitApi(),
) {

    /**
     * Null means not loaded yet; an empty list from the server is cached as is and not fetched
     * again.
     */
    private var sportTermsCache: List<SportTermDto>? = null
    private val sportTermsMutex = Mutex()

    /**
     * The early return inside withLock still releases the lock; if the fetch throws, the cache is
     * left unchanged and the exception propagates.
     */
    suspend fun getSportTerms(forceRefresh: Boolean = false): List<SportTermDto> = sportTermsMutex.withLock {
        if (!forceRefresh) sportTermsCache?.let { return it }
        val terms = api.getSportTerms()
        sportTermsCache = terms
        terms
    }

    /**
     * Builds a two-level tree from the flat list: roots have parent 0, and children are terms
     * whose parent equals a root id, so deeper terms appear in no node.
     */
    suspend fun getCategoryTree(forceRefresh: Boolean = false): List<CategoryNode> {
        val all = getSportTerms(forceRefresh)
        val roots = all.filter { it.parent == 0 }
        val sportovi = roots.firstOrNull { it.slug == SLUG_SPORTOVI }
        val druzenja = roots.firstOrNull { it.slug == SLUG_DRUZENJA }
        val others = roots.filter { it.slug != SLUG_SPORTOVI && it.slug != SLUG_DRUZENJA }
            .sortedBy { it.name.lowercase() }

        // Example: roots Tenis, druzenja, Fudbal, sportovi come out as sportovi, druzenja, Fudbal,
        // Tenis; if sportovi or druzenja is missing, listOfNotNull drops it.
        val ordered = listOfNotNull(sportovi, druzenja) + others

        // Children are ordered by id, not by name as the remaining roots are.
        return ordered.map { root ->
            CategoryNode(term = root, children = all.filter { it.parent == root.id }.sortedBy { it.id })
        }
    }

    private var gradTermsCache: List<GradTermDto>? = null
    private val gradTermsMutex = Mutex()

    /**
     * The cached list is already ordered, so the Beograd-first sort runs once per fetch.
     */
    suspend fun getGradTerms(forceRefresh: Boolean = false): List<GradTermDto> = gradTermsMutex.withLock {
        if (!forceRefresh) gradTermsCache?.let { return it }
        val all = api.getGradTerms()
        val beograd = all.firstOrNull { it.slug == SLUG_BEOGRAD }
        val rest = all.filter { it.slug != SLUG_BEOGRAD }.sortedBy { it.name.lowercase() }
        val ordered = listOfNotNull(beograd) + rest
        gradTermsCache = ordered
        ordered
    }

    private var lokacijaCache: Map<Int, LokacijaDto>? = null
    private val lokacijaCacheMutex = Mutex()

    /**
     * Loads every lokacija page by page and keys them by id; if an id repeats across pages,
     * associateBy keeps the last one.
     */
    suspend fun ensureLokacijeCache(forceRefresh: Boolean = false): Map<Int, LokacijaDto> = lokacijaCacheMutex.withLock {
        if (!forceRefresh) lokacijaCache?.let { return it }

        val all = mutableListOf<LokacijaDto>()
        var page = 1
        while (true) {
            val response: Response<List<LokacijaDto>> = api.getLokacije(100, page)
            // An error response has no body, so it counts as an empty page and ends the loop
            // without an exception.
            val body = response.body().orEmpty()
            all.addAll(body)
            // If the X-WP-TotalPages header is missing or not a number, the loop assumes one page.
            val total = response.headers()["X-WP-TotalPages"]?.toIntOrNull() ?: 1
            // Stops on an empty page, on the last reported page, or after page 10, so at most 1000
            // lokacije are held; with a total of 3 it fetches pages 1 to 3.
            if (body.isEmpty() || page >= total || page >= 10) break
            page++
        }
        val map = all.associateBy { it.id }
        lokacijaCache = map
        map
    }

    /**
     * Ids of zero or less mean no location; an id missing from the catalogue gets one direct
     * request, and a failure there yields null.
     */
    suspend fun getLokacijaById(id: Int): LokacijaDto? {
        if (id <= 0) return null
        ensureLokacijeCache()[id]?.let { return it }
        // Not in the cached catalogue: fetch the single lokacija directly.
        return runCatching { api.getLokacija(id) }.getOrNull()
    }

    /**
     * Pages the same way as ensureLokacijeCache but filters by sport term and caches nothing, so
     * every call goes to the network; results are sorted by title, ignoring case.
     */
    suspend fun getLokacijeForSport(sportTermId: Int): List<LokacijaDto> {
        if (sportTermId <= 0) return emptyList()
        val all = mutableListOf<LokacijaDto>()
        var page = 1
        while (true) {
            val response: Response<List<LokacijaDto>> = api.getLokacije(
                100,
                page,
                sportTermId.toString(),
            )
            val body = response.body().orEmpty()
            all.addAll(body)
            val total = response.headers()["X-WP-TotalPages"]?.toIntOrNull() ?: 1
            if (body.isEmpty() || page >= total || page >= 10) break
            page++
        }
        return all.sortedBy { it.title.rendered.lowercase() }
    }

    /**
     * Fetches only the first page with the ApiService defaults, newest 100 by date; an error
     * response yields an empty list.
     */
    suspend fun getAktivnosti(sportTermId: Int? = null): List<AktivnostDto> {
        val response = api.getAktivnosti(
            sport = sportTermId?.toString(),
        )
        return response.body().orEmpty()
    }

    /**
     * Unlike the list calls, this throws on HTTP errors because ApiService returns the bare DTO.
     */
    suspend fun getAktivnost(id: Int): AktivnostDto = api.getAktivnost(id)

    /**
     * Resolves the location name for an aktivnost detail view:
     *   1. Look up the lokacija id in the (cached) lokacija catalogue
     *   2. Otherwise fall back to the inline location text
     *   3. Otherwise return "Lokacija nije navedena"
     */
    suspend fun resolveLocationName(aktivnost: AktivnostDto): String {
        // If the id is zero or less, or the lokacija found has a blank title, the inline text is
        // used.
        val id = aktivnost.meta.lokacijaIdInt
        if (id > 0) {
            val lokacija = getLokacijaById(id)
            if (lokacija != null && lokacija.title.rendered.isNotBlank()) {
                return lokacija.title.rendered
            }
        }
        return aktivnost.meta.lokacijaText.ifBlank { "Lokacija nije navedena" }
    }

    sealed interface AuthOutcome {
        data class Success(val response: GoogleAuthResponseDto) : AuthOutcome
        data class Failure(val message: String) : AuthOutcome
    }

    suspend fun signInWithGoogle(idToken: String): AuthOutcome = withContext(Dispatchers.IO) {
        try {
            val response = api.googleAuth(GoogleAuthRequestDto(id_token = idToken))
            val body = response.body()
            // A 2xx reply whose body has isError set still counts as a failure.
            if (response.isSuccessful && body != null && !body.isError) {
                AuthOutcome.Success(body)
            } else {
                // Message order: the message in the error body decoded as GoogleAuthResponseDto,
                // then the success body's message, then generic text with the status code, e.g.
                // HTTP 500.
                AuthOutcome.Failure(
                    response.errorBody()
                        ?.string()
                        ?.let { raw ->
                            runCatching { NetworkModule.json.decodeFromString<GoogleAuthResponseDto>(raw) }.getOrNull()
                        }
                        ?.message
                        ?: body?.message
                        ?: "Prijava nije uspela (HTTP ${response.code()}).",
                )
            }
        } catch (e: Exception) {
            // Exceptions become a Failure carrying their message, or a generic network error text.
            AuthOutcome.Failure(e.message ?: "Greška u mrežnoj vezi.")
        }
    }

    suspend fun submitAktivnost(
        naziv: String,
        sportTermId: Int,
        gradTermId: Int,
        datumVremeIso: String,
        lokacijaId: Int,
        lokacijaTekst: String,
        brojPotrebnih: Int,
        kontakt: String,
    ): AktivnostSubmitApi.SubmitResult = withContext(Dispatchers.IO) {
        try {
            // A new nonce is fetched before every submission; an exception in either step becomes
            // an unsuccessful SubmitResult with the exception's message.
            val nonce = submitApi.fetchNonce()
            submitApi.submitAktivnost(
                nonce = nonce,
                naziv = naziv,
                sportTermId = sportTermId,
                gradTermId = gradTermId,
                datumVreme = datumVremeIso,
                lokacijaId = lokacijaId,
                lokacijaTekst = lokacijaTekst,
                brojPotrebnih = brojPotrebnih,
                kontakt = kontakt,
            )
        } catch (e: Exception) {
            AktivnostSubmitApi.SubmitResult(false, e.message ?: "Greška u mrežnoj vezi.")
        }
    }

    // ───────────────── Notification preferences (Basic Auth) ─────────────────

    sealed interface NotificationPrefsOutcome {
        data class Success(val categoryIds: List<Int>) : NotificationPrefsOutcome
        data object Unauthorized : NotificationPrefsOutcome
        data class Failure(val message: String) : NotificationPrefsOutcome
    }

    /**
     * Builds an HTTP Basic header from the stored username and app password: Basic followed by the
     * base64 of username:password.
     */
    private fun basicAuthHeader(credentials: StoredCredentials): String =
        Credentials.basic(credentials.username, credentials.appPassword)

    suspend fun getNotificationPreferences(credentials: StoredCredentials): NotificationPrefsOutcome =
        withContext(Dispatchers.IO) {
            try {
                val response = api.getNotificationPreferences(basicAuthHeader(credentials))
                val dto = response.body()
                when {
                    // 401 is checked first, so rejected credentials map to Unauthorized whatever
                    // the body holds.
                    response.code() == 401 -> NotificationPrefsOutcome.Unauthorized
                    response.isSuccessful && dto != null && !dto.isError ->
                        NotificationPrefsOutcome.Success(dto.category_ids)
                    else -> {
                        // The error body is decoded with the same DTO to reuse its message field;
                        // a body that fails to decode is ignored.
                        val errorDto = response.errorBody()?.string()?.let { raw ->
                            runCatching { NetworkModule.json.decodeFromString<NotificationPreferencesDto>(raw) }.getOrNull()
                        }
                        NotificationPrefsOutcome.Failure(
                            errorDto?.message
                                ?: dto?.message
                                ?: "Greška pri učitavanju podešavanja (HTTP ${response.code()}).",
                        )
                    }
                }
            } catch (e: Exception) {
                NotificationPrefsOutcome.Failure(e.message ?: "Greška u mrežnoj vezi.")
            }
        }

    suspend fun saveNotificationPreferences(
        credentials: StoredCredentials,
        categoryIds: List<Int>,
    ): NotificationPrefsOutcome = withContext(Dispatchers.IO) {
        try {
            // Sends the whole list of ids; Success carries the ids from the server's reply.
            val response = api.saveNotificationPreferences(
                authorization = basicAuthHeader(credentials),
                body = NotificationPreferencesRequestDto(category_ids = categoryIds),
            )
            val dto = response.body()
            when {
                // Same mapping as getNotificationPreferences, except error bodies decode as
                // NotificationPreferencesSaveResponseDto.
                response.code() == 401 -> NotificationPrefsOutcome.Unauthorized
                response.isSuccessful && dto != null && !dto.isError ->
                    NotificationPrefsOutcome.Success(dto.category_ids)
                else -> {
                    val errorDto = response.errorBody()?.string()?.let { raw ->
                        runCatching {
                            NetworkModule.json.decodeFromString<NotificationPreferencesSaveResponseDto>(raw)
                        }.getOrNull()
                    }
                    NotificationPrefsOutcome.Failure(
                        errorDto?.message
                            ?: dto?.message
                            ?: "Čuvanje nije uspelo (HTTP ${response.code()}).",
                    )
                }
            }
        } catch (e: Exception) {
            NotificationPrefsOutcome.Failure(e.message ?: "Greška u mrežnoj vezi.")
        }
    }
}
