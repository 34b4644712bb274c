package com.pritazo.app.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/** Odredište u donjem bottom-nav meniju. */
internal data class BottomDestination(
    val route: String,
    val label: String,
    val icon: ImageVector
)
