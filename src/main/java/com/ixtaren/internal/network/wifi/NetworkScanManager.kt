package com.ixtaren.internal.network.wifi

import android.content.Context
import android.net.wifi.WifiManager
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.tables.WifiTrailsTable
import com.ixtaren.internal.models.ConnectedWifiInfo
import com.ixtaren.internal.models.WifiScanResult
import com.ixtaren.internal.models.WifiTrailPoint
import com.ixtaren.internal.pilgrim.CompletePilgrimServices
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

/**
 * Reads the wifi networks the device sees and keeps them as the wifi trail.
 */
class NetworkScanManager(private val context: Context) {

    private val wifiManager: WifiManager?
        get() = context.getSystemService(Context.WIFI_SERVICE) as WifiManager?

    /** The networks of the last system scan; empty without permission or wifi. */
    fun currentScanResults(): List<WifiScanResult> = try {
        wifiManager?.scanResults.orEmpty().map { WifiScanResult.fromScanResult(it) }
    } catch (e: SecurityException) {
        emptyList()
    }

    /** The network the device is connected to, null when none. */
    fun connectedWifi(): ConnectedWifiInfo? = try {
        wifiManager?.connectionInfo?.takeIf { it.networkId != -1 }?.let { ConnectedWifiInfo(it) }
    } catch (e: SecurityException) {
        null
    }

    /** The networks seen now as JSON, as a visit carries them; null when none are seen. */
    fun generateWifiScanParam(): String? =
        currentScanResults().takeIf { it.isNotEmpty() }?.let { Fson.toJson(it, LIST_TYPE) }

    /** The networks of the last scan when it is at most two minutes old, else null. */
    fun getWifiPointsIfValid(): List<WifiScanResult>? {
        val oldest = System.currentTimeMillis() - FRESH_MILLIS
        return currentScanResults().filter { it.timestamp >= oldest }.takeIf { it.isNotEmpty() }
    }

    /** The stored scans taken within two minutes of the time, newest first. */
    fun getWifiScanResultsFromDatabase(time: Long): List<WifiScanResult> =
        wifiTrails().getWifiTrailPoints(time - FRESH_MILLIS, time + FRESH_MILLIS)
            .sortedByDescending { it.timestamp }
            .flatMap { it.wifi }

    /** Stores the networks seen now in the wifi trail; false when none are seen. */
    fun storeCurrentScan(): Boolean {
        val results = currentScanResults()
        if (results.isEmpty()) return false
        wifiTrails().insert(WifiTrailPoint(System.currentTimeMillis(), results))
        return true
    }

    private fun wifiTrails() = CompletePilgrimServices.get().databaseProvider().getTable(WifiTrailsTable::class.java)

    companion object {
        private val FRESH_MILLIS = TimeUnit.MINUTES.toMillis(2)
        private val LIST_TYPE = object : TypeToken<List<WifiScanResult>>() {}
    }
}
