package com.ixtaren.internal.workers.periodic

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.LogLevel

/**
 * Takes a location (the last known one when no fresh fix comes) and the connected wifi and hands
 * them to the engine; also keeps the current wifi scan when signal history is logged.
 */
internal class LocationRefreshWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: PilgrimEngine,
    services: PilgrimServiceContainer.PilgrimServices
) : PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result {
        if (!services.sdkPreferences().isEnabled) return Result.success()
        val source = inputData.getString(WAKEUP_SOURCE)?.let { BackgroundWakeupSource.valueOf(it) }
            ?: BackgroundWakeupSource.PERIODIC_REFRESH
        val locations = services.locationManager()
        val location = try {
            locations.getCurrentLocation(applicationContext) ?: locations.getLastKnownLocation(applicationContext)
        } catch (e: RuntimeException) {
            // No permission, or no fix at all.
            services.logger().addPublicLogNote(LogLevel.ERROR, "No location: ${e.message}")
            null
        }
        if (services.settings().isSignalHistoryLoggingEnabled) {
            services.wifiManager().storeCurrentScan()
        }
        location?.let { engine.processLocation(applicationContext, it, source) }
        services.wifiManager().connectedWifi()?.let { engine.processConnectedWifi(applicationContext, it, source) }
        return Result.success()
    }

    companion object {
        const val WAKEUP_SOURCE = "wakeup_source"
    }
}
