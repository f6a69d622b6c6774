package u7ac8u7229.u9b1au9b1au9dd9u8c9cu7c72.u8836u9c45u9f15

import android.app.Activity
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Loads images into views through Glide, bound to the activity's lifecycle.
 */
object ImageLoader {
    fun with(activity: Activity): RequestManager = Glide.with(activity)
}
