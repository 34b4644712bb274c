package com.pritazo.app.ui.screens.detail

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pritazo.app.PritazoApplication
import com.pritazo.app.ui.components.ErrorState
import com.pritazo.app.ui.components.LoadingState

/**
 * Details of one activity. The activity id is read from the back-stack entry's "activityId"
 * argument, which reaches the factory through the entry's SavedStateHandle.
 */
@Composable
fun ActivityDetailScreen(innerPadding: PaddingValues) {
    val context = LocalContext.current
    // The cast throws unless the manifest's application class is PritazoApplication.
    val app = context.applicationContext as PritazoApplication
    val viewModel: ActivityDetailViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                val activityId = createSavedStateHandle().get<String>("activityId")!!.toInt()
                ActivityDetailViewModel(app.repository, activityId)
            }
        }
    )
    val uiState by viewModel.uiState.collectAsState()

    when (val state = uiState) {
        is ActivityDetailUiState.Loading -> LoadingState(Modifier.padding(innerPadding))
        is ActivityDetailUiState.Error -> ErrorState(
            message = state.message,
            modifier = Modifier.padding(innerPadding),
            onRetry = { viewModel.load() }
        )
        is ActivityDetailUiState.Success -> ActivityDetailContent(state.data, innerPadding)
    }
}

@Composable
private fun ActivityDetailContent(data: ActivityDetailData, innerPadding: PaddingValues) {
    val context = LocalContext.current
    val meta = data.aktivnost.meta
    val lokacija = data.linkedLokacija
    // The linked location's title wins; then the inline text; then a fixed fallback.
    val locationName = lokacija?.title?.rendered?.takeIf { it.isNotBlank() }
        ?: meta.lokacijaText.ifBlank { "Lokacija nije navedena" }
    val prijavljeni = meta.getPrijavljeniList()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = data.aktivnost.title.rendered,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        if (meta.isPopunjeno) {
            Text(text = "Popunjeno", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
        }
        Text(text = formatDatumVreme(meta.datumVreme), style = MaterialTheme.typography.titleMedium)

        Text(text = locationName, style = MaterialTheme.typography.titleMedium)
        lokacija?.meta?.adresa?.takeIf { it.isNotBlank() }?.let {
            Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        lokacija?.meta?.ocenaDouble?.let {
            Text(text = "Ocena: $it", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        val mapsUrl = lokacija?.meta?.googleMapsUrl.orEmpty()
        if (mapsUrl.isNotBlank()) {
            Button(
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mapsUrl))) },
                content = ActivityDetailComposables.openInMapsButtonContent,
            )
        }

        Text(text = "Potrebno igrača: ${meta.brojPotrebnihInt}")
        if (meta.kontakt.isNotBlank()) {
            Text(text = "Kontakt: ${meta.kontakt}")
        }
        if (prijavljeni.isNotEmpty()) {
            Text(text = "Prijavljeni:", style = MaterialTheme.typography.titleSmall)
            prijavljeni.forEach { Text(text = it) }
        }
    }
}

private val datumVremeRegex = Regex("""^(\d{4})-(\d{2})-(\d{2})[T ](\d{2}):(\d{2})""")

/**
 * "2026-12-20T18:00" (seconds optional, a space also accepted) becomes "20.12.2026. u 18:00";
 * any other text is returned unchanged.
 */
internal fun formatDatumVreme(raw: String): String {
    val m = datumVremeRegex.find(raw.trim()) ?: return raw
    val (year, month, day, hour, minute) = m.destructured
    return "$day.$month.$year. u $hour:$minute"
}
