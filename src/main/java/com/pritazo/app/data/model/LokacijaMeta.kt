/*
 * Decodes a location record from JSON whose keys carry a _lokacija_ prefix; every field has a
 * default, so absent keys decode to empty text or null.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class LokacijaMeta(
    @SerialName("_lokacija_adresa") val adresa: String = "",
    @SerialName("_lokacija_lat") val lat: JsonElement? = null,
    @SerialName("_lokacija_lng") val lng: JsonElement? = null,
    @SerialName("_lokacija_google_maps_url") val googleMapsUrl: String = "",
    @SerialName("_lokacija_kontakt") val kontakt: String = "",
    @SerialName("_lokacija_ocena") val ocena: JsonElement? = null,
) {
    val latDouble: Double? get() = lat.asDoubleOrNull()
    val lngDouble: Double? get() = lng.asDoubleOrNull()
    /**
     * A value of 0 or below, such as "0", becomes null, so only positive values count.
     */
    val ocenaDouble: Double? get() = ocena.asDoubleOrNull()?.takeIf { it > 0 }
}
