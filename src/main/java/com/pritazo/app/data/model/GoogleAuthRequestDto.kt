/*
 * Serializable request body holding a single Google ID token string.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

/**
 * The property name id_token is used unchanged as the serialized key.
 */
@Serializable
data class GoogleAuthRequestDto(
    val id_token: String
)
