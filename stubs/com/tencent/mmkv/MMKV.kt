// Stand-in for MMKV (com.tencent.mmkv): the served library's native part does not load on the JVM.
// A small key-value store with the calls the app makes, kept in a file under the app's files
// directory, so values survive a restart of the app.
package com.tencent.mmkv

import android.content.Context
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {
    private val values = Properties().apply {
        if (file.exists()) file.inputStream().use { load(it) }
    }

    fun decodeString(key: String): String? = synchronized(values) { values.getProperty(key) }

    fun decodeLong(key: String): Long = decodeString(key)?.toLongOrNull() ?: 0L

    fun encode(key: String, value: String): Boolean = synchronized(values) {
        values.setProperty(key, value)
        file.outputStream().use { values.store(it, null) }
        true
    }

    fun encode(key: String, value: Long): Boolean = encode(key, value.toString())

    companion object {
        private var rootDir: File? = null
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String {
            val dir = File(context.filesDir, "mmkv").apply { mkdirs() }
            rootDir = dir
            default = null
            return dir.path
        }

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV {
            val dir = checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }
            return default ?: MMKV(File(dir, "mmkv.default")).also { default = it }
        }
    }
}
