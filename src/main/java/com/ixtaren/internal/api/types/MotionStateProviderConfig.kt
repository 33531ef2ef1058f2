package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * Timing of one motion state provider: how long (ms) a signal must hold before it counts, and
 * after how long (ms) an old signal is stale.
 */
data class MotionStateProviderConfig(
    @SerializedName("cooldown") val cooldown: Long?,
    @SerializedName("staleTime") val staleTime: Long
)
