/*
 * Fetches activities, filtered by sportTermId when given, pairs each with a resolved location
 * name, and publishes the outcome through uiState. Loading runs once at construction and again on
 * each load call, which first resets the state to Loading.
 */
package com.pritazo.app.ui.screens.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritazo.app.data.repository.PritazoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ActivityListViewModel(
    private val repository: PritazoRepository,
    private val sportTermId: Int?
) : ViewModel() {

    private val _uiState = MutableStateFlow<ActivityListUiState>(ActivityListUiState.Loading)
    val uiState: StateFlow<ActivityListUiState> = _uiState.asStateFlow()

    init {
        load(forceRefresh = false)
    }

    fun load(forceRefresh: Boolean = false) {
        _uiState.value = ActivityListUiState.Loading
        viewModelScope.launch {
            try {
                val dtos = repository.getAktivnosti(sportTermId = sportTermId)
                // Location names are resolved one activity at a time, in list order, before any
                // result is shown.
                val items = dtos.map { dto ->
                    ActivityListItem(
                        aktivnost = dto,
                        locationName = repository.resolveLocationName(dto)
                    )
                }
                _uiState.value = ActivityListUiState.Success(items)
            } catch (e: Exception) {
                // A failure in fetching or in any name lookup replaces the whole list with an
                // error, and a null message falls back to the fixed text.
                _uiState.value = ActivityListUiState.Error(
                    e.message ?: "Greška pri učitavanju aktivnosti."
                )
            }
        }
    }
}
