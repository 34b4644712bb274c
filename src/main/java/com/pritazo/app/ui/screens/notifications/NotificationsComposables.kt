/*
 * Supplies a snackbar-host content lambda that renders each SnackbarData with the default Material
 * 3 Snackbar.
 */
package com.pritazo.app.ui.screens.notifications

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

internal object NotificationsComposables {
    internal val snackbarContent: @Composable (SnackbarData) -> Unit = { data ->
        Snackbar(data)
    }
}
