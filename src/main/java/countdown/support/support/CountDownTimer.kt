package countdown.support.support

import android.os.Handler
import android.os.Looper

/**
 * Counts down on the main thread: start() calls onStart, then onTick with the exact time left once
 * per interval (5000, 4000, 3000, 2000, 1000 for 5000 and 1000), then onFinish one interval after
 * the last tick. cancel() stops it wherever it is.
 */
class CountDownTimer(private val millisInFuture: Long, private val countDownInterval: Long) {

    interface OnCountTimer {
        fun onTick(millisUntilFinished: Long)

        fun onStart()

        fun onFinish()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnCountTimer? = null
    private var millisLeft = 0L

    private val tick = object : Runnable {
        override fun run() {
            if (millisLeft <= 0) {
                listener?.onFinish()
                return
            }
            listener?.onTick(millisLeft)
            millisLeft -= countDownInterval
            handler.postDelayed(this, countDownInterval)
        }
    }

    fun setListener(listener: OnCountTimer) {
        this.listener = listener
    }

    fun start() {
        handler.removeCallbacks(tick)
        millisLeft = millisInFuture
        listener?.onStart()
        tick.run()
    }

    fun cancel() {
        handler.removeCallbacks(tick)
    }
}
