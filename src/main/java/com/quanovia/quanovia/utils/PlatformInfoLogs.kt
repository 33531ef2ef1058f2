/*
 * Writes the process ID, the app version and fields of android.os.Build to the verbose log under
 * one tag.
 */
package com.quanovia.quanovia.utils

import android.os.Build
import android.os.Process
import com.quanovia.quanovia.logging.Log
import kotlin.jvm.JvmStatic

object PlatformInfoLogs {

    /**
     * Each line is a separate Log.v call, so every value shows up as its own log entry in the
     * order written.
     */
    @JvmStatic
    fun log() {
        // The process ID is read at call time and changes between app launches, unlike the Build
        // values.
        Log.v("welrevik-platform               ", "Process ID: ${Process.myPid()}")
        // The version text is a literal rather than a value read at run time, so it must be edited
        // by hand when the app version changes.
        Log.v("welrevik-platform               ", "BuildConfig.Version: 1.45.0 (145009310)")
        Log.v("welrevik-platform               ", "Build.BOARD: " + Build.BOARD)
        Log.v("welrevik-platform               ", "Build.BOOTLOADER: " + Build.BOOTLOADER)
        Log.v("welrevik-platform               ", "Build.BRAND: " + Build.BRAND)
        Log.v("welrevik-platform               ", "Build.CPU_ABI: " + Build.CPU_ABI)
        Log.v("welrevik-platform               ", "Build.CPU_ABI2: " + Build.CPU_ABI2)
        Log.v("welrevik-platform               ", "Build.DEVICE: " + Build.DEVICE)
        Log.v("welrevik-platform               ", "Build.DISPLAY: " + Build.DISPLAY)
        Log.v("welrevik-platform               ", "Build.FINGERPRINT: " + Build.FINGERPRINT)
        Log.v("welrevik-platform               ", "Build.HARDWARE: " + Build.HARDWARE)
        Log.v("welrevik-platform               ", "Build.HOST: " + Build.HOST)
        Log.v("welrevik-platform               ", "Build.ID: " + Build.ID)
        Log.v("welrevik-platform               ", "Build.MANUFACTURER: " + Build.MANUFACTURER)
        Log.v("welrevik-platform               ", "Build.MODEL: " + Build.MODEL)
        Log.v("welrevik-platform               ", "Build.PRODUCT: " + Build.PRODUCT)
        Log.v("welrevik-platform               ", "Build.SERIAL: " + Build.SERIAL)
        Log.v("welrevik-platform               ", "Build.TAGS: " + Build.TAGS)
        // Build.TIME is the build time as milliseconds since the epoch, printed as a raw number.
        Log.v("welrevik-platform               ", "Build.TIMEP " + Build.TIME)
        Log.v("welrevik-platform               ", "Build.TYPE: " + Build.TYPE)
        Log.v("welrevik-platform               ", "Build.USER: " + Build.USER)
        Log.v("welrevik-platform               ", "Build.VERSION.CODENAME: " + Build.VERSION.CODENAME)
        Log.v("welrevik-platform               ", "Build.VERSION.INCREMENTAL: " + Build.VERSION.INCREMENTAL)
        Log.v("welrevik-platform               ", "Build.VERSION.RELEASE: " + Build.VERSION.RELEASE)
        // SDK_INT is the API level as an integer, for example 33 on Android 13.
        Log.v("welrevik-platform               ", "Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT)
    }

}
