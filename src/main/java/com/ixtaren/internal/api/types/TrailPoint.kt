package com.ixtaren.internal.api.types

import com.ixtaren.internal.models.BeaconScanResult
import com.ixtaren.internal.models.WifiScanResult
import com.google.gson.annotations.SerializedName

/**
 * One point of an uploaded trail: any of a location, a motion reading, a wifi scan and a beacon
 * scan.
 */
data class TrailPoint(
    @SerializedName("location") val location: TrailLocation? = null,
    @SerializedName("motion") val motionReading: GoogleMotionReading? = null,
    @SerializedName("wifi") val wifi: List<WifiScanResult>? = null,
    @SerializedName("beacons") val beacons: List<BeaconScanResult>? = null
)
