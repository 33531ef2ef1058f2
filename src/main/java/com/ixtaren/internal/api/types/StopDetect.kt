package com.ixtaren.internal.api.types

import com.ixtaren.api.types.LocationPriority
import com.google.gson.annotations.SerializedName

/**
 * Speed-based stop detection: below [lowThres] m/s the user counts as stopped, above [highThres]
 * as moving; [tau] (seconds) smooths the speed; locations are requested at [locationPriority].
 */
data class StopDetect(
    @SerializedName("lowThres") val lowThres: Double = 0.5,
    @SerializedName("highThres") val highThres: Double = 2.0,
    @SerializedName("tau") val tau: Double = 300.0,
    @SerializedName("locationPriority") val locationPriority: LocationPriority = LocationPriority.BALANCED
)
