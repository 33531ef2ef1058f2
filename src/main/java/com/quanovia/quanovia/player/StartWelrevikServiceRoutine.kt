package com.quanovia.quanovia.player

import com.quanovia.quanovia.streaming.PlayingParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

// Waits out a negative latency, shows the unmuted player and starts the survey flow
internal class StartWelrevikServiceRoutine(
    val viewModel: PlayerActivityViewModel,
    val params: PlayingParams
) {
    suspend fun run() {
        // If negative, wait to unmute
        val waitTimeMilliSeconds = params.latency * 1000 * -1
        withContext(Dispatchers.Default) {
            // delay returns immediately for zero or negative values, so positive latency skips
            // waiting.
            delay(waitTimeMilliSeconds.toLong())
        }
        viewModel.setCurrentScreen(StreamingActivityScreen.UnmutedPlayer)

        // Store the latency as the sync adjustment in milliseconds
        viewModel._syncAdjustmentMillis.update {
            (params.latency * 1000).toInt()
        }

        // The survey flow starts 200 ms after the unmuted screen and adjustment are set.
        withContext(Dispatchers.Default) {
            TwoHundredMillisDelay().invoke()
        }
        viewModel.initializeSurveyFlow(viewModel.audioSessionManager.getSessionId())
    }
}
