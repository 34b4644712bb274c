/*
 * Drives Google sign-in. A received ID token sets Loading at once, then is exchanged through the
 * repository in viewModelScope. On success the returned username and application password are
 * saved before the state turns to Success. A failure from the server or from the credential flow
 * ends as Error. The screen observes only the read-only uiState.
 */
package com.pritazo.app.ui.screens.signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritazo.app.data.auth.AuthPreferences
import com.pritazo.app.data.auth.StoredCredentials
import com.pritazo.app.data.repository.PritazoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SignInViewModel(
    private val repository: PritazoRepository,
    private val authPreferences: AuthPreferences,
) : ViewModel() {

    private val _uiState = MutableStateFlow<SignInUiState>(SignInUiState.Idle)
    val uiState: StateFlow<SignInUiState> = _uiState.asStateFlow()

    fun onGoogleIdTokenReceived(token: String) {
        _uiState.value = SignInUiState.Loading
        viewModelScope.launch {
            when (val outcome = repository.signInWithGoogle(token)) {
                is PritazoRepository.AuthOutcome.Success -> {
                    val response = outcome.response
                    val username = response.username.orEmpty()
                    authPreferences.save(StoredCredentials(username, response.app_password.orEmpty()))
                    // Without a display name the greeting falls back to the username, which is
                    // itself empty when the response has none.
                    _uiState.value = SignInUiState.Success(response.display_name ?: username)
                }
                is PritazoRepository.AuthOutcome.Failure -> {
                    _uiState.value = SignInUiState.Error(outcome.message)
                }
            }
        }
    }

    fun onCredentialFlowFailed(message: String) {
        _uiState.value = SignInUiState.Error(message)
    }
}
