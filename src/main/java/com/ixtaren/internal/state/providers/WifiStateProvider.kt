/*
 * Treats staying on a newly joined wifi network as a sign of stillness. processConnectedWifi
 * compares the reported network with the last one stored in sdkPreferences. When the network
 * differs and the stored timestamp is not stale, it posts a delayed check. If the device is still
 * on the same SSID after the cooldown, the state machine is told STOPPED. initialize must run
 * before a check fires, because stateMachine is a lateinit field set there.
 */
package com.ixtaren.internal.state.providers

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Handler
import com.ixtaren.internal.api.types.MotionStateProviderConfig
import com.ixtaren.internal.models.ConnectedWifiInfo
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.state.MotionDetectionStateMachine
import com.ixtaren.pilgrim.PilgrimLogEntry
import java.util.concurrent.TimeUnit

class WifiStateProvider
/**
 * Creates an activity-aware wifi provider.
 *
 * @param context The context of the current application.
 * @param services Platform access for required services
 * @param config Optional cooldown and stale time configuration
 */
constructor(val context: Context, val services: PilgrimServiceContainer.PilgrimServices, val config: MotionStateProviderConfig? = null) : MotionStateProvider, WifiProvider {

    // The defaults are a 30 second cooldown and 2 hours of staleness; a config replaces both at
    // once.
    private var cooldownMillis = TimeUnit.SECONDS.toMillis(30)
    private var staleTimeMillis = TimeUnit.HOURS.toMillis(2)

    override val name: String
        get() = "WiFi"

    private lateinit var stateMachine: MotionDetectionStateMachine

    init {
        if (config != null) {
            cooldownMillis = config.cooldown!!
            staleTimeMillis = config.staleTime.toLong()
        }
    }

    override fun initialize(stateMachine: MotionDetectionStateMachine) {
        this.stateMachine = stateMachine
    }

    override fun clear() {
        // Proceed with nothing to process.
    }

    override fun reset() {
        // Proceed with nothing to process.
    }

    override fun processConnectedWifi(context: Context,
                                      connectedWifiInfo: ConnectedWifiInfo,
                                      needsEngineRestart: PilgrimEngine.NeedEngineRestart,
                                      logItem: PilgrimLogEntry) {
        val mostRecentWifi = services.sdkPreferences().lastConnectedWifiInfo
        val mostRecentWifiTime = services.sdkPreferences().lastConnectedWifiTimestamp

        val isSameWifi = mostRecentWifi?.ssid == connectedWifiInfo.ssid
        // A stored timestamp of 0 counts as fresh; otherwise it must fall within staleTimeMillis
        // of now, so with 2 hours a timestamp 1 hour old schedules a check and one 3 hours old
        // does not.
        val shouldSchedule = mostRecentWifiTime == 0L || mostRecentWifiTime > System.currentTimeMillis() - staleTimeMillis

        if (!isSameWifi && shouldSchedule) {
            scheduleConnectionCheck(connectedWifiInfo, needsEngineRestart, logItem)
        }

        // The new network is stored whether or not a check was scheduled, so the next call
        // compares against it.
        services.sdkPreferences().lastConnectedWifiInfo = connectedWifiInfo
    }

    private fun scheduleConnectionCheck(connectedWifiInfo: ConnectedWifiInfo,
                                        needsEngineRestart: PilgrimEngine.NeedEngineRestart,
                                        logItem: PilgrimLogEntry) {
        // Handler() binds to the calling thread's Looper, so this must be called on a thread that
        // has one, and the callback runs there.
        Handler().postDelayed({
            val wifiInfo = currentWifiInfo
            // Still on the same network after the cooldown: update the current state.
            if (wifiInfo?.ssid == connectedWifiInfo.ssid) {
                // No location is passed, so the state machine gets only the STOPPED signal.
                stateMachine.updateState(this, null, logItem, needsEngineRestart,
                        MotionDetectionStateMachine.MotionState.STOPPED)
            }
        }, cooldownMillis)

    }

    private val currentWifiInfo: WifiInfo?
        get() = (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo

}
