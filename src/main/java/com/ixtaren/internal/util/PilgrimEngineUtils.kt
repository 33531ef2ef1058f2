package com.ixtaren.internal.util

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.NextPing
import com.ixtaren.api.types.StopRegion
import com.ixtaren.internal.pilgrim.PilgrimSettings
import com.ixtaren.internal.util.platform.PlatformLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import java.util.concurrent.TimeUnit

object PilgrimEngineUtils {

    /** A stop region of the configured radius around the location; the next ping after one polling interval. */
    @JvmStatic
    fun createDefaultFence(settings: PilgrimSettings, location: FoursquareLocation): NextPing = NextPing(
        StopRegion(location.lat, location.lng, settings.stopRadius),
        location.time + TimeUnit.SECONDS.toMillis(settings.pollingIntervalInSeconds)
    )

    /**
     * Whether the location lies outside the stop region with its radius scaled by [scale]; false
     * when there is no stop region.
     */
    @JvmStatic
    fun didExitCurrentGeoFence(location: FoursquareLocation, scale: Double, stopRegion: StopRegion?, settings: PilgrimSettings): Boolean {
        val region = stopRegion ?: return false
        return LocationUtils.isOutsideOfStopRegion(region.copy(radius = region.radius * scale), location)
    }

    /** Charging, or a known level at or above the configured minimum. */
    @JvmStatic
    fun isBatteryOk(context: Context, settings: PilgrimSettings, batteryLevel: Int): Boolean =
        PlatformLevel.get().isDeviceCharging(context) || batteryLevel < 0 || batteryLevel >= settings.minBatteryLevel

    /** Leaves low-battery mode; true when it was on, so the engine restarts with the normal polling. */
    @JvmStatic
    fun handleBatteryOk(settings: PilgrimSettings, logItem: PilgrimLogEntry): Boolean {
        if (!settings.isLowBatteryMode) return false
        settings.isLowBatteryMode = false
        logItem.addNote("Battery ok again, back to normal polling")
        return true
    }

    /** Enters low-battery mode; true when it was off, so the engine restarts with the slower polling. */
    @JvmStatic
    fun handleBatteryLow(settings: PilgrimSettings, logItem: PilgrimLogEntry): Boolean {
        if (settings.isLowBatteryMode) return false
        settings.isLowBatteryMode = true
        logItem.addNote("Battery low, polling less often")
        return true
    }
}
