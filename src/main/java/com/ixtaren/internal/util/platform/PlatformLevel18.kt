/*
 * From API 18, reports Wi-Fi as usable when it is on, or when scanning stays available while it is
 * off.
 */
package com.ixtaren.internal.util.platform

import android.annotation.TargetApi
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

@Suppress("DEPRECATION")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
internal open class PlatformLevel18 : PlatformLevel17() {
    override fun isWiFiEnabled(context: Context): Boolean {
        val wificlient = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        try {
            return wificlient != null &&
                    (wificlient.isWifiEnabled || wificlient.isScanAlwaysAvailable)
        } catch (e: Exception) {
            return false
        }
    }
}
