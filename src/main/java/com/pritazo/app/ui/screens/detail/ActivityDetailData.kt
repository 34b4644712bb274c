/*
 * Pairs a loaded activity with its linked location, which is null when none was fetched.
 */
package com.pritazo.app.ui.screens.detail

import com.pritazo.app.data.model.AktivnostDto
import com.pritazo.app.data.model.LokacijaDto

data class ActivityDetailData(
    val aktivnost: AktivnostDto,
    val linkedLokacija: LokacijaDto?,
)
