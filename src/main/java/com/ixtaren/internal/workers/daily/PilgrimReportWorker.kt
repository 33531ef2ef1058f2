package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.data.db.tables.BatteryWatcherTable
import com.ixtaren.internal.data.db.tables.FailedVisitsTable
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.workers.PilgrimWorker

/**
 * The daily report: sends again the departures the server missed, then the battery samples of the
 * day. What was delivered is dropped; anything left makes the worker retry.
 */
internal class PilgrimReportWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: PilgrimEngine,
    services: PilgrimServiceContainer.PilgrimServices
) : PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result {
        val db = services.databaseProvider()
        var complete = true

        val failedVisits = db.getTable(FailedVisitsTable::class.java)
        failedVisits.failedVisits.forEach { failed ->
            val result = services.api().visitsAdd(
                failed.location, failed.visit, null, true,
                services.settings().shouldCollectCarrierId(), failed.visit.stateProvider ?: PROVIDER
            )
            if (result.isSuccessful) failedVisits.delete(failed.id) else complete = false
        }

        val battery = db.getTable(BatteryWatcherTable::class.java)
        val samples = battery.samples
        if (samples.isNotEmpty()) {
            val result = services.requestExecutor().submitBlocking(Requests.get().report(mapOf("batterySamples" to samples)))
            if (result.isSuccessful) battery.clearSamplesUntil(samples.last().timestamp) else complete = false
        }
        return if (complete) Result.success() else Result.retry()
    }

    companion object {
        private const val PROVIDER = "report"
    }
}
