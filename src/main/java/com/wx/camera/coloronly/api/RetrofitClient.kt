/*
 * Builds a Retrofit service that converts bodies with Gson, using a base URL read from a system
 * property. The service offers two suspend POST calls, for feedback and update checks, and a
 * Call-returning GET for the token.
 */
package com.wx.camera.coloronly.api

import com.wx.camera.coloronly.bean.ApiResponse
import com.wx.camera.coloronly.bean.Feedback
import com.wx.camera.coloronly.bean.WcUpdateBean
import com.wx.camera.coloronly.bean.WcUpdateRequest
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The API's base URL comes from the system property coloronly.api.url, by default a server on this
 * machine.
 */
class RetrofitClient(type: Int) {
    /**
     * Built when the instance is constructed, so each new RetrofitClient reads the property again
     * and gets its own Retrofit and service.
     */
    val service: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    interface ApiService {
        @POST("feedback")
        suspend fun getFeedResult(@Body feedback: Feedback): ApiResponse<String>

        @POST("update")
        suspend fun getUpdate(@Body request: WcUpdateRequest): ApiResponse<WcUpdateBean>

        // Returns a Call instead of suspending, so callers such as AuthService run it with
        // execute(), which blocks the calling thread.
        @GET("token")
        fun getToken(): Call<ApiResponse<String>>
    }

    companion object {
        const val BASE_URL_PROPERTY = "coloronly.api.url"

        /**
         * Retrofit rejects a base URL whose path does not end in a slash, so a value set for the
         * property needs the trailing slash.
         */
        fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY, "http://localhost:8080/")
    }
}
