/*
 * Serializable term record; every field has a default, so keys missing from the input decode to
 * zero or empty.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GradTermDto(
    val id: Int = 0,
    val name: String = "",
    val slug: String = "",
    val count: Int = 0,
)
