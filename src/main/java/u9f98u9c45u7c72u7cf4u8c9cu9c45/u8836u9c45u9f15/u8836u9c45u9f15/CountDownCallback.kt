/*
 * Callback contract for a countdown: the time at each tick, the end, and a cancellation.
 */
package u9f98u9c45u7c72u7cf4u8c9cu9c45.u8836u9c45u9f15.u8836u9c45u9f15

interface CountDownCallback {
    fun onTick(time: Long)

    fun onFinish()

    fun onCancel()
}
