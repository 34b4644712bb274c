/*
 * Loads the category tree from the repository into a state flow and tracks which group nodes are
 * expanded. Construction starts a load, and each load first publishes Loading, then Success with
 * the tree or Error with the exception's message or a fallback text. A successful load replaces
 * the expanded set with the ids of every returned node whose isGroup is true, so earlier toggles
 * are discarded. A failed load leaves the set as it was.
 */
package com.pritazo.app.ui.screens.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritazo.app.data.repository.PritazoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CategoryListViewModel(
    private val repository: PritazoRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow<CategoryListUiState>(CategoryListUiState.Loading)
    val uiState: StateFlow<CategoryListUiState> = _uiState.asStateFlow()

    private val _expandedGroupIds = MutableStateFlow<Set<Int>>(emptySet())
    val expandedGroupIds: StateFlow<Set<Int>> = _expandedGroupIds.asStateFlow()

    init {
        load()
    }

    fun load(forceRefresh: Boolean = false) {
        _uiState.value = CategoryListUiState.Loading
        viewModelScope.launch {
            try {
                val tree = repository.getCategoryTree(forceRefresh)
                _uiState.value = CategoryListUiState.Success(tree)
                // All groups start expanded after a load
                _expandedGroupIds.value = tree.filter { it.isGroup }.map { it.term.id }.toSet()
            } catch (e: Exception) {
                _uiState.value = CategoryListUiState.Error(
                    e.message ?: "Greška pri učitavanju kategorija.",
                )
            }
        }
    }

    /**
     * Flips one id in a new set, so collectors see a changed value: from {1, 3}, toggling 3 gives
     * {1} and toggling 5 gives {1, 3, 5}.
     */
    fun toggleGroup(groupId: Int) {
        _expandedGroupIds.value = if (groupId in _expandedGroupIds.value) {
            _expandedGroupIds.value - groupId
        } else {
            _expandedGroupIds.value + groupId
        }
    }
}
