package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * How a stop was found: from the smoothed speed of the locations, or by the motion state machine
 * that also weighs activity and wifi signals.
 */
enum class StopDetectionAlgorithm {
    @SerializedName("ema") EMA,
    @SerializedName("state_machine") STATE_MACHINE
}
