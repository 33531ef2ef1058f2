/*
 * Groups beacon scan results with a timestamp and converts them into a TrailPoint, passing only
 * the beacons.
 */
package com.ixtaren.internal.models

import com.ixtaren.internal.api.types.TrailPoint

class BeaconTrailPoint(
    val timestamp : Long,
    val beacons : List<BeaconScanResult>
) {
    fun toTrailPoint(): TrailPoint {
        return TrailPoint(
            beacons = beacons
        )
    }
}
