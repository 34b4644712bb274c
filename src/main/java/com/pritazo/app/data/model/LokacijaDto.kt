/*
 * Serializable location record pairing scalar fields with nested RenderedText and LokacijaMeta
 * objects and an integer list named sport.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Absent keys fall back to these defaults when decoding.
 */
@Serializable
data class LokacijaDto(
    val id: Int = 0,
    val date: String = "",
    val link: String = "",
    val slug: String = "",
    val title: RenderedText = RenderedText(),
    val meta: LokacijaMeta = LokacijaMeta(),
    val sport: List<Int> = emptyList(),
)
