package com.ixtaren.internal.workers.periodic

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.work.WorkerParameters
import com.ixtaren.internal.beacon.service.ScanTask
import com.ixtaren.internal.data.db.clearTrailsData
import com.ixtaren.internal.data.db.tables.BeaconTrailsTable
import com.ixtaren.internal.models.BeaconTrailPoint
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.internal.util.PilgrimApiUtils
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel
import java.util.concurrent.TimeUnit

/**
 * Adds the wifi networks and (when the settings ask for it) the beacons around to the trail, and
 * uploads the trail of the last day when the trail endpoint is on; an uploaded trail is dropped.
 */
internal class TrailsWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: PilgrimEngine,
    services: PilgrimServiceContainer.PilgrimServices
) : PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result {
        if (!services.sdkPreferences().isEnabled) return Result.success()
        val settings = services.settings()
        services.wifiManager().storeCurrentScan()

        val scanSeconds = settings.beaconScanSeconds
        if (scanSeconds > 0 && canScanBeacons()) {
            val beacons = services.databaseProvider().getTable(BeaconTrailsTable::class.java)
            ScanTask { timestamp, results -> beacons.insert(BeaconTrailPoint(timestamp, results)) }
                .startScan(applicationContext, scanSeconds)
        }

        if (!settings.shouldUseTrailEndpoint()) return Result.success()
        val trail = PilgrimApiUtils.getTrailsData(services, TimeUnit.DAYS.toMinutes(1).toInt()) ?: return Result.success()
        val result = services.api().pilgrimTrail(trail, settings.shouldCollectCarrierId())
        if (!result.isSuccessful) {
            services.logger().addInternalLogNote(LogLevel.DEBUG, "Trail upload failed: $result")
            return Result.retry()
        }
        clearTrailsData(services.databaseProvider())
        return Result.success()
    }

    private fun canScanBeacons(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AndroidUtil.isPermissionGranted(applicationContext, Manifest.permission.BLUETOOTH_SCAN)
        } else {
            AndroidUtil.isPermissionGranted(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION)
        }
}
