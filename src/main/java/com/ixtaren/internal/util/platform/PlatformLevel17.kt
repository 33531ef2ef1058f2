/*
 * From API 17, reads airplane mode from global settings, counts destroyed activities as gone, and
 * converts a scan's boot-relative timestamp to wall-clock seconds.
 */
package com.ixtaren.internal.util.platform

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.net.wifi.ScanResult
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import java.util.concurrent.TimeUnit

@Suppress("unused")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
internal open class PlatformLevel17 : PlatformLevel14() {

    override fun isAirplaneMode(context: Context): Boolean {
        val airplaneMode = Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        )
        return airplaneMode != 0
    }

    @SuppressLint("ObsoleteSdkInt")
    override fun isDestroyed(activity: Activity?): Boolean {
        // A null activity counts as destroyed.
        return activity == null || activity.isDestroyed || activity.isFinishing
    }

    override fun getScanResultTimestampSeconds(scanResult: ScanResult): Long {
        // scanResult.timestamp is microseconds since boot
        val bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val scanTime = TimeUnit.MICROSECONDS.toMillis(scanResult.timestamp)
        // For example, a current time of 1,000,000 ms and an uptime of 400,000 ms put boot at
        // 600,000 ms. A scan at 300,000,000 µs adds 300,000 ms, which gives 900 s.
        return TimeUnit.MILLISECONDS.toSeconds(bootTime + scanTime)
    }
}
