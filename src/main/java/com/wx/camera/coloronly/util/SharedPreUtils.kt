/*
 * Stores lists as Gson JSON strings in the "data_list" preferences file and reads them back by
 * element type. The preferences field is public because the public inline reader reaches it.
 */
package com.wx.camera.coloronly.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.wx.camera.coloronly.App

/**
 * Lists kept in SharedPreferences as JSON.
 */
class SharedPreUtils private constructor(val preferences: SharedPreferences) {

    /** The list stored under key, or an empty one. */
    inline fun <reified T> getDataList(key: String): MutableList<T> {
        val json = preferences.getString(key, null) ?: return mutableListOf()
        // The reified T keeps the element type in the TypeToken. Without it, Gson would return
        // maps instead of T objects.
        return Gson().fromJson(json, object : TypeToken<MutableList<T>>() {}.type)
    }

    fun <T> setDataList(key: String, list: List<T>) {
        preferences.edit().putString(key, Gson().toJson(list)).apply()
    }

    companion object {
        fun getInstance(): SharedPreUtils = SharedPreUtils(App.instance.getSharedPreferences("data_list", Context.MODE_PRIVATE))
    }
}
