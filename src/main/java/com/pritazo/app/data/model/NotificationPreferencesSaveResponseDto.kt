package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

/**
 * Reference raw response:
 * { "success": true, "category_ids": [1, 2, 3] }
 * or on error: { "code": "...", "message": "..." }
 */
@Serializable
data class NotificationPreferencesSaveResponseDto(
    val success: Boolean? = null,
    val category_ids: List<Int> = emptyList(),
    val code: String? = null,
    val message: String? = null,
) {
    /**
     * A missing or false success counts as an error, even when code is absent.
     */
    val isError: Boolean get() = code != null || success != true
}
