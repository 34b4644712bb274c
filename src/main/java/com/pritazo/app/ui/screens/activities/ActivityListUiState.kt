/*
 * Exactly one screen state at a time: loading, an error message, or loaded items.
 */
package com.pritazo.app.ui.screens.activities

sealed interface ActivityListUiState {
    data object Loading : ActivityListUiState
    data class Error(val message: String) : ActivityListUiState
    data class Success(val items: List<ActivityListItem>) : ActivityListUiState
}
