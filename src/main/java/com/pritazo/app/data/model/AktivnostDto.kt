/*
 * Models one activity record with nested title and meta objects, plus a list of sport ids.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decodes input that lacks those keys
 * instead of failing.
 */
@Serializable
data class AktivnostDto(
    val id: Int = 0,
    val date: String = "",
    val link: String = "",
    val slug: String = "",
    val title: RenderedText = RenderedText(),
    val meta: AktivnostMeta = AktivnostMeta(),
    val sport: List<Int> = emptyList(),
)
