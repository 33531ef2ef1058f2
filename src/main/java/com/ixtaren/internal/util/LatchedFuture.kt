package com.ixtaren.internal.util

import com.ixtaren.pilgrim.Result
import java.util.concurrent.CancellationException
import java.util.concurrent.CountDownLatch

/**
 * A value handed over from a callback thread to a waiting thread. The first [set] or [cancel]
 * decides; later ones are ignored.
 */
class LatchedFuture<T> {
    private val latch = CountDownLatch(1)
    @Volatile
    private var value: T? = null
    @Volatile
    private var cancelled = false

    @Synchronized
    fun set(value: T) {
        if (latch.count == 0L) return
        this.value = value
        latch.countDown()
    }

    @Synchronized
    fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        if (latch.count == 0L) return false
        cancelled = true
        latch.countDown()
        return true
    }

    /** Waits until set or cancelled: Ok with the value, or Err when cancelled or interrupted. */
    @Suppress("UNCHECKED_CAST")
    val result: Result<T, Exception>
        get() = try {
            latch.await()
            if (cancelled) Result.Err(CancellationException("cancelled")) else Result.Ok(value as T)
        } catch (e: InterruptedException) {
            Result.Err(e)
        }
}
