package com.ixtaren.api.types.geofence.area

import com.google.gson.annotations.SerializedName

/** A point of a geofence area in degrees. */
data class LatLng(
    @SerializedName("lat") val latitude: Double,
    @SerializedName("lng") val longitude: Double
)
