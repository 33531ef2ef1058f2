/*
 * Holds the network id, SSID, BSSID and integer IP address that a WifiInfo reports.
 */
package com.ixtaren.internal.models

import android.net.wifi.WifiInfo

data class ConnectedWifiInfo(val networkId: Int, val ssid: String?, val bssid: String?, val ipAddress: Int) {
    constructor(wifiInfo: WifiInfo) : this(wifiInfo.networkId, wifiInfo.ssid, wifiInfo.bssid, wifiInfo.ipAddress)
}
