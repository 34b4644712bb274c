/*
 * Screen states for activity detail: loading, an error with a message, or the loaded activity
 * data.
 */
package com.pritazo.app.ui.screens.detail

sealed interface ActivityDetailUiState {
    data object Loading : ActivityDetailUiState
    data class Error(val message: String) : ActivityDetailUiState
    data class Success(val data: ActivityDetailData) : ActivityDetailUiState
}
