package com.pritazo.app.data.remote

import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object NetworkModule {
    /**
     * The site's address, ending in a slash; the JVM system property `pritazo.site` gives another.
     */
    val siteUrl: String = System.getProperty("pritazo.site") ?: "https://sportapp.example/"

    val json = Json { ignoreUnknownKeys = true }

    private val httpClient = OkHttpClient()

    val apiService: ApiService = Retrofit.Builder()
        .baseUrl("${siteUrl}wp-json/")
        .client(httpClient)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)

    /**
     * Follows no redirects, so the form post's 3xx reaches [AktivnostSubmitApi].
     */
    val formHttpClient: OkHttpClient = httpClient.newBuilder()
        .followRedirects(false)
        .followSslRedirects(false)
        .build()
}
