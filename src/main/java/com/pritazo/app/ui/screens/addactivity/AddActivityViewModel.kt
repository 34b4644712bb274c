/*
 * Backs the form for creating an activity and sends it through the repository. On creation it
 * loads the category tree and the city list in two separate coroutines, and picking a category
 * starts a third load for that sport's locations. Every user action replaces the form state with a
 * modified copy. `submit` first runs `validationError`, which checks fields in a fixed order, then
 * sends a snapshot of the form and reports progress on its own state flow.
 */
package com.pritazo.app.ui.screens.addactivity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pritazo.app.data.model.GradTermDto
import com.pritazo.app.data.model.LokacijaDto
import com.pritazo.app.data.model.SportTermDto
import com.pritazo.app.data.repository.PritazoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AddActivityViewModel(
    private val repository: PritazoRepository
) : ViewModel() {

    /**
     * Only this class writes the form state; the UI reads it through `formState`.
     */
    private val _formState = MutableStateFlow(AddActivityFormState())
    val formState: StateFlow<AddActivityFormState> = _formState.asStateFlow()

    /**
     * Kept apart from the form so that a failed or finished submit never touches the entered
     * values.
     */
    private val _submitState = MutableStateFlow<SubmitState>(SubmitState.Idle)
    val submitState: StateFlow<SubmitState> = _submitState.asStateFlow()

    init {
        loadCategories()
        loadCities()
    }

    private fun loadCategories() {
        viewModelScope.launch {
            try {
                val tree = repository.getCategoryTree()
                // Flatten groups: children become selectable, not-group nodes are selectable too
                val flat = buildList {
                    // Group nodes contribute only their children and other nodes contribute their
                    // own term, so the list holds selectable terms only. For example, a group with
                    // two children plus one plain node gives three entries.
                    tree.forEach { node ->
                        if (node.isGroup) addAll(node.children) else add(node.term)
                    }
                }
                _formState.value = _formState.value.copy(selectableCategories = flat, categoriesLoading = false)
            } catch (e: Exception) {
                // On failure the list keeps its initial value and only the loading flag and error
                // flag change.
                _formState.value = _formState.value.copy(categoriesLoading = false, hasError = true)
            }
        }
    }

    private fun loadCities() {
        viewModelScope.launch {
            try {
                val cities = repository.getGradTerms()
                _formState.value = _formState.value.copy(
                    selectableCities = cities,
                    citiesLoading = false,
                    selectedCity = cities.firstOrNull() // default: first city
                )
            } catch (_: Exception) {
                _formState.value = _formState.value.copy(citiesLoading = false, hasError = true)
            }
        }
    }

    // ── Form mutations ────────────────────────────────────────────────────────

    fun onNazivChange(value: String) {
        _formState.value = _formState.value.copy(naziv = value)
    }

    fun onCategorySelected(term: SportTermDto) {
        // The old locations and selection are cleared at once, so a location from the previous
        // sport cannot stay selected while the new list loads.
        _formState.value = _formState.value.copy(
            selectedCategory = term,
            lokacijeForCategory = emptyList(),
            selectedLokacija = null,
            lokacijeLoading = true
        )
        // Load available locations for this sport type
        viewModelScope.launch {
            // A failed load yields an empty list rather than an error, so the UI sees "no
            // locations".
            val lokacije = runCatching { repository.getLokacijeForSport(term.id) }.getOrElse { emptyList() }
            // A reply for a category that is no longer selected is dropped.
            if (_formState.value.selectedCategory == term) {
                _formState.value = _formState.value.copy(lokacijeForCategory = lokacije, lokacijeLoading = false)
            }
        }
    }

    fun onCitySelected(term: GradTermDto) {
        _formState.value = _formState.value.copy(selectedCity = term)
    }

    fun onDateTimeSelected(millis: Long) {
        _formState.value = _formState.value.copy(dateTimeMillis = millis)
    }

    fun onLokacijaSelected(lokacija: LokacijaDto) {
        _formState.value = _formState.value.copy(
            selectedLokacija = lokacija,
            useFreeTextLokacija = false
        )
    }

    fun onUseFreeTextLokacija(useFreeText: Boolean) {
        // Switching to free text drops the listed choice. Switching back keeps the current
        // selection, which is null if free text had cleared it.
        _formState.value = _formState.value.copy(
            useFreeTextLokacija = useFreeText,
            selectedLokacija = if (useFreeText) null else _formState.value.selectedLokacija
        )
    }

    fun onLokacijaTekstChange(value: String) {
        _formState.value = _formState.value.copy(lokacijaTekst = value)
    }

    fun onBrojPotrebnihChange(value: String) {
        // An empty string passes `all`, so the field can be cleared, while any non-digit keystroke
        // is ignored.
        if (value.all { it.isDigit() }) {
            _formState.value = _formState.value.copy(brojPotrebnih = value)
        }
    }

    fun onKontaktChange(value: String) {
        _formState.value = _formState.value.copy(kontakt = value)
    }

    // ── Validation ────────────────────────────────────────────────────────────

    fun validationError(): String? {
        val s = _formState.value
        return when {
            s.naziv.isBlank() -> "Unesi naziv aktivnosti."
            s.selectedCategory == null -> "Izaberi kategoriju."
            s.selectedCity == null -> "Izaberi grad."
            s.dateTimeMillis == null -> "Izaberi datum i vreme."
            // Without free-text mode, typed text still satisfies this check when no listed
            // location is chosen.
            !s.useFreeTextLokacija && s.selectedLokacija == null && s.lokacijaTekst.isBlank() ->
                "Izaberi lokaciju ili je unesi ručno."
            s.useFreeTextLokacija && s.lokacijaTekst.isBlank() -> "Unesi lokaciju."
            // Digits alone are not enough: a value too large for Int gives null from `toIntOrNull`
            // and fails here.
            s.brojPotrebnih.isBlank() || s.brojPotrebnih.toIntOrNull() == null -> "Unesi broj potrebnih igrača."
            s.kontakt.isBlank() -> "Unesi kontakt."
            else -> null
        }
    }

    // ── Submit ────────────────────────────────────────────────────────────────

    fun submit(isoDateTimeFormatter: (Long) -> String) {
        // Validation runs before anything is sent. Its message goes to the submit state and no
        // request starts.
        val error = validationError()
        if (error != null) {
            _submitState.value = SubmitState.Failed(error)
            return
        }

        // The form is read once here, so edits made while the request runs do not change what is
        // sent.
        val s = _formState.value
        // These `!!` cannot fail because `validationError` has just returned null for these three
        // fields.
        val category = s.selectedCategory!!
        val city = s.selectedCity!!
        val dateMillis = s.dateTimeMillis!!

        _submitState.value = SubmitState.Submitting

        viewModelScope.launch {
            // When a listed location is chosen, its id is sent and the text is sent empty.
            // Otherwise 0 and the trimmed text are sent.
            val result = repository.submitAktivnost(
                naziv = s.naziv.trim(),
                sportTermId = category.id,
                gradTermId = city.id,
                datumVremeIso = isoDateTimeFormatter(dateMillis),
                lokacijaId = s.selectedLokacija?.id ?: 0,
                lokacijaTekst = (if (s.selectedLokacija != null) "" else s.lokacijaTekst).trim(),
                brojPotrebnih = s.brojPotrebnih.toIntOrNull() ?: 1,
                kontakt = s.kontakt.trim()
            )
            // The repository's message is passed on for both success and failure.
            _submitState.value = if (result.success) {
                SubmitState.Done(result.message)
            } else {
                SubmitState.Failed(result.message)
            }
        }
    }

    /**
     * Puts the submit state back to Idle so that a later result is reported as a fresh change.
     */
    fun resetSubmitState() {
        _submitState.value = SubmitState.Idle
    }
}
