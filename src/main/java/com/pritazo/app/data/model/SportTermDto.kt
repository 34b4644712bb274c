/*
 * Holds one sport term as deserialized; missing fields fall back to zero or empty defaults.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SportTermDto(
    val id: Int = 0,
    val name: String = "",
    val slug: String = "",
    val parent: Int = 0,
    val count: Int = 0,
)
