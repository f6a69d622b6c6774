/*
 * Reads and writes boolean settings in the "settings" preferences file.
 */
package com.wx.camera.coloronly.util

import android.content.Context
import android.content.SharedPreferences
import com.wx.camera.coloronly.App

/**
 * The app's settings, kept in SharedPreferences.
 */
class SPUtils private constructor(private val preferences: SharedPreferences) {

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = preferences.getBoolean(key, defaultValue)

    fun put(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        /**
         * Each call builds a new wrapper, but all wrappers use the same named preferences. It
         * needs App.onCreate to have set App.instance.
         */
        fun getInstance(): SPUtils = SPUtils(App.instance.getSharedPreferences("settings", Context.MODE_PRIVATE))
    }
}
