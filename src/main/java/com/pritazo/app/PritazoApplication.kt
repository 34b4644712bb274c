package com.pritazo.app

import android.app.Application
import com.pritazo.app.data.auth.AuthPreferences
import com.pritazo.app.data.repository.PritazoRepository

class PritazoApplication : Application() {
    val repository: PritazoRepository by lazy { PritazoRepository() }
    val authPreferences: AuthPreferences by lazy { AuthPreferences(this) }
}
