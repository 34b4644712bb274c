/*
 * Screen states for the category list: loading, an error with a message, or the loaded category
 * nodes.
 */
package com.pritazo.app.ui.screens.categories

import com.pritazo.app.data.model.CategoryNode

sealed interface CategoryListUiState {
    data object Loading : CategoryListUiState
    data class Error(val message: String) : CategoryListUiState
    data class Success(val categories: List<CategoryNode>) : CategoryListUiState
}
