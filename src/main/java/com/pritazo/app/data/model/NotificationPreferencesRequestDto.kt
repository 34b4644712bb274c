/*
 * Serializable body holding the category ids, which has no default and must be given.
 */
package com.pritazo.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class NotificationPreferencesRequestDto(
    val category_ids: List<Int>,
)
