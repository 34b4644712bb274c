/*
 * Loads one activity, by the id given at construction, together with the location it links to, and
 * exposes the result as a state flow. Construction triggers a load. Each load publishes Loading,
 * fetches the activity, fetches the location only for a positive id, and then publishes Success
 * with both. If either fetch throws, it publishes Error with the exception's message or a fallback
 * text.
 */
package com.pritazo.app.ui.screens.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritazo.app.data.repository.PritazoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ActivityDetailViewModel(
    private val repository: PritazoRepository,
    private val activityId: Int,
) : ViewModel() {

    private val _uiState = MutableStateFlow<ActivityDetailUiState>(ActivityDetailUiState.Loading)
    val uiState: StateFlow<ActivityDetailUiState> = _uiState.asStateFlow()

    init {
        load()
    }

    fun load() {
        _uiState.value = ActivityDetailUiState.Loading
        viewModelScope.launch {
            try {
                val aktivnost = repository.getAktivnost(activityId)
                val lokacijaId = aktivnost.meta.lokacijaIdInt
                // Only fetch the linked location when the activity references one
                val linkedLokacija = if (lokacijaId > 0) {
                    repository.getLokacijaById(lokacijaId)
                } else {
                    null
                }
                _uiState.value = ActivityDetailUiState.Success(
                    ActivityDetailData(
                        aktivnost = aktivnost,
                        linkedLokacija = linkedLokacija,
                    ),
                )
            } catch (e: Exception) {
                _uiState.value = ActivityDetailUiState.Error(
                    e.message ?: "Greška pri učitavanju aktivnosti.",
                )
            }
        }
    }
}
