/*
 * Holds a shared composable lambda for the row inside a button that opens a location in maps. The
 * row shows an 18 dp map icon with no content description, a 6 dp spacer and a fixed label.
 */
package com.pritazo.app.ui.screens.detail

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Map
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Typed as a RowScope extension lambda, so it fits a Button content slot directly.
 */
internal object ActivityDetailComposables {
    // Content of the "open in maps" button: map icon, small gap, label.
    internal val openInMapsButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Filled.Map,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.padding(start = 6.dp))
        Text(text = "Otvori u Google Maps")
    }
}
