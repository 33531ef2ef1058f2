package com.ixtaren.internal.workers.daily

import android.content.Context
import androidx.work.WorkerParameters
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.internal.workers.PilgrimWorker
import com.ixtaren.pilgrim.PilgrimSdk

/**
 * Tells the server once a day that the SDK still runs here (with battery and location
 * permission); a server that answers with a shutdown stops the SDK.
 */
internal class StillSailingWorker(
    context: Context,
    workerParameters: WorkerParameters,
    engine: PilgrimEngine,
    services: PilgrimServiceContainer.PilgrimServices
) : PilgrimWorker(context, workerParameters, engine, services) {

    override fun doWork(): Result {
        if (!services.sdkPreferences().isEnabled) return Result.success()
        val body = mapOf(
            "timestamp" to System.currentTimeMillis(),
            "battery" to DeviceUtils.getCurrentBatteryLevel(applicationContext),
            "locationAuthorization" to AndroidUtil.getCurrentLocationAuthorization(applicationContext)
        )
        val result = services.requestExecutor().submitBlocking(Requests.get().stillSailing(body))
        if (!result.isSuccessful) return Result.retry()
        if (result.actualResponse?.needsShutdown() == true) {
            PilgrimSdk.stop(applicationContext)
        }
        return Result.success()
    }
}
