/*
 * Models a Google sign-in reply decoded with kotlinx.serialization; every field defaults to null,
 * so missing JSON keys still decode.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class GoogleAuthResponseDto(
    val success: Boolean? = null,
    val user_id: Int? = null,
    val username: String? = null,
    val display_name: String? = null,
    val email: String? = null,
    val avatar_url: String? = null,
    val app_password: String? = null,
    val code: String? = null,
    val message: String? = null,
) {
    /**
     * Only success=true with a null code counts as success; a missing success is an error.
     */
    val isError: Boolean get() = code != null || success != true
}
