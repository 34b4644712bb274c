package com.pritazo.app.ui.screens.categories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pritazo.app.ui.components.ErrorState
import com.pritazo.app.ui.components.LoadingState
import com.pritazo.app.ui.navigation.Screen
import com.pritazo.app.ui.rememberPritazoViewModel

/**
 * Category tree: a group's header toggles its children; a child, or a root without children,
 * opens the list of its activities.
 */
@Composable
fun CategoriesScreen(innerPadding: PaddingValues, navController: NavHostController) {
    val viewModel = rememberPritazoViewModel { repository, _ -> CategoryListViewModel(repository) }
    val uiState by viewModel.uiState.collectAsState()
    val expandedGroupIds by viewModel.expandedGroupIds.collectAsState()

    val openCategory: (Int, String) -> Unit = { id, name ->
        navController.navigate(Screen.ActivityList.buildRoute(id, name))
    }

    when (val state = uiState) {
        is CategoryListUiState.Loading -> LoadingState(Modifier.padding(innerPadding))
        is CategoryListUiState.Error -> ErrorState(
            message = state.message,
            modifier = Modifier.padding(innerPadding),
            onRetry = { viewModel.load(forceRefresh = true) }
        )
        is CategoryListUiState.Success -> {
            LazyColumn(contentPadding = innerPadding) {
                state.categories.forEach { node ->
                    val root = node.term
                    if (node.isGroup) {
                        val expanded = root.id in expandedGroupIds
                        item(key = root.id) {
                            ListItem(
                                headlineContent = { Text(root.name, fontWeight = FontWeight.Bold) },
                                trailingContent = {
                                    Icon(
                                        imageVector = if (expanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                                        contentDescription = if (expanded) "Skupi" else "Proširi"
                                    )
                                },
                                modifier = Modifier.clickable { viewModel.toggleGroup(root.id) }
                            )
                        }
                        if (expanded) {
                            items(node.children, key = { it.id }) { child ->
                                ListItem(
                                    headlineContent = { Text(child.name) },
                                    modifier = Modifier
                                        .clickable { openCategory(child.id, child.name) }
                                        .padding(start = 16.dp)
                                )
                            }
                        }
                    } else {
                        item(key = root.id) {
                            ListItem(
                                headlineContent = {
                                    Text(root.name, style = MaterialTheme.typography.bodyLarge)
                                },
                                modifier = Modifier.clickable { openCategory(root.id, root.name) }
                            )
                        }
                    }
                }
            }
        }
    }
}
