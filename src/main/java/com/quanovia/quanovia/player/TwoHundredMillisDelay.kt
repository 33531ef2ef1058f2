package com.quanovia.quanovia.player

import kotlinx.coroutines.delay

// Adds a 200ms delay
internal class TwoHundredMillisDelay {
    /**
     * Suspends without blocking the thread, and cancellation of the caller ends the wait early.
     */
    suspend operator fun invoke() {
        delay(200L)
    }
}
