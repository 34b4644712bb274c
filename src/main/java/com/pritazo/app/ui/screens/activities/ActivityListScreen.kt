/*
 * Shows the activities for an optional sport term, using an ActivityListViewModel that the screen
 * creates for that term. The view model's UI state is collected as Compose state and shown as a
 * loading indicator, an error with retry, an empty-list message or a lazy list of cards. Tapping a
 * card passes the activity id back to the caller.
 */
package com.pritazo.app.ui.screens.activities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pritazo.app.PritazoApplication
import com.pritazo.app.ui.components.ActivityCard
import com.pritazo.app.ui.components.ErrorState
import com.pritazo.app.ui.components.LoadingState

@Composable
fun ActivityListScreen(
    sportTermId: Int?,
    onActivityClick: (aktivnostId: Int) -> Unit,
    contentPadding: PaddingValues
) {
    val context = LocalContext.current
    // This cast throws unless the manifest's application class is PritazoApplication.
    val app = context.applicationContext as PritazoApplication
    // The key includes sportTermId so each term gets its own view model instance. Without it,
    // changing terms would reuse the first instance, because the factory only runs when no view
    // model exists for the key. A null term gives the key "activity_list_null".
    val viewModel: ActivityListViewModel = viewModel(
        key = "activity_list_$sportTermId",
        factory = viewModelFactory { initializer { ActivityListViewModel(app.repository, sportTermId) } }
    )

    // Each new value emitted by uiState triggers recomposition, and the when below picks which
    // content to draw.
    val uiState by viewModel.uiState.collectAsState()

    when (val state = uiState) {
        is ActivityListUiState.Loading -> LoadingState(Modifier.padding(contentPadding))
        is ActivityListUiState.Error -> ErrorState(
            message = state.message,
            modifier = Modifier.padding(contentPadding),
            onRetry = { viewModel.load(forceRefresh = true) }
        )
        is ActivityListUiState.Success -> {
            if (state.items.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize().padding(contentPadding), contentAlignment = Alignment.Center) {
                    // This is the fixed user-facing message for a Success state with no items,
                    // centred within the caller's content padding.
                    Text("Trenutno nema aktivnosti u ovoj kategoriji.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            } else {
                LazyColumn(contentPadding = contentPadding) {
                    // Keying by activity id keeps each item's Compose state tied to its activity
                    // across updates. Duplicate ids in items make LazyColumn throw.
                    items(state.items, key = { it.aktivnost.id }) { listItem ->
                        ActivityCard(
                            aktivnost = listItem.aktivnost,
                            locationName = listItem.locationName,
                            onClick = { onActivityClick(listItem.aktivnost.id) },
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp)
                        )
                    }
                }
            }
        }
    }
}
