package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

/** An object holding one field, { rendered: string }. */
@Serializable
data class RenderedText(val rendered: String = "")
