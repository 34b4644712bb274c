/*
 * Drives the notification-preferences screen. It loads the category tree and the user's saved
 * category ids, lets the user toggle ids locally, and saves the selection back through the
 * repository. All screen state lives in one StateFlow of NotificationPrefsUiState. One-shot
 * feedback goes through a separate nullable message flow, which the UI clears with
 * consumeSnackbarMessage. Toggling and saving act only while the state is Ready. Missing
 * credentials or an Unauthorized reply move the screen to SignedOut.
 */
package com.pritazo.app.ui.screens.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritazo.app.data.auth.AuthPreferences
import com.pritazo.app.data.repository.PritazoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NotificationPreferencesViewModel(
    private val repository: PritazoRepository,
    private val authPreferences: AuthPreferences,
) : ViewModel() {

    private val _uiState = MutableStateFlow<NotificationPrefsUiState>(NotificationPrefsUiState.Loading)
    val uiState: StateFlow<NotificationPrefsUiState> = _uiState.asStateFlow()

    private val _snackbarMessage = MutableStateFlow<String?>(null)
    val snackbarMessage: StateFlow<String?> = _snackbarMessage.asStateFlow()

    init {
        load()
    }

    /**
     * Runs on creation and can be called again to retry. Credentials are checked first, so a
     * signed-out user reaches SignedOut without any repository call.
     */
    fun load() {
        val credentials = authPreferences.load()
        if (credentials == null) {
            _uiState.value = NotificationPrefsUiState.SignedOut
            return
        }

        _uiState.value = NotificationPrefsUiState.Loading
        viewModelScope.launch {
            // If the category fetch throws, the load ends with Error and preferences are never
            // requested. A fixed fallback text is used when the exception has no message.
            val categories = try {
                repository.getCategoryTree()
            } catch (exception: Exception) {
                _uiState.value = NotificationPrefsUiState.Error(
                    exception.message ?: "Greška pri učitavanju kategorija."
                )
                return@launch
            }

            // Preferences are fetched only after categories succeed, so Ready always carries both.
            when (val prefs = repository.getNotificationPreferences(credentials)) {
                is PritazoRepository.NotificationPrefsOutcome.Success -> {
                    _uiState.value = NotificationPrefsUiState.Ready(
                        categories = categories,
                        selectedIds = prefs.categoryIds.toSet(),
                    )
                }
                is PritazoRepository.NotificationPrefsOutcome.Unauthorized -> {
                    _uiState.value = NotificationPrefsUiState.SignedOut
                }
                is PritazoRepository.NotificationPrefsOutcome.Failure -> {
                    _uiState.value = NotificationPrefsUiState.Error(prefs.message)
                }
            }
        }
    }

    fun toggleCategory(id: Int) {
        val current = _uiState.value as? NotificationPrefsUiState.Ready ?: return
        // Flips membership. With {2, 5}, toggling 5 gives {2} and toggling 7 gives {2, 5, 7}.
        // Nothing is sent until save.
        val newSet = if (id in current.selectedIds) current.selectedIds - id else current.selectedIds + id
        _uiState.value = current.copy(selectedIds = newSet)
    }

    fun save() {
        val current = _uiState.value as? NotificationPrefsUiState.Ready ?: return
        // Credentials are read again here rather than kept from load, so a sign-out since then
        // ends in SignedOut.
        val credentials = authPreferences.load() ?: run {
            _uiState.value = NotificationPrefsUiState.SignedOut
            return
        }

        // saving = true lets the UI show the save in progress. Each outcome below copies from this
        // captured current, not from the flow's latest value.
        _uiState.value = current.copy(saving = true)
        viewModelScope.launch {
            when (val result = repository.saveNotificationPreferences(credentials, current.selectedIds.toList())) {
                is PritazoRepository.NotificationPrefsOutcome.Success -> {
                    // The id list returned by the repository replaces the local selection.
                    _uiState.value = current.copy(
                        selectedIds = result.categoryIds.toSet(),
                        saving = false,
                    )
                    _snackbarMessage.value = "Sačuvano!"
                }
                is PritazoRepository.NotificationPrefsOutcome.Unauthorized -> {
                    _uiState.value = NotificationPrefsUiState.SignedOut
                }
                is PritazoRepository.NotificationPrefsOutcome.Failure -> {
                    // The local selection is kept after a failure so the user can save again. The
                    // failure message goes to the snackbar.
                    _uiState.value = current.copy(saving = false)
                    _snackbarMessage.value = result.message
                }
            }
        }
    }

    fun consumeSnackbarMessage() {
        _snackbarMessage.value = null
    }
}
