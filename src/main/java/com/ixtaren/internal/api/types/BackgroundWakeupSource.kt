package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * What woke the SDK up to take a location or a motion reading.
 */
enum class BackgroundWakeupSource {
    @SerializedName("periodic_refresh") PERIODIC_REFRESH,
    @SerializedName("activity_transition") ACTIVITY_TRANSITION,
    @SerializedName("wifi_change") WIFI_CHANGE,
    @SerializedName("sdk_start") SDK_START,
    @SerializedName("unknown") UNKNOWN
}
