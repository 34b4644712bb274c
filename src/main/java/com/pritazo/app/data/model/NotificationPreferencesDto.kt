/*
 * Serializable list of category ids, plus an optional error code and message.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPreferencesDto(
    val category_ids: List<Int> = emptyList(),
    val code: String? = null,
    val message: String? = null,
) {
    /**
     * Only a non-null code marks an error; the message is not checked.
     */
    val isError: Boolean get() = code != null
}
