/*
 * Renders a sign-in screen whose body switches on the view model's state: a spinner while loading,
 * a greeting on success, and otherwise the Google and skip buttons plus any error text. Tapping
 * the Google button runs the suspend Credential Manager flow in the composition's coroutine scope,
 * and its two callbacks feed the view model, whose state flow drives recomposition. A success
 * state starts an effect that waits 600 ms before calling the navigation callback, so the greeting
 * stays visible briefly.
 */
package com.pritazo.app.ui.screens.signin

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.pritazo.app.BuildConfig
import com.pritazo.app.PritazoApplication
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sign-in screen.
 *
 * The Google sign-in button starts Android's Credential Manager
 * via [performGoogleSignIn]. The resulting ID token is forwarded to
 * [SignInViewModel.onGoogleIdTokenReceived]. On success the screen
 * advances via [onContinue]; on failure the error message is shown
 * inline so the user can retry without leaving the screen.
 *
 * The outlined button calls [onContinue] directly, without signing in.
 */
@Composable
fun SignInScreen(onContinue: () -> Unit) {
    val context = LocalContext.current
    // The cast assumes the manifest names PritazoApplication as the application class; with any
    // other class this throws at first composition.
    val application = context.applicationContext as PritazoApplication
    // The factory runs only when no SignInViewModel is already stored for this owner, so the view
    // model and its state survive recomposition and configuration changes.
    val viewModel: SignInViewModel = viewModel(
        factory = viewModelFactory {
            initializer {
                SignInViewModel(application.repository, application.authPreferences)
            }
        }
    )
    // Each emitted state recomposes the screen and, when it differs from the last one, restarts
    // the effect keyed on it below.
    val uiState by viewModel.uiState.collectAsState()
    // The scope is tied to this composition, so a sign-in flow still running when the screen
    // leaves composition is cancelled.
    val scope = rememberCoroutineScope()

    // Auto-advance shortly after a successful sign-in.
    LaunchedEffect(uiState) {
        // If the state moves away from Success during the 600 ms delay, the effect is cancelled
        // and onContinue is not called.
        if (uiState is SignInUiState.Success) {
            delay(600)
            onContinue()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Text(
            text = "PritaZo",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
        )
        Spacer(modifier = Modifier.padding(top = 8.dp))
        Text(
            text = "Nedostaje ti jedan igrač? Ili društvo za nešto? Pritazo.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )

        Spacer(modifier = Modifier.padding(top = 40.dp))

        // Binding uiState to a local val lets smart casts reach displayName and message, which a
        // delegated property does not allow.
        when (val state = uiState) {
            is SignInUiState.Loading -> {
                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
            }
            is SignInUiState.Success -> {
                Text(
                    text = "Zdravo, ${state.displayName}!",
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            else -> {
                // Idle or error: render the sign-in and continue buttons.
                Button(
                    onClick = {
                        scope.launch {
                            // Passing the view model's methods as references means the view model
                            // only ever receives a token string or an error message, never
                            // Credential Manager types.
                            performGoogleSignIn(
                                context = context,
                                onIdToken = viewModel::onGoogleIdTokenReceived,
                                onError = viewModel::onCredentialFlowFailed,
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Prijavi se preko Google-a")
                }
                // The buttons render for both idle and error states, so retrying is just another
                // tap; only the error state adds the message.
                if (state is SignInUiState.Error) {
                    Spacer(modifier = Modifier.padding(top = 12.dp))
                    Text(
                        text = state.message,
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Spacer(modifier = Modifier.padding(top = 16.dp))
                OutlinedButton(
                    onClick = onContinue,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text("Nastavi bez prijave")
                }
            }
        }
    }
}

/**
 * Launches Android's Credential Manager flow. The Google ID token is
 * extracted from the response and forwarded to [onIdToken]. A missing
 * client ID or any error during the flow is reported via [onError]
 * as a user-readable message.
 */
private suspend fun performGoogleSignIn(
    context: Context,
    onIdToken: (String) -> Unit,
    onError: (String) -> Unit,
) {
    // The check runs before any Credential Manager call, so a build without a web client ID fails
    // at once; isBlank also treats a whitespace-only value as missing.
    if (BuildConfig.GOOGLE_WEB_CLIENT_ID.isBlank()) {
        onError("Google prijava još nije podešena na serveru. Probaj ponovo kasnije ili nastavi bez prijave.")
        return
    }
    try {
        val googleIdOption = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(BuildConfig.GOOGLE_WEB_CLIENT_ID)
            .build()
        val request = GetCredentialRequest.Builder()
            .addCredentialOption(googleIdOption)
            .build()
        val credentialManager = CredentialManager.create(context)
        // getCredential suspends while the system account picker is shown and returns once the
        // user picks an account or the flow fails.
        val response = credentialManager.getCredential(context, request)
        val credential = response.credential
        // A failure to parse the credential data is not a GetCredentialException, so it reaches
        // the generic handler below.
        val googleCred = GoogleIdTokenCredential.createFrom(credential.data)
        onIdToken(googleCred.idToken)
    } catch (e: GetCredentialException) {
        Log.w("SignInScreen", "Credential Manager flow failed", e)
        // The exception's simple class name stands in when it has no message, so the text after
        // the prefix is never empty.
        onError("Google prijava nije uspela: ${e.message ?: e.javaClass.simpleName}")
    } catch (e: Exception) {
        // Any other exception gets a fixed message; its details go only to the warning log.
        Log.w("SignInScreen", "Unexpected sign-in failure", e)
        onError("Neočekivana greška prilikom prijave.")
    }
}
