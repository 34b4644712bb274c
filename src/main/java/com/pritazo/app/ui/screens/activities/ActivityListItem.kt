/*
 * Bundles an AktivnostDto with a separately supplied location name string.
 */
package com.pritazo.app.ui.screens.activities

import com.pritazo.app.data.model.AktivnostDto

data class ActivityListItem(
    val aktivnost: AktivnostDto,
    val locationName: String
)
