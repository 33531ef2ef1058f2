package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * A location as it is uploaded in a trail; altitude is null when the fix had none.
 */
data class TrailLocation(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("hacc") val accuracy: Double,
    @SerializedName("speed") val speed: Double,
    @SerializedName("heading") val heading: Double,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("wakeupSource") val wakeupSource: BackgroundWakeupSource,
    @SerializedName("locationAuth") val locationAuth: LocationAuthorization,
    @SerializedName("altitude") val altitude: Double?
)
