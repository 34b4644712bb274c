/*
 * Sign-in screen states: idle, loading, success carrying the display name, or an error message.
 */
package com.pritazo.app.ui.screens.signin

sealed interface SignInUiState {
    data object Idle : SignInUiState
    data object Loading : SignInUiState
    data class Success(val displayName: String) : SignInUiState
    data class Error(val message: String) : SignInUiState
}
