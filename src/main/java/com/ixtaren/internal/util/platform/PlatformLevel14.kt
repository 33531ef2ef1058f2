/*
 * Holds the baseline checks for the oldest supported versions, read from sticky broadcasts, system
 * services and settings. Each check treats a missing service or value as false.
 */
package com.ixtaren.internal.util.platform

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.provider.Settings
import java.util.concurrent.TimeUnit

@Suppress("UNUSED_PARAMETER")
internal open class PlatformLevel14 : PlatformLevel() {
    override fun isDeviceCharging(context: Context): Boolean {
        // A null receiver only reads the last sticky battery broadcast. If there is none, status
        // stays -1 and the method returns false. A full battery also counts as charging.
        val batteryStatus = context.registerReceiver(
            null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL
    }

    override fun isWiFiEnabled(context: Context): Boolean {
        val wificlient = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return wificlient?.isWifiEnabled == true
    }

    override fun isAirplaneMode(context: Context): Boolean {
        // A missing setting reads as 0, which means off.
        val airplaneMode = Settings.System.getInt(
            context.contentResolver,
            Settings.System.AIRPLANE_MODE_ON,
            0
        )
        return airplaneMode != 0
    }

    /**
     * Only the finishing state is checked here; PlatformLevel17 also checks the destroyed state.
     */
    override fun isDestroyed(activity: Activity?): Boolean {
        return activity == null || activity.isFinishing
    }

    override fun hasNetwork(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }

    override fun getScanResultTimestampSeconds(scanResult: ScanResult): Long {
        // The scan result is not read; the method returns the current wall-clock time in seconds.
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    }

    override fun terminateApp(
        context: Context,
        rootActivityClass: Class<out Activity>
    ) {
        // NEW_TASK lets a context that is not an activity start it. With CLEAR_TASK, the existing
        // task is emptied so the root activity starts alone.
        Intent(context, rootActivityClass).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }.also { context.startActivity(it) }
    }
}
