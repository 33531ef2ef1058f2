/*
 * Gson-mapped record of one Wi-Fi scan, built from a platform ScanResult with its timestamp
 * converted to milliseconds.
 */
package com.ixtaren.internal.models

import android.net.wifi.ScanResult
import com.ixtaren.internal.util.platform.PlatformLevel
import com.google.gson.annotations.SerializedName
import java.util.concurrent.TimeUnit

data class WifiScanResult(
        @SerializedName("timestamp") val timestamp: Long,
        @SerializedName("ssid") val ssid: String,
        @SerializedName("bssid") val bssid: String,
        @SerializedName(
                value = "frequency",
                alternate = ["frequecy"]) val frequecy: Int,
        @SerializedName("rssi") val rssi: Int
) {
    companion object {
        /**
         * The platform reports seconds, so 5 becomes 5000 ms; rssi takes the signal level, and
         * Gson also reads frequency from a "frequecy" key.
         */
        fun fromScanResult(result: ScanResult) = WifiScanResult(
                TimeUnit.SECONDS.toMillis(PlatformLevel.get().getScanResultTimestampSeconds(result)),
                result.SSID,
                result.BSSID,
                result.frequency,
                result.level
        )
    }
}
