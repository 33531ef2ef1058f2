/*
 * Builds the four known workers for WorkManager and hands each one the same engine and services
 * this factory was built with. Names are matched against the workers' fully qualified class names,
 * which WorkManager stored when the work was enqueued.
 */
package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.workers.daily.PilgrimReportWorker
import com.ixtaren.internal.workers.daily.StillSailingWorker
import com.ixtaren.internal.workers.periodic.LocationRefreshWorker
import com.ixtaren.internal.workers.periodic.TrailsWorker

internal class PilgrimWorkerFactory(
    private val engine: PilgrimEngine,
    private val services: PilgrimServiceContainer.PilgrimServices
) : WorkerFactory() {
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // The constructor references share one signature, so all four fit one function type.
        val constructor: ((Context, WorkerParameters, PilgrimEngine, PilgrimServiceContainer.PilgrimServices) -> ListenableWorker)? = when (workerClassName) {
            StillSailingWorker::class.java.name -> ::StillSailingWorker
            PilgrimReportWorker::class.java.name -> ::PilgrimReportWorker
            LocationRefreshWorker::class.java.name -> ::LocationRefreshWorker
            TrailsWorker::class.java.name -> ::TrailsWorker
            else -> null
        }
        // An unknown name yields null, which lets WorkManager fall back to its default factory for
        // that worker.
        return constructor?.invoke(
            appContext,
            workerParameters,
            engine,
            services
        )
    }
}
