/*
 * Lists the four states of the notification-preferences screen. Only Ready holds data: the
 * category tree, the selected category ids and whether a save is running.
 */
package com.pritazo.app.ui.screens.notifications

import com.pritazo.app.data.model.CategoryNode

sealed interface NotificationPrefsUiState {
    data object Loading : NotificationPrefsUiState
    data object SignedOut : NotificationPrefsUiState
    data class Error(val message: String) : NotificationPrefsUiState
    data class Ready(
        val categories: List<CategoryNode>,
        val selectedIds: Set<Int>,
        val saving: Boolean = false,
    ) : NotificationPrefsUiState
}
