package com.ixtaren.internal.api.types

import com.google.android.gms.location.DetectedActivity
import com.google.gson.annotations.SerializedName

/**
 * The user's activity as Play services recognised it, at a time in epoch milliseconds.
 */
data class GoogleMotionReading(
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("motionType") val motionType: MotionType
) {
    /** The activities, each with its DetectedActivity value. */
    enum class MotionType(val detectedActivityType: Int) {
        IN_VEHICLE(DetectedActivity.IN_VEHICLE),
        ON_BICYCLE(DetectedActivity.ON_BICYCLE),
        ON_FOOT(DetectedActivity.ON_FOOT),
        STILL(DetectedActivity.STILL),
        UNKNOWN(DetectedActivity.UNKNOWN),
        TILTING(DetectedActivity.TILTING),
        WALKING(DetectedActivity.WALKING),
        RUNNING(DetectedActivity.RUNNING);

        companion object {
            /** A value DetectedActivity does not define gives UNKNOWN. */
            @JvmStatic
            fun fromDetectedActivityMagicInt(type: Int): MotionType =
                values().firstOrNull { it.detectedActivityType == type } ?: UNKNOWN
        }
    }

    companion object {
        @JvmStatic
        fun from(timestamp: Long, detectedActivityType: Int) =
            GoogleMotionReading(timestamp, MotionType.fromDetectedActivityMagicInt(detectedActivityType))
    }
}
