/*
 * Runs a Callable on a shared cached thread pool and delivers the outcome to callbacks on the main
 * thread. Callbacks registered before the work ends are queued under the lock, and finish posts
 * them all. Callbacks registered later are posted at once. onSuccess fires only when there is no
 * failure, onFailure only when there is one, and onCompleted fires either way.
 */
package com.wx.camera.coloronly.util

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors

/**
 * Work run on a background thread. Each callback runs on the main thread once the work has ended,
 * also when it is set after that; each setter returns the Future for chaining.
 */
class Future<T> private constructor() {

    interface SuccessCallback<T> {
        fun onSuccess(any: T)
    }

    interface CompletedCallback {
        fun onCompleted()
    }

    interface FailureCallback {
        fun onFailure(t: Throwable)
    }

    private val handler = Handler(Looper.getMainLooper())
    private val lock = Any()
    private var done = false
    private var value: T? = null
    private var failure: Throwable? = null
    private val pending = mutableListOf<() -> Unit>()

    fun onSuccess(callback: SuccessCallback<T>): Future<T> = whenDone {
        @Suppress("UNCHECKED_CAST")
        if (failure == null) callback.onSuccess(value as T)
    }

    fun onCompleted(callback: CompletedCallback): Future<T> = whenDone { callback.onCompleted() }

    fun onFailure(callback: FailureCallback): Future<T> = whenDone { failure?.let { callback.onFailure(it) } }

    /**
     * The done check and the queueing share the lock with finish, so an action that races the end
     * of the work is neither lost nor run twice. Posting happens outside the lock.
     */
    private fun whenDone(action: () -> Unit): Future<T> {
        synchronized(lock) {
            if (!done) {
                pending.add(action)
                return this
            }
        }
        handler.post(action)
        return this
    }

    private fun finish(result: T?, error: Throwable?) {
        // The queue is copied and cleared while the lock is held, so any action added afterwards
        // sees done and posts itself.
        val actions = synchronized(lock) {
            value = result
            failure = error
            done = true
            pending.toList().also { pending.clear() }
        }
        actions.forEach { handler.post(it) }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()

        fun <T> runAsync(callable: Callable<T>): Future<T> {
            val future = Future<T>()
            executor.execute {
                try {
                    future.finish(callable.call(), null)
                } catch (t: Throwable) {
                    future.finish(null, t)
                }
            }
            return future
        }
    }
}
