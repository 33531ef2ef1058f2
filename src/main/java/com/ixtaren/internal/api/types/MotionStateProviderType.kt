package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * The signals the motion state machine can listen to.
 */
enum class MotionStateProviderType {
    @SerializedName("activity_recognition") ACTIVITY_RECOGNITION,
    @SerializedName("location") LOCATION,
    @SerializedName("wifi") WIFI
}
