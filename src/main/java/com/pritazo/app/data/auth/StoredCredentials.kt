package com.pritazo.app.data.auth

/**
 * A WordPress username with its application password, for HTTP Basic auth.
 */
data class StoredCredentials(
    val username: String,
    val appPassword: String,
)
