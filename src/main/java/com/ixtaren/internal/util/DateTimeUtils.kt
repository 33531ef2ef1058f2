package com.ixtaren.internal.util

import java.util.concurrent.TimeUnit

object DateTimeUtils {
    private val BASE_BACKOFF_MILLIS = TimeUnit.MINUTES.toMillis(1)
    private val MAX_BACKOFF_MILLIS = TimeUnit.HOURS.toMillis(6)

    /**
     * After n failures since [firstFailureTime], the next try waits 1 minute doubled n-1 times,
     * at most 6 hours.
     */
    @JvmStatic
    fun hasNowPassedExponentialBackoff(firstFailureTime: Long, failedAttempts: Int): Boolean {
        if (failedAttempts <= 0) return true
        val shift = (failedAttempts - 1).coerceAtMost(20)
        val wait = (BASE_BACKOFF_MILLIS shl shift).coerceAtMost(MAX_BACKOFF_MILLIS)
        return System.currentTimeMillis() >= firstFailureTime + wait
    }
}
