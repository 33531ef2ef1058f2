package com.ixtaren.internal.workers

import android.content.Context
import androidx.work.PeriodicWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
inline fun <reified W : PilgrimWorker> DailyJobRequestBuilder() =
    PeriodicWorkRequest.Builder(
        W::class.java,
        24L,
        TimeUnit.HOURS,
        300000L,
        TimeUnit.MILLISECONDS
    ).setInitialDelay(computeInitialDelay(), TimeUnit.MILLISECONDS)

// Delay until a random time shortly after midnight, tomorrow if that time has already passed
private fun computeInitialDelay(): Long {
    val dueDate = Calendar.getInstance()
    // With AM_PM set to AM, HOUR 0 to 2 gives a time from midnight up to 2:58 today.
    dueDate[Calendar.AM_PM] = Calendar.AM
    dueDate[Calendar.HOUR] = Random.nextInt(0, 3)
    // The upper bound is exclusive, so minutes range from 0 to 58.
    dueDate[Calendar.MINUTE] = Random.nextInt(0, 59)
    dueDate[Calendar.SECOND] = 0
    val currentDate = Calendar.getInstance()
    if (dueDate.before(currentDate)) {
        // A time already past moves to the same time tomorrow, so the delay is never negative.
        dueDate.add(Calendar.HOUR_OF_DAY, 24)
    }
    return dueDate.timeInMillis - currentDate.timeInMillis
}

/**
 * A worker of the SDK: it gets the engine and the services from [PilgrimWorkerFactory].
 */
abstract class PilgrimWorker(
    context: Context,
    workerParameters: WorkerParameters,
    protected val engine: PilgrimEngine,
    protected val services: PilgrimServiceContainer.PilgrimServices
) : Worker(context, workerParameters)
