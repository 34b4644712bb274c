/*
 * Holds activity metadata decoded with kotlinx.serialization from underscore-prefixed keys; every
 * field has a default, so absent keys decode to empty strings or null.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class AktivnostMeta(
    @SerialName("_aktivnost_datum_vreme") val datumVreme: String = "",
    @SerialName("_aktivnost_lokacija") val lokacijaText: String = "",
    @SerialName("_aktivnost_lokacija_id") val lokacijaId: JsonElement? = null,
    @SerialName("_aktivnost_broj_potrebnih") val brojPotrebnih: JsonElement? = null,
    @SerialName("_aktivnost_kontakt") val kontakt: String = "",
    @SerialName("_aktivnost_prijavljeni") val prijavljeni: String = "", // newline-separated entries
    @SerialName("_aktivnost_status") val status: String = ""
) {
    /**
     * The field is kept as a JsonElement so any JSON value decodes, and conversion runs again on
     * each read.
     */
    val lokacijaIdInt: Int get() = lokacijaId.asIntOrZero()
    val brojPotrebnihInt: Int get() = brojPotrebnih.asIntOrZero()

    /**
     * Blank lines drop out after trimming, so "a\n\n b " gives [a, b].
     */
    fun getPrijavljeniList(): List<String> =
        prijavljeni.split("\n").map { it.trim() }.filter { it.isNotEmpty() }

    /**
     * Matches after trimming and ignores case, so " Popunjeno " counts.
     */
    val isPopunjeno: Boolean get() = status.trim().equals("popunjeno", ignoreCase = true)
}
