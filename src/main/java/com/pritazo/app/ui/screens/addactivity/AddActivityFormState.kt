package com.pritazo.app.ui.screens.addactivity

import com.pritazo.app.data.model.GradTermDto
import com.pritazo.app.data.model.LokacijaDto
import com.pritazo.app.data.model.SportTermDto

/**
 * Categories and cities start as loading while locations do not; brojPotrebnih is held as text,
 * defaulting to "1", and dateTimeMillis is null until set. hasError tells that categories or cities
 * failed to load.
 */
data class AddActivityFormState(
    val naziv: String = "",
    val selectableCategories: List<SportTermDto> = emptyList(),
    val selectedCategory: SportTermDto? = null,
    val selectableCities: List<GradTermDto> = emptyList(),
    val selectedCity: GradTermDto? = null,
    val citiesLoading: Boolean = true,
    val dateTimeMillis: Long? = null,
    val lokacijeForCategory: List<LokacijaDto> = emptyList(),
    val selectedLokacija: LokacijaDto? = null,
    val lokacijaTekst: String = "",
    val useFreeTextLokacija: Boolean = false,
    val brojPotrebnih: String = "1",
    val kontakt: String = "",
    val categoriesLoading: Boolean = true,
    val lokacijeLoading: Boolean = false,
    val hasError: Boolean = false
)
