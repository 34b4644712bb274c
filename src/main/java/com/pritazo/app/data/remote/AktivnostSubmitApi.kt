/*
 * Submits a new activity to the WordPress admin-post endpoint in two steps. First, fetchNonce
 * downloads the public add-activity form and pulls the hidden nonce out of its HTML through
 * extractNonce. Then submitAktivnost posts that nonce with the activity fields as a URL-encoded
 * form. The class stores no nonce, so callers must pass the fetched value themselves. Both calls
 * run blocking OkHttp requests on Dispatchers.IO.
 */
package com.pritazo.app.data.remote

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Slanje nove aktivnosti na `wp-admin/admin-post.php` (akcija `pritazo_submit_aktivnost`).
 * Zahteva nonce sa forme za dodavanje aktivnosti. Uspeh = HTTP 3xx (preusmeravanje).
 */
class AktivnostSubmitApi(
    private val client: OkHttpClient = NetworkModule.formHttpClient,
) {
    /**
     * Outcome returned to callers, where message is user-facing text for both success and failure.
     */
    data class SubmitResult(val success: Boolean, val message: String)

    private val formPageUrl = "${NetworkModule.siteUrl}dodaj-aktivnost/"
    private val submitUrl = "${NetworkModule.siteUrl}wp-admin/admin-post.php"

    /**
     * Preuzima svež nonce sa javne forme za dodavanje aktivnosti.
     */
    suspend fun fetchNonce(): String = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(formPageUrl)
            .get()
            .build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("Ne mogu da učitam formu (HTTP ${response.code}).")
            }
            // A missing body becomes an empty string, so extractNonce returns null and the
            // IOException below is thrown.
            val html = response.body?.string().orEmpty()
            extractNonce(html) ?: throw IOException(
                "Nije pronađen sigurnosni token (nonce) na strani za dodavanje aktivnosti.",
            )
        }
    }

    /**
     * Vadi vrednost `value` iz `<input type="hidden" name="pritazo_submit_nonce" ...>`.
     */
    internal fun extractNonce(html: String): String? {
        // Only the first occurrence of the field name is used, and only the next 300 characters
        // are searched, so a value attribute written before the name attribute is not seen.
        val anchor = html.indexOf("pritazo_submit_nonce")
        if (anchor == -1) return null
        // Mali isečak od imena polja nadalje: value= se traži u njemu.
        val window = html.substring(anchor, minOf(html.length, anchor + 300))
        val valueRegex = Regex("""value=["']([^"']+)["']""")
        val match = valueRegex.find(window) ?: return null
        // The capture stops at either quote kind, so value="abc123" yields abc123, while a blank
        // value yields null.
        return match.groupValues[1].takeIf { it.isNotBlank() }
    }

    /**
     * Network exceptions from execute propagate to the caller instead of becoming a failed
     * SubmitResult.
     */
    suspend fun submitAktivnost(
        nonce: String,
        naziv: String,
        sportTermId: Int,
        gradTermId: Int,
        datumVreme: String,
        lokacijaId: Int,
        lokacijaTekst: String,
        brojPotrebnih: Int,
        kontakt: String,
    ): SubmitResult = withContext(Dispatchers.IO) {
        val form = FormBody.Builder()
            .add("action", "pritazo_submit_aktivnost")
            .add("pritazo_submit_nonce", nonce)
            .add("pritazo_naziv", naziv)
            .add("pritazo_sport", sportTermId.toString())
            .add("pritazo_grad", gradTermId.toString())
            .add("pritazo_datum_vreme", datumVreme)
            .add("pritazo_lokacija_id", lokacijaId.toString())
            .add("pritazo_lokacija_tekst", lokacijaTekst)
            .add("pritazo_broj_potrebnih", brojPotrebnih.toString())
            .add("pritazo_kontakt", kontakt)
            .add("pritazo_website", "")
            .build()

        val request = Request.Builder()
            .url(submitUrl)
            .post(form)
            .build()

        // For example, 302 gives success, while 200 or 403 gives failure with the code in the
        // message; a 3xx is only visible here if the client does not follow redirects itself.
        client.newCall(request).execute().use { response ->
            when (response.code) {
                // Uspeh: preusmeravanje (3xx).
                in 300..399 -> SubmitResult(true, "Poslato na pregled, hvala!")
                else -> SubmitResult(
                    false,
                    "Slanje nije uspelo (HTTP ${response.code}). Pokušajte ponovo.",
                )
            }
        }
    }
}
