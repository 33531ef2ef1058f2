package com.ixtaren.internal.state.providers

import android.content.Context
import com.ixtaren.internal.models.ConnectedWifiInfo
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.pilgrim.PilgrimLogEntry

/**
 * Provides wifi updates to the motion detection state machine. An
 * activity-aware wifi provider processes changes to the device's wifi
 * connection and sends the information to the state machine. The state
 * machine uses the wifi call as a signal of stillness.
 */
interface WifiProvider : MotionStateProvider {
    /**
     * Process incoming connected wifi information.
     *
     * @param connectedWifiInfo Provides information on the user's current
     * connection.
     */
    fun processConnectedWifi(
            context: Context,
            connectedWifiInfo: ConnectedWifiInfo,
            needsEngineRestart: PilgrimEngine.NeedEngineRestart,
            logItem: PilgrimLogEntry)
}
