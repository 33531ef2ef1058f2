package com.ixtaren.api.types.geofence.area

import com.google.gson.annotations.SerializedName

/**
 * The area around which the current geofences were fetched: its centre and the distance in metres
 * from it at which a new set is fetched.
 */
data class GeofenceRegion(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("threshold") val threshold: Double
)
