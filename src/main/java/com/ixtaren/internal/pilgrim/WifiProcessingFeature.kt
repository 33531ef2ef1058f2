package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.models.ConnectedWifiInfo
import com.ixtaren.internal.pilgrim.PilgrimEngine.NeedEngineRestart

/**
 * A feature that is handed the wifi network the device is connected to.
 */
internal interface WifiProcessingFeature : PilgrimFeature {

    fun processConnectedWifi(context: Context,
                             wifiInfo: ConnectedWifiInfo,
                             wakeupSource: BackgroundWakeupSource,
                             needsEngineRestart: NeedEngineRestart)
}
