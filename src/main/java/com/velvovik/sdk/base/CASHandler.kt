/*
 * Runs work in three places: the main looper through a lazily made Handler, an unbounded cached
 * pool for IO, and one background thread that runs tasks in the order they are submitted.
 */
package com.velvovik.sdk.base

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

object CASHandler {

    private var mainHandler: Handler? = null
    private val ioExecutor = Executors.newCachedThreadPool()
    private val workExecutor = Executors.newSingleThreadExecutor()

    private val handler: Handler
        @Synchronized get() {
            val looper = Looper.getMainLooper()
            // Builds and stores a new handler whenever the stored one is bound to another looper;
            // the getter is synchronized so that threads share one handler.
            return mainHandler?.takeIf { it.looper === looper } ?: Handler(looper).also { mainHandler = it }
        }

    fun main(delayMillis: Int = 0, block: () -> Unit) {
        handler.postDelayed(block, delayMillis.toLong())
    }

    fun post(delayMillis: Int, task: Runnable) {
        handler.postDelayed(task, delayMillis.toLong())
    }

    fun remove(task: Runnable) {
        handler.removeCallbacks(task)
    }

    fun postIO(block: () -> Unit) {
        ioExecutor.execute(block)
    }

    fun work(task: Runnable) {
        workExecutor.execute(task)
    }
}
