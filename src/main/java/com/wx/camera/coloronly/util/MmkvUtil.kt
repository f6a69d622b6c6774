/*
 * Reads and writes strings and longs in MMKV's default instance, which App.onCreate initializes.
 * Calls made before that point are not supported.
 */
package com.wx.camera.coloronly.util

import com.tencent.mmkv.MMKV

object MmkvUtil {
    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    /** 0 when the key was never set. */
    fun getLong(key: String): Long = MMKV.defaultMMKV().decodeLong(key)

    fun set(key: String, value: String) {
        MMKV.defaultMMKV().encode(key, value)
    }

    fun set(key: String, value: Long) {
        MMKV.defaultMMKV().encode(key, value)
    }
}
