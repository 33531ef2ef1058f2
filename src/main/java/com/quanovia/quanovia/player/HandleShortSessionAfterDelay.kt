/*
 * Waits 200 milliseconds, then asks the audio session manager to handle a short session.
 */
package com.quanovia.quanovia.player

import com.quanovia.quanovia.managers.AudioSessionManager

import kotlinx.coroutines.delay

internal suspend fun handleShortSessionAfterDelay() {
    delay(200)

    AudioSessionManager.getInstance().handleShortSession()
}
