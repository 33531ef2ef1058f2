/*
 * Sends a session heartbeat once a minute in the given scope until that scope is cancelled. Each
 * heartbeat carries the session and channel ids, the current time floored to a whole minute, and a
 * location when one is usable.
 */
package com.quanovia.quanovia.streaming

import com.quanovia.quanovia.data.network.MinutesRepository
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.streaming.TimestampUtil.roundToFloorMultipleOf
import com.quanovia.quanovia.utils.CurrentTime
import com.quanovia.quanovia.utils.location.LocationProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Used to report session minutes in the background.
 * Sends heartbeat each minute.
 */
class MinutesReporter(val sessionId: Long, val channelId: Long, val coroutineScope: CoroutineScope) {

    /**
     * Each call launches its own loop, so calling it twice sends two heartbeats a minute.
     */
    fun start() {
        coroutineScope.launch {
            while (isActive) {
                // Floored to the minute start, so 125 becomes 120.
                val currentSeconds =
                    CurrentTime.inSeconds().roundToFloorMultipleOf(60)
                Log.i(
                    "welrevik-session-minutes        ",
                    "Sending session minutes heartbeat: $currentSeconds"
                )
                // Sends null coordinates unless a location is both available and valid.
                val location = if (LocationProvider.isLocationAvailable() && LocationProvider.isValid) {
                    LocationProvider.location
                } else {
                    null
                }
                MinutesRepository.sendHeartbeat(
                    channelId = channelId,
                    sessionId = sessionId,
                    heartbeatSecTs = currentSeconds,
                    latitude = location?.latitude,
                    longitude = location?.longitude
                )
                // The wait between sends is fixed, so the time one send takes is added to each
                // interval.
                delay(60000)
            }
            Log.v("welrevik-session-minutes        ", "Coroutine was cancelled: minutes reporter")
        }
    }

}
