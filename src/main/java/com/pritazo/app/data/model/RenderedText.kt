package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

/** Objet contenant un champ { rendered: string }. */
@Serializable
data class RenderedText(val rendered: String = "")
