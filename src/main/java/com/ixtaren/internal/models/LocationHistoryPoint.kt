/*
 * Records one location sample with its Wi-Fi scans, motion reading, wakeup source and location
 * authorization. toTrailPoint folds the location's fields, the wakeup source and the authorization
 * into a TrailLocation, then pairs that with the motion reading and Wi-Fi list in a TrailPoint.
 */
package com.ixtaren.internal.models

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.api.types.TrailLocation
import com.ixtaren.internal.api.types.TrailPoint

/**
 * The trigger and used fields stay on this point; toTrailPoint carries neither into the
 * TrailPoint.
 */
data class LocationHistoryPoint(val location: FoursquareLocation,
                                val trigger: String?,
                                val wifi: List<WifiScanResult>?,
                                val motionReading: GoogleMotionReading?,
                                val used: Boolean,
                                val wakeupSource: BackgroundWakeupSource,
                                val locationAuth: LocationAuthorization) {

    fun toTrailPoint(): TrailPoint {
        // Altitude is passed only when the location reports one, and null otherwise, so a missing
        // altitude is not sent as the location's default value.
        return TrailPoint(
                TrailLocation(location.lat,
                        location.lng,
                        location.accuracy,
                        location.speed,
                        location.heading,
                        location.time,
                        wakeupSource,
                        locationAuth,
                        if (location.hasAltitude()) location.altitude else null),
                motionReading,
                wifi)
    }
}
