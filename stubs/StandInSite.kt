// Test stand-in for the project's WordPress site (the REST routes and the add-activity form the app
// uses), served on 127.0.0.1 from the in-memory data in site-seed.json.
package com.pritazo.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.Normalizer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

class StandInSite(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    private class User(val id: Int, val sub: String, val username: String, val name: String, val email: String) {
        val passwords = mutableListOf<String>()
        var categoryIds: List<Int> = emptyList()
    }

    private lateinit var sport: List<JsonObject>
    private lateinit var grad: List<JsonObject>
    private lateinit var lokacije: List<JsonObject>
    private lateinit var aktivnosti: MutableList<JsonObject>
    private val users = mutableListOf<User>()
    private val nonces = mutableSetOf<String>()
    private var nextPostId = 0
    private val random = SecureRandom()

    init {
        reset()
        server.createContext("/") { ex ->
            try {
                synchronized(this) { route(ex) }
            } catch (e: Exception) {
                runCatching { send(ex, 500, wpError("internal_error", e.toString())) }
            } finally {
                ex.close()
            }
        }
    }

    fun start(): StandInSite = apply { server.start() }

    fun stop() {
        server.stop(0)
    }

    /** Puts back the seed data and forgets users, passwords, preferences and nonces. */
    @Synchronized
    fun reset() {
        val seed = StandInSite::class.java.getResourceAsStream("/site-seed.json")!!
            .use { Json.parseToJsonElement(it.readBytes().decodeToString()).jsonObject }
        fun list(key: String) = seed.getValue(key).jsonArray.map { it.jsonObject }
        sport = list("sport")
        grad = list("grad")
        lokacije = list("lokacije")
        aktivnosti = list("aktivnosti").toMutableList()
        users.clear()
        nonces.clear()
        nextPostId = (lokacije + aktivnosti).maxOf { it.int("id") } + 1
    }

    // ───── routing ─────

    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.trimStart('/')
        val query = parseForm(ex.requestURI.rawQuery ?: "")
        val get = ex.requestMethod == "GET"
        val post = ex.requestMethod == "POST"
        val rest = path.removePrefix("wp-json/").trimEnd('/')
        val single = Regex("wp/v2/(aktivnosti|lokacije)/(\\d+)").matchEntire(rest)
        when {
            path == "dodaj-aktivnost/" && get -> formPage(ex)
            path == "wp-admin/admin-post.php" && post -> submit(ex, parseForm(body(ex)))
            !path.startsWith("wp-json/") -> send(ex, 404, wpError("not_found", "Page not found."))
            rest == "wp/v2/sport" && get -> terms(ex, query, sport, withParent = true)
            rest == "wp/v2/grad" && get -> terms(ex, query, grad, withParent = false)
            rest == "wp/v2/aktivnosti" && get -> posts(ex, query, aktivnosti, "aktivnosti")
            rest == "wp/v2/lokacije" && get -> posts(ex, query, lokacije, "lokacije")
            single != null && get -> {
                val (type, id) = single.destructured
                val found = (if (type == "aktivnosti") aktivnosti else lokacije).firstOrNull { it.int("id") == id.toInt() }
                if (found == null) send(ex, 404, wpError("rest_post_invalid_id", "Invalid post ID.", 404))
                else send(ex, 200, item(found, type))
            }
            rest == "pritazo/v1/auth/google" && post -> googleAuth(ex)
            rest == "pritazo/v1/notifications/preferences" && (get || post) -> preferences(ex, post)
            else -> send(ex, 404, wpError("rest_no_route", "No route was found matching the URL and request method.", 404))
        }
    }

    // ───── wp/v2 collections ─────

    private fun terms(ex: HttpExchange, q: Map<String, String>, all: List<JsonObject>, withParent: Boolean) {
        val tax = if (withParent) "sport" else "grad"
        fun count(id: Int) = (aktivnosti + lokacije).count { p -> p[tax]?.jsonArray?.any { it.jsonPrimitive.int == id } == true }
        // Like get_terms with hierarchical=true: an empty parent stays when a child is not empty.
        fun nonEmpty(id: Int): Boolean = count(id) > 0 || all.any { it.int("parent") == id && nonEmpty(it.int("id")) }
        val hideEmpty = q["hide_empty"] == "true" || q["hide_empty"] == "1"
        // Terms here are always sorted by lowercased name, and any order or orderby query is
        // ignored. The WordPress REST terms endpoint accepts both and sorts by name ascending only
        // by default.
        val items = all.filter { !hideEmpty || nonEmpty(it.int("id")) }
            .sortedBy { it.str("name").lowercase() }
            .map { t ->
                buildJsonObject {
                    // Each term carries only id, name, slug, count and, for sport, parent.
                    // WordPress also returns fields such as description, link and taxonomy.
                    put("id", t.int("id")); put("name", t.str("name")); put("slug", t.str("slug"))
                    if (withParent) put("parent", t.int("parent"))
                    put("count", count(t.int("id")))
                }
            }
        page(ex, q, items)
    }

    private fun posts(ex: HttpExchange, q: Map<String, String>, all: List<JsonObject>, type: String) {
        val sportIds = q["sport"]?.split(',')?.mapNotNull { it.trim().toIntOrNull() }
        // Only the sport, order, page and per_page queries are read, so orderby or search have no
        // effect here. WordPress honours them, with date order being only the default.
        val items = all
            .filter { p -> sportIds == null || p.getValue("sport").jsonArray.any { it.jsonPrimitive.int in sportIds } }
            .sortedWith(compareBy<JsonObject>({ it.str("date") }, { it.int("id") }))
            .let { if (q["order"] == "asc") it else it.reversed() }
            .map { item(it, type) }
        page(ex, q, items)
    }

    private fun page(ex: HttpExchange, q: Map<String, String>, items: List<JsonObject>) {
        val perPage = q["per_page"]?.toIntOrNull() ?: 10
        val page = q["page"]?.toIntOrNull() ?: 1
        if (perPage !in 1..100 || page < 1) {
            return send(ex, 400, wpError("rest_invalid_param", "Invalid parameter(s): per_page, page", 400))
        }
        val totalPages = (items.size + perPage - 1) / perPage
        if (page > maxOf(totalPages, 1)) {
            return send(ex, 400, wpError("rest_post_invalid_page_number",
                "The page number requested is larger than the number of pages available.", 400))
        }
        ex.responseHeaders.add("X-WP-Total", items.size.toString())
        ex.responseHeaders.add("X-WP-TotalPages", totalPages.toString())
        send(ex, 200, JsonArray(items.drop((page - 1) * perPage).take(perPage)))
    }

    /**
     * A post here has only these fields. WordPress also returns fields such as status, type and
     * modified.
     */
    private fun item(p: JsonObject, type: String) = buildJsonObject {
        put("id", p.int("id"))
        put("date", p.str("date"))
        put("link", "$url$type/${p.str("slug")}/")
        put("slug", p.str("slug"))
        put("title", buildJsonObject { put("rendered", p.str("title")) })
        put("meta", p.getValue("meta"))
        put("sport", p.getValue("sport"))
    }

    // ───── pritazo/v1 ─────

    private fun googleAuth(ex: HttpExchange) {
        val claims = runCatching {
            val token = Json.parseToJsonElement(body(ex)).jsonObject.str("id_token")
            val payload = token.split('.').also { require(it.size == 3) }[1]
            Json.parseToJsonElement(Base64.getUrlDecoder().decode(payload).decodeToString()).jsonObject
        }.getOrNull()
        val sub = claims?.get("sub")?.jsonPrimitive?.content
        val email = claims?.get("email")?.jsonPrimitive?.content
        if (sub.isNullOrBlank() || email.isNullOrBlank()) {
            return send(ex, 401, wpError("pritazo_invalid_token", "Google token nije ispravan.", 401))
        }
        val user = users.firstOrNull { it.sub == sub } ?: run {
            val base = email.substringBefore('@').lowercase().replace(Regex("[^a-z0-9._-]"), "").ifEmpty { "korisnik" }
            var username = base
            var n = 2
            while (users.any { it.username == username }) username = base + n++
            val name = claims?.get("name")?.jsonPrimitive?.content?.ifBlank { null } ?: username
            User(users.size + 2, sub, username, name, email).also { users += it }
        }
        // A WordPress application password: 24 letters and digits, shown in groups of four.
        val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        val password = (1..24).map { chars[random.nextInt(chars.length)] }.chunked(4).joinToString(" ") { it.joinToString("") }
        user.passwords += password.replace(" ", "")
        val md5 = MessageDigest.getInstance("MD5").digest(user.email.trim().lowercase().toByteArray())
            .joinToString("") { "%02x".format(it) }
        send(ex, 200, buildJsonObject {
            put("success", true)
            put("user_id", user.id)
            put("username", user.username)
            put("display_name", user.name)
            put("email", user.email)
            put("avatar_url", "https://secure.gravatar.com/avatar/$md5?s=96&d=mm&r=g")
            put("app_password", password)
        })
    }

    private fun preferences(ex: HttpExchange, save: Boolean) {
        val auth = ex.requestHeaders.getFirst("Authorization")
        if (auth == null || !auth.startsWith("Basic ")) {
            return send(ex, 401, wpError("rest_forbidden", "Sorry, you are not allowed to do that.", 401))
        }
        val pair = runCatching { Base64.getDecoder().decode(auth.removePrefix("Basic ").trim()).decodeToString() }.getOrDefault("")
        val user = users.firstOrNull { it.username == pair.substringBefore(':') }
        if (user == null || pair.substringAfter(':', "").replace(" ", "") !in user.passwords) {
            return send(ex, 401, wpError("incorrect_password", "The provided password is an invalid application password.", 401))
        }
        if (save) {
            val ids = runCatching {
                Json.parseToJsonElement(body(ex)).jsonObject.getValue("category_ids").jsonArray.map { it.jsonPrimitive.int }
            }.getOrNull() ?: return send(ex, 400, wpError("rest_invalid_param", "Invalid parameter(s): category_ids", 400))
            user.categoryIds = ids
        }
        send(ex, 200, buildJsonObject {
            if (save) put("success", true)
            put("category_ids", JsonArray(user.categoryIds.map { JsonPrimitive(it) }))
        })
    }

    // ───── add-activity form ─────

    private fun formPage(ex: HttpExchange) {
        val nonce = (1..10).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")
        nonces += nonce
        val html = """
            <!DOCTYPE html>
            <html lang="sr"><head><meta charset="UTF-8"><title>Dodaj aktivnost</title></head><body>
            <form method="post" action="${url}wp-admin/admin-post.php">
            <input type="hidden" name="action" value="pritazo_submit_aktivnost">
            <input type="hidden" name="pritazo_submit_nonce" value="$nonce">
            <input type="text" name="pritazo_naziv">
            <select name="pritazo_sport">${sport.joinToString("") { "<option value=\"${it.int("id")}\">${it.str("name")}</option>" }}</select>
            <select name="pritazo_grad">${grad.joinToString("") { "<option value=\"${it.int("id")}\">${it.str("name")}</option>" }}</select>
            <input type="datetime-local" name="pritazo_datum_vreme">
            <select name="pritazo_lokacija_id"><option value="0">—</option>${lokacije.joinToString("") { "<option value=\"${it.int("id")}\">${it.str("title")}</option>" }}</select>
            <input type="text" name="pritazo_lokacija_tekst">
            <input type="number" name="pritazo_broj_potrebnih" min="1">
            <input type="text" name="pritazo_kontakt">
            <input type="text" name="pritazo_website" value="" style="display:none">
            <button type="submit">Pošalji</button>
            </form></body></html>
        """.trimIndent()
        ex.responseHeaders.add("Content-Type", "text/html; charset=UTF-8")
        val bytes = html.toByteArray()
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun submit(ex: HttpExchange, f: Map<String, String>) {
        if (f["action"] != "pritazo_submit_aktivnost") return send(ex, 400, wpError("invalid_action", "Unknown action."))
        if (f["pritazo_submit_nonce"] !in nonces) return send(ex, 403, wpError("invalid_nonce", "The link you followed has expired."))
        val naziv = f["pritazo_naziv"].orEmpty().trim()
        val sportId = f["pritazo_sport"]?.toIntOrNull() ?: 0
        val datum = f["pritazo_datum_vreme"].orEmpty().trim()
        val lokacijaId = f["pritazo_lokacija_id"]?.toIntOrNull() ?: 0
        val lokacijaTekst = f["pritazo_lokacija_tekst"].orEmpty().trim()
        val broj = f["pritazo_broj_potrebnih"]?.toIntOrNull() ?: 0
        val kontakt = f["pritazo_kontakt"].orEmpty().trim()
        val gradId = f["pritazo_grad"]?.toIntOrNull() ?: 0
        if (f["pritazo_website"].orEmpty().isNotEmpty() || naziv.isEmpty() || sport.none { it.int("id") == sportId } ||
            datum.isEmpty() || broj < 1 || kontakt.isEmpty() || (lokacijaId <= 0 && lokacijaTekst.isEmpty())
        ) {
            return send(ex, 400, wpError("missing_fields", "Popunite sva obavezna polja."))
        }
        val base = slug(naziv)
        var slug = base
        var n = 2
        while (aktivnosti.any { it.str("slug") == slug }) slug = "$base-${n++}"
        aktivnosti += buildJsonObject {
            put("id", nextPostId++)
            put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")))
            put("slug", slug)
            put("title", naziv)
            put("sport", JsonArray(listOf(JsonPrimitive(sportId))))
            put("grad", JsonArray(if (gradId > 0) listOf(JsonPrimitive(gradId)) else emptyList()))
            put("meta", buildJsonObject {
                put("_aktivnost_datum_vreme", datum)
                put("_aktivnost_lokacija_id", maxOf(lokacijaId, 0))
                put("_aktivnost_lokacija", lokacijaTekst)
                put("_aktivnost_broj_potrebnih", broj)
                put("_aktivnost_kontakt", kontakt)
                put("_aktivnost_prijavljeni", "")
                put("_aktivnost_status", "")
            })
        }
        ex.responseHeaders.add("Location", "${url}dodaj-aktivnost/")
        ex.sendResponseHeaders(302, -1)
    }

    // ───── helpers ─────

    private fun JsonObject.int(key: String) = getValue(key).jsonPrimitive.int
    private fun JsonObject.str(key: String) = getValue(key).jsonPrimitive.content

    private fun slug(s: String) = Normalizer.normalize(s.lowercase().replace("đ", "dj"), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}"), "").replace(Regex("[^a-z0-9]+"), "-").trim('-').ifEmpty { "aktivnost" }

    private fun wpError(code: String, message: String, status: Int? = null) = buildJsonObject {
        put("code", code)
        put("message", message)
        if (status != null) put("data", buildJsonObject { put("status", status) })
    }

    private fun body(ex: HttpExchange) = ex.requestBody.readBytes().decodeToString()

    private fun parseForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun send(ex: HttpExchange, status: Int, json: JsonElement) {
        val bytes = json.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}
