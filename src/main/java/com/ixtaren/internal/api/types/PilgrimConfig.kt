package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * The SDK settings the server sends with a search; a value left out keeps its current setting.
 */
data class PilgrimConfig(
    @SerializedName("stopDetect") val stopDetect: StopDetect? = null,
    @SerializedName("stateMachine") val stateMachine: StateMachineConfig? = null,
    @SerializedName("useStateMachine") val useStateMachine: Boolean? = null,
    @SerializedName("pollingIntervalSeconds") val pollingIntervalSeconds: Long? = null,
    @SerializedName("lowBatteryPollingIntervalSeconds") val lowBatteryPollingIntervalSeconds: Long? = null,
    @SerializedName("minBatteryLevel") val minBatteryLevel: Int? = null,
    @SerializedName("stopRadius") val stopRadius: Double? = null,
    @SerializedName("collectCarrierId") val collectCarrierId: Boolean? = null,
    @SerializedName("useTrailEndpoint") val useTrailEndpoint: Boolean? = null,
    @SerializedName("signalHistoryLogging") val signalHistoryLogging: Boolean? = null,
    @SerializedName("collectMallModeTrails") val collectMallModeTrails: Boolean? = null,
    @SerializedName("mallMode") val mallMode: Boolean? = null,
    @SerializedName("beaconScanSeconds") val beaconScanSeconds: Int? = null
)
