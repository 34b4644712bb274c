/*
 * Shared Compose pieces for screens: a centered spinner, an error message with a retry button that
 * calls onRetry, and a clickable card for one aktivnost whose location name the caller supplies.
 */
package com.pritazo.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.pritazo.app.data.model.AktivnostDto

/**
 * A top-level val, so every ErrorState reuses the same content lambda.
 */
private val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text("Pokušaj ponovo")
}

@Composable
fun LoadingState(modifier: Modifier = Modifier) {
    // fillMaxSize is chained after the caller's modifier, so the spinner is centered in all the
    // space the parent allows.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}

@Composable
fun ErrorState(message: String, modifier: Modifier = Modifier, onRetry: () -> Unit) {
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(text = message, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        Button(onClick = onRetry, modifier = Modifier.padding(top = 16.dp), content = retryButtonContent)
    }
}

/**
 * One activity in a list: title, date and time, location and players needed.
 */
@Composable
fun ActivityCard(
    aktivnost: AktivnostDto,
    locationName: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(onClick = onClick, modifier = modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(text = aktivnost.title.rendered, style = MaterialTheme.typography.titleMedium)
            Text(
                text = aktivnost.meta.datumVreme.replace('T', ' '),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The name arrives resolved because lookups such as resolveLocationName are suspend
            // calls that cannot run here.
            Text(text = locationName, style = MaterialTheme.typography.bodyMedium)
            Text(
                text = "Potrebno igrača: ${aktivnost.meta.brojPotrebnihInt}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
