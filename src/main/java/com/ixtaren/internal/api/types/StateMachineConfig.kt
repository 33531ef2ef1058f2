package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * Which providers feed the motion state machine, as the server configures it.
 */
data class StateMachineConfig(
    @SerializedName("providers") val providers: List<Provider>?
) {
    data class Provider(
        @SerializedName("type") val type: MotionStateProviderType,
        @SerializedName("enabled") val enabled: Boolean,
        @SerializedName("weight") val weight: Double,
        @SerializedName("config") val config: MotionStateProviderConfig?
    )
}
