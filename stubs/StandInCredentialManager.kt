// Test stand-in for Google's Credential Manager under Robolectric: a shadow of the framework
// android.credentials.CredentialManager that signs in the account a test sets, with an unsigned
// JWT id token that StandInSite reads.
package com.pritazo.stubs

import android.content.Context
import android.credentials.Credential
import android.credentials.GetCredentialException
import android.credentials.GetCredentialRequest
import android.credentials.GetCredentialResponse
import android.os.CancellationSignal
import android.os.OutcomeReceiver
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Base64
import java.util.concurrent.Executor

@Implements(value = android.credentials.CredentialManager::class, minSdk = 34, isInAndroidSdk = false)
class StandInCredentialManager {
    data class Account(val sub: String, val email: String, val name: String)

    companion object {
        /** The Google account the device "has"; null means none, so sign-in fails. */
        @JvmStatic var account: Account? = null

        /** An unsigned JWT with the account's sub, email and name. */
        private fun idToken(a: Account): String {
            fun part(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())
            val payload = buildJsonObject { put("sub", a.sub); put("email", a.email); put("name", a.name) }
            return part("""{"alg":"none","typ":"JWT"}""") + "." + part(payload.toString()) + "." + part("stand-in")
        }
    }

    @Implementation
    protected fun getCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: OutcomeReceiver<GetCredentialResponse, GetCredentialException>,
    ) {
        val a = account
        executor.execute {
            if (a == null) {
                callback.onError(GetCredentialException(GetCredentialException.TYPE_NO_CREDENTIAL, "No Google account on this device."))
            } else {
                val data = GoogleIdTokenCredential.Builder()
                    .setId(a.email).setIdToken(idToken(a)).setDisplayName(a.name).build().data
                callback.onResult(GetCredentialResponse(Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data)))
            }
        }
    }
}
