package com.ixtaren.internal.jobs

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.pilgrim.PilgrimSdk
import java.util.concurrent.TimeUnit

/**
 * Sends geofence events (gzipped JSON in Base64) to the server when the device is online, retrying
 * until the server took them.
 */
internal class GeofenceEventSubmissionJob private constructor(private val request: OneTimeWorkRequest) {

    fun schedule() {
        if (WorkManager.isInitialized()) WorkManager.getInstance().enqueue(request)
    }

    class SubmissionWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
        override fun doWork(): Result {
            val events = inputData.getString(EVENTS) ?: return Result.failure()
            val services = PilgrimSdk.init(applicationContext).services
            val result = services.requestExecutor().submitBlocking(Requests.get().submitGeofenceEvents(events))
            return if (result.isSuccessful) Result.success() else Result.retry()
        }
    }

    companion object {
        private const val EVENTS = "events"

        @JvmStatic
        fun newJob(events: String) = GeofenceEventSubmissionJob(
            OneTimeWorkRequest.Builder(SubmissionWorker::class.java)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 1, TimeUnit.MINUTES)
                .setInputData(workDataOf(EVENTS to events))
                .build()
        )
    }
}
