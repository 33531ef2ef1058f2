/*
 * Declares the device and app checks that differ by Android version, and picks one implementation
 * per API level. The subclasses form a chain, and each one overrides only what changed at its
 * level. get() caches the chosen instance behind a soft reference, so it can be rebuilt if it is
 * collected.
 */
package com.ixtaren.internal.util.platform

import android.app.Activity
import android.content.Context
import android.net.wifi.ScanResult
import android.os.Build
import java.lang.ref.SoftReference

@Suppress("UNUSED")
internal abstract class PlatformLevel {

    abstract fun isDeviceCharging(context: Context): Boolean
    abstract fun isWiFiEnabled(context: Context): Boolean
    abstract fun isAirplaneMode(context: Context): Boolean
    abstract fun hasNetwork(context: Context): Boolean
    abstract fun isDestroyed(activity: Activity?): Boolean
    abstract fun terminateApp(
        context: Context,
        rootActivityClass: Class<out Activity>
    )

    abstract fun getScanResultTimestampSeconds(scanResult: ScanResult): Long

    companion object {

        private var cachedLevel: SoftReference<PlatformLevel>? = null

        @JvmStatic
        fun get(): PlatformLevel {
            val level = cachedLevel?.get()
            return if (level != null) {
                level
            } else {
                // For example, API 21 falls in the 18 through 22 range and gets PlatformLevel18,
                // while API 16 and below get PlatformLevel14.
                when {
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN -> PlatformLevel14()
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 -> PlatformLevel17()
                    Build.VERSION.SDK_INT in Build.VERSION_CODES.JELLY_BEAN_MR2..Build.VERSION_CODES.LOLLIPOP_MR1 -> PlatformLevel18()
                    else -> PlatformLevel23()
                }.also { cachedLevel = SoftReference(it) }
            }
        }

    }
}
