package com.pritazo.app.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Kept as one shared lambda so every retry button shows the same label.
 */
private val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text("Pokušaj ponovo")
}
