/*
 * Suspends the calling coroutine for 200 milliseconds without blocking its thread.
 */
package com.quanovia.quanovia.player

import kotlinx.coroutines.delay

private suspend fun shortDelay() {
    delay(200)
}
