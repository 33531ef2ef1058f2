package com.ixtaren.api.types

import com.google.gson.annotations.SerializedName

/**
 * The circle around the place where the user stopped: centre and radius in metres.
 */
data class StopRegion(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("radius") val radius: Double
)
