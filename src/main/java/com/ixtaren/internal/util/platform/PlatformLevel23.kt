/*
 * From API 23, asks the battery service directly whether the device is charging. If that service
 * is missing, it falls back to the sticky broadcast check.
 */
package com.ixtaren.internal.util.platform

import android.annotation.TargetApi
import android.content.Context
import android.os.BatteryManager
import android.os.Build

@TargetApi(Build.VERSION_CODES.M)
@Suppress("unused")
internal open class PlatformLevel23 : PlatformLevel18() {
    override fun isDeviceCharging(context: Context): Boolean =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?)?.isCharging
            ?: super.isDeviceCharging(context)
}
