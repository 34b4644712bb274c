package com.pritazo.app.ui.screens.addactivity

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.pritazo.app.ui.rememberPritazoViewModel
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

private val isoFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")
private val displayFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy. HH:mm")

/**
 * The chosen moment is held as epoch millis of a local date and time in the system zone; both
 * formatters read it back in that same zone.
 */
private fun formatLocal(millis: Long, formatter: DateTimeFormatter): String =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(formatter)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddActivityScreen(innerPadding: PaddingValues, onActivityCreated: () -> Unit) {
    val viewModel = rememberPritazoViewModel { repository, _ -> AddActivityViewModel(repository) }
    val form by viewModel.formState.collectAsState()
    val submitState by viewModel.submitState.collectAsState()

    LaunchedEffect(submitState) {
        if (submitState is SubmitState.Done) onActivityCreated()
    }

    // The date dialog opens first; confirming it keeps the day and opens the time dialog.
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // DatePicker works in UTC midnights, so today is preselected as today's date at UTC midnight.
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    )
    val timePickerState = rememberTimePickerState(initialHour = 18, initialMinute = 0, is24Hour = true)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = form.naziv,
            onValueChange = viewModel::onNazivChange,
            label = { Text("Naziv") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        PickerField(
            label = "Kategorija",
            selectedText = form.selectedCategory?.name.orEmpty(),
            items = form.selectableCategories,
            itemText = { it.name },
            onSelected = viewModel::onCategorySelected,
        )
        if (form.categoriesLoading) LoadingText("Učitavanje kategorija…")

        PickerField(
            label = "Grad",
            selectedText = form.selectedCity?.name.orEmpty(),
            items = form.selectableCities,
            itemText = { it.name },
            onSelected = viewModel::onCitySelected,
        )
        if (form.citiesLoading) LoadingText("Učitavanje gradova…")
        if (form.hasError) Text("Greška pri učitavanju kategorija ili gradova.", color = MaterialTheme.colorScheme.error)

        OutlinedButton(onClick = { showDatePicker = true }, modifier = Modifier.fillMaxWidth()) {
            Text(form.dateTimeMillis?.let { formatLocal(it, displayFormatter) } ?: "Izaberi datum i vreme")
        }

        if (form.lokacijeLoading) LoadingText("Učitavanje lokacija…")
        if (form.lokacijeForCategory.isNotEmpty() && !form.useFreeTextLokacija) {
            PickerField(
                label = "Izaberi lokaciju",
                selectedText = form.selectedLokacija?.title?.rendered.orEmpty(),
                items = form.lokacijeForCategory,
                itemText = { it.title.rendered },
                onSelected = viewModel::onLokacijaSelected,
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .toggleable(
                    value = form.useFreeTextLokacija,
                    role = Role.Switch,
                    onValueChange = viewModel::onUseFreeTextLokacija,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("Unesi lokaciju ručno", modifier = Modifier.weight(1f))
            Switch(checked = form.useFreeTextLokacija, onCheckedChange = null)
        }
        if (form.useFreeTextLokacija || form.lokacijeForCategory.isEmpty()) {
            OutlinedTextField(
                value = form.lokacijaTekst,
                onValueChange = viewModel::onLokacijaTekstChange,
                label = { Text("Lokacija") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }

        OutlinedTextField(
            value = form.brojPotrebnih,
            onValueChange = viewModel::onBrojPotrebnihChange,
            label = { Text("Broj potrebnih igrača") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier.fillMaxWidth(),
        )

        OutlinedTextField(
            value = form.kontakt,
            onValueChange = viewModel::onKontaktChange,
            label = { Text("Kontakt") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )

        when (val state = submitState) {
            is SubmitState.Failed -> Text(state.message, color = MaterialTheme.colorScheme.error)
            is SubmitState.Done -> Text(state.message, color = MaterialTheme.colorScheme.primary)
            else -> Unit
        }

        val submitting = submitState is SubmitState.Submitting
        Button(
            onClick = { viewModel.submit { millis -> formatLocal(millis, isoFormatter) } },
            enabled = !submitting,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (submitting) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(modifier = Modifier.width(8.dp))
            }
            Text("Pošalji")
        }
    }

    if (showDatePicker) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDatePicker = false
                        showTimePicker = true
                    },
                    enabled = datePickerState.selectedDateMillis != null,
                ) { Text("U redu") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Otkaži") }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }

    if (showTimePicker) {
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        // The time dialog opens only after the date was confirmed, so the date
                        // picker still holds that day (a UTC midnight).
                        datePickerState.selectedDateMillis?.let { dateMillis ->
                            val date = Instant.ofEpochMilli(dateMillis).atZone(ZoneOffset.UTC).toLocalDate()
                            val time = LocalTime.of(timePickerState.hour, timePickerState.minute)
                            val millis = LocalDateTime.of(date, time)
                                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                            viewModel.onDateTimeSelected(millis)
                        }
                        showTimePicker = false
                    },
                ) { Text("U redu") }
            },
            dismissButton = {
                TextButton(onClick = { showTimePicker = false }) { Text("Otkaži") }
            },
            text = { TimePicker(state = timePickerState) },
        )
    }
}

/**
 * A read-only field with the label and the selected text; tapping it opens a menu with one item
 * per entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> PickerField(
    label: String,
    selectedText: String,
    items: List<T>,
    itemText: (T) -> String,
    onSelected: (T) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        OutlinedTextField(
            value = selectedText,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(itemText(item)) },
                    onClick = {
                        onSelected(item)
                        expanded = false
                    },
                )
            }
        }
    }
}

@Composable
private fun LoadingText(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
