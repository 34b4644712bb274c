/*
 * Builds ViewModels for composables from the repository and auth preferences held by the
 * application object, which are passed to the caller's create lambda.
 */
package com.pritazo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pritazo.app.PritazoApplication
import com.pritazo.app.data.auth.AuthPreferences
import com.pritazo.app.data.repository.PritazoRepository

@Composable
inline fun <reified T : ViewModel> rememberPritazoViewModel(
    crossinline create: (PritazoRepository, AuthPreferences) -> T,
): T {
    val context = LocalContext.current
    // The cast throws if the application class is not PritazoApplication.
    val app = context.applicationContext as PritazoApplication
    // viewModel calls the factory only when the current store has no T yet, so create runs once
    // per store.
    val factory = viewModelFactory {
        initializer { create(app.repository, app.authPreferences) }
    }
    return viewModel(factory = factory)
}
