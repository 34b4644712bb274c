/*
 * Declares the Retrofit endpoints the app calls: WordPress REST collections and single items for
 * aktivnosti, lokacije and the sport and grad taxonomies, plus pritazo/v1 routes for Google
 * sign-in and notification preferences. Endpoints returning Response let callers read status
 * codes, error bodies and paging headers, while bare return types give only the decoded body. The
 * notification routes take the Authorization header as a per-call argument.
 */
package com.pritazo.app.data.remote

import com.pritazo.app.data.model.AktivnostDto
import com.pritazo.app.data.model.GoogleAuthRequestDto
import com.pritazo.app.data.model.GoogleAuthResponseDto
import com.pritazo.app.data.model.GradTermDto
import com.pritazo.app.data.model.LokacijaDto
import com.pritazo.app.data.model.NotificationPreferencesDto
import com.pritazo.app.data.model.NotificationPreferencesRequestDto
import com.pritazo.app.data.model.NotificationPreferencesSaveResponseDto
import com.pritazo.app.data.model.SportTermDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Paging runs on per_page and page; callers read the page count from the response headers,
     * which is why this returns Response instead of the bare list.
     */
    @GET("wp/v2/aktivnosti")
    suspend fun getAktivnosti(
        @Query("per_page") perPage: Int = 100,
        @Query("page") page: Int = 1,
        @Query("sport") sport: String? = null,
        @Query("orderby") orderBy: String = "date",
        @Query("order") order: String = "desc",
    ): Response<List<AktivnostDto>>

    /**
     * With a bare return type, Retrofit throws on a non-2xx status, so callers must catch.
     */
    @GET("wp/v2/aktivnosti/{id}")
    suspend fun getAktivnost(
        @Path("id") id: Int,
    ): AktivnostDto

    @GET("wp/v2/lokacije")
    suspend fun getLokacije(
        @Query("per_page") perPage: Int = 100,
        @Query("page") page: Int = 1,
        @Query("sport") sport: String? = null,
    ): Response<List<LokacijaDto>>

    @GET("wp/v2/lokacije/{id}")
    suspend fun getLokacija(
        @Path("id") id: Int,
    ): LokacijaDto

    @GET("wp/v2/sport")
    suspend fun getSportTerms(
        @Query("per_page") perPage: Int = 100,
        @Query("hide_empty") hideEmpty: Boolean = false,
    ): List<SportTermDto>

    @GET("wp/v2/grad")
    suspend fun getGradTerms(
        @Query("per_page") perPage: Int = 100,
        @Query("hide_empty") hideEmpty: Boolean = false,
    ): List<GradTermDto>

    @POST("pritazo/v1/auth/google")
    suspend fun googleAuth(
        @Body body: GoogleAuthRequestDto,
    ): Response<GoogleAuthResponseDto>

    @GET("pritazo/v1/notifications/preferences")
    suspend fun getNotificationPreferences(
        @Header("Authorization") authorization: String,
    ): Response<NotificationPreferencesDto>

    @POST("pritazo/v1/notifications/preferences")
    suspend fun saveNotificationPreferences(
        @Header("Authorization") authorization: String,
        @Body body: NotificationPreferencesRequestDto,
    ): Response<NotificationPreferencesSaveResponseDto>
}
