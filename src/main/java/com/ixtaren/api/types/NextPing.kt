package com.ixtaren.api.types

import com.google.gson.annotations.SerializedName

/**
 * The fence the engine watches after a stop: the stop region, and the earliest time (epoch ms)
 * the next location should be taken.
 */
data class NextPing(
    @SerializedName("stopRegion") val stopRegion: StopRegion,
    @SerializedName("minTime") val minTime: Long
)
