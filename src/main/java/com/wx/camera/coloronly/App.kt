package com.wx.camera.coloronly

import android.app.Application
import com.tencent.mmkv.MMKV

/**
 * Holds the application context that the util singletons use, and opens MMKV.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
    }

    companion object {
        lateinit var instance: App
            private set
    }
}
