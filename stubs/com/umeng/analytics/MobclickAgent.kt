// Stand-in for Umeng analytics (com.umeng.analytics), an analytics service that is not served or
// rebuilt here: an event is only written to the log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "event $eventId")
    }
}
