package com.wx.camera.coloronly.util

import com.wx.camera.coloronly.api.RetrofitClient

/**
 * Fetches the access token from the API server and keeps it.
 */
object AuthService {
    @Volatile
    var token: String? = null
        private set

    /** The new token, or null when the server can't be reached or refuses. */
    fun getAuth(): String? {
        val fetched = try {
            RetrofitClient(2).service.getToken().execute().body()?.takeIf { it.code == 200 }?.data
        } catch (e: Exception) {
            null
        }
        if (fetched != null) {
            token = fetched
        }
        return fetched
    }
}
