package com.pritazo.app.data.auth

import android.content.Context

/**
 * Keeps the signed-in user's credentials in SharedPreferences.
 */
class AuthPreferences(context: Context) {

    private val prefs = context.getSharedPreferences("pritazo_auth", Context.MODE_PRIVATE)

    /**
     * Null until both values have been saved.
     */
    fun load(): StoredCredentials? {
        val username = prefs.getString(KEY_USERNAME, null) ?: return null
        val appPassword = prefs.getString(KEY_APP_PASSWORD, null) ?: return null
        return StoredCredentials(username, appPassword)
    }

    fun save(credentials: StoredCredentials) {
        prefs.edit()
            .putString(KEY_USERNAME, credentials.username)
            .putString(KEY_APP_PASSWORD, credentials.appPassword)
            .apply()
    }

    private companion object {
        const val KEY_USERNAME = "username"
        const val KEY_APP_PASSWORD = "app_password"
    }
}
