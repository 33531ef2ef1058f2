package com.ixtaren.internal.pilgrim

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.MotionStateProviderType
import com.ixtaren.internal.models.ConnectedWifiInfo
import com.ixtaren.internal.receivers.ActivityTransitionReceiver
import com.ixtaren.internal.state.StateMachineFeature
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.internal.workers.DailyJobRequestBuilder
import com.ixtaren.internal.workers.daily.PilgrimReportWorker
import com.ixtaren.internal.workers.daily.StillSailingWorker
import com.ixtaren.internal.workers.periodic.LocationRefreshWorker
import com.ixtaren.internal.workers.periodic.TrailsWorker
import com.ixtaren.pilgrim.LogLevel
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Runs the SDK: schedules the workers that take locations and upload trails, asks Play services
 * for activity transitions when the state machine listens to them, and hands every location,
 * motion and wifi signal to the features (geofences, motion state machine) on its own thread.
 * A feature that changed the settings asks for a restart, which reschedules the work.
 */
class PilgrimEngine internal constructor(private val services: PilgrimServiceContainer.PilgrimServices) {

    /** Set by any step that needs the engine restarted once the current signal is processed. */
    class NeedEngineRestart {
        @Volatile
        var isNeeded: Boolean = false
            private set

        /** A false value never clears an earlier request. */
        fun setOnlyIfTrue(value: Boolean) {
            if (value) isNeeded = true
        }
    }

    private val geofenceFeature = GeofenceFeature()
    private val features: List<PilgrimFeature> = listOf(geofenceFeature, StateMachineFeature())

    private val thread = HandlerThread("PilgrimEngine").apply { start() }
    private val handler = Handler(thread.looper)

    @Volatile
    private var initialized = false

    /**
     * Starts (or, with [forceRestart], restarts) the scheduled work; when the SDK is disabled it
     * stops everything instead.
     */
    fun start(context: Context, forceRestart: Boolean) {
        val appContext = context.applicationContext
        if (!services.sdkPreferences().isEnabled) {
            stop(appContext)
            return
        }
        initialize(appContext)
        scheduleWork(appContext, forceRestart)
        updateActivityTransitions(appContext)
    }

    /** Cancels the work and the activity updates. */
    fun stop(context: Context) {
        val appContext = context.applicationContext
        if (WorkManager.isInitialized()) {
            WorkManager.getInstance(appContext).apply {
                WORK_NAMES.forEach { cancelUniqueWork(it) }
            }
        }
        removeActivityTransitions(appContext)
    }

    /** The geofence feature, set up. */
    internal fun geofences(context: Context): GeofenceFeature {
        initialize(context.applicationContext)
        return geofenceFeature
    }

    /** Forgets everything the features stored (e.g. on logout). */
    fun clear(context: Context) {
        initialize(context.applicationContext)
        onEngineThread(context.applicationContext) { _ -> features.forEach { it.clear(context.applicationContext) } }
    }

    fun processLocation(context: Context, location: FoursquareLocation, wakeupSource: BackgroundWakeupSource) {
        val appContext = context.applicationContext
        initialize(appContext)
        onEngineThread(appContext) { restart ->
            if (services.settings().isSleeping) {
                services.logger().addInternalLogNote(LogLevel.DEBUG, "Sleeping, location not processed")
                return@onEngineThread
            }
            features.filterIsInstance<LocationProcessingFeature>().filter { it.isEnabled }.forEach {
                it.processLocation(appContext, location, wakeupSource, restart)
            }
        }
    }

    fun processMotion(
        context: Context,
        activityRecognition: ActivityRecognitionResult?,
        activityTransition: ActivityTransitionResult,
        wakeupSource: BackgroundWakeupSource
    ) {
        val appContext = context.applicationContext
        initialize(appContext)
        onEngineThread(appContext) { restart ->
            features.filterIsInstance<MotionProcessingFeature>().filter { it.isEnabled }.forEach {
                it.processMotion(appContext, activityRecognition, activityTransition, wakeupSource, restart)
            }
        }
    }

    fun processConnectedWifi(context: Context, wifiInfo: ConnectedWifiInfo, wakeupSource: BackgroundWakeupSource) {
        val appContext = context.applicationContext
        initialize(appContext)
        onEngineThread(appContext) { restart ->
            features.filterIsInstance<WifiProcessingFeature>().filter { it.isEnabled }.forEach {
                it.processConnectedWifi(appContext, wifiInfo, wakeupSource, restart)
            }
        }
    }

    private fun initialize(context: Context) {
        if (initialized) return
        onEngineThread(context) { _ ->
            if (!initialized) {
                features.forEach { it.initialize(context, this, services) }
                initialized = true
            }
        }
    }

    /**
     * Runs the block on the engine thread and waits for it (at most a minute), unless already on
     * it. A failure is reported, not thrown; a requested restart follows the block.
     */
    private fun onEngineThread(context: Context, block: (NeedEngineRestart) -> Unit) {
        val run = Runnable {
            val restart = NeedEngineRestart()
            try {
                block(restart)
            } catch (e: Exception) {
                services.errorReporter().reportException(e)
                services.logger().addPublicLogNote(LogLevel.ERROR, "Error while processing", e)
            }
            if (restart.isNeeded) {
                features.forEach { it.onSdkConfigurationChanged() }
                start(context, true)
            }
        }
        if (Looper.myLooper() == thread.looper) {
            run.run()
            return
        }
        val done = CountDownLatch(1)
        handler.post {
            try {
                run.run()
            } finally {
                done.countDown()
            }
        }
        try {
            done.await(1, TimeUnit.MINUTES)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    private fun scheduleWork(context: Context, forceRestart: Boolean) {
        if (!WorkManager.isInitialized()) {
            services.logger().addPublicLogNote(LogLevel.ERROR, "WorkManager is not initialized, nothing scheduled")
            return
        }
        val workManager = WorkManager.getInstance(context)
        val network = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // The system runs periodic work at most every 15 minutes.
        val interval = services.settings().pollingIntervalInSeconds.coerceAtLeast(TimeUnit.MINUTES.toSeconds(15))
        workManager.enqueueUniquePeriodicWork(
            LOCATION_REFRESH,
            if (forceRestart) ExistingPeriodicWorkPolicy.UPDATE else ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(LocationRefreshWorker::class.java, interval, TimeUnit.SECONDS).build()
        )
        workManager.enqueueUniquePeriodicWork(
            TRAILS, ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(TrailsWorker::class.java, 1, TimeUnit.HOURS).setConstraints(network).build()
        )
        workManager.enqueueUniquePeriodicWork(
            STILL_SAILING, ExistingPeriodicWorkPolicy.KEEP,
            DailyJobRequestBuilder<StillSailingWorker>().setConstraints(network).build()
        )
        workManager.enqueueUniquePeriodicWork(
            REPORT, ExistingPeriodicWorkPolicy.KEEP,
            DailyJobRequestBuilder<PilgrimReportWorker>().setConstraints(network).build()
        )
        if (forceRestart) {
            // A first location right away rather than one interval later.
            workManager.enqueueUniqueWork(
                FIRST_LOCATION, ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(LocationRefreshWorker::class.java)
                    .setInputData(workDataOf(LocationRefreshWorker.WAKEUP_SOURCE to BackgroundWakeupSource.SDK_START.name))
                    .build()
            )
        }
    }

    /** Listens to activity transitions only while the state machine has that provider on. */
    private fun updateActivityTransitions(context: Context) {
        val wanted = services.settings().stateMachineConfig?.providers.orEmpty()
            .any { it.type == MotionStateProviderType.ACTIVITY_RECOGNITION && it.enabled }
        val allowed = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
            AndroidUtil.isPermissionGranted(context, Manifest.permission.ACTIVITY_RECOGNITION)
        if (!wanted || !allowed) {
            removeActivityTransitions(context)
            return
        }
        val transitions = TRANSITION_ACTIVITIES.flatMap { activity ->
            listOf(ActivityTransition.ACTIVITY_TRANSITION_ENTER, ActivityTransition.ACTIVITY_TRANSITION_EXIT).map {
                ActivityTransition.Builder().setActivityType(activity).setActivityTransition(it).build()
            }
        }
        try {
            ActivityRecognition.getClient(context)
                .requestActivityTransitionUpdates(ActivityTransitionRequest(transitions), transitionIntent(context))
        } catch (e: RuntimeException) {
            // Without the permission or Play services there are no activity updates.
            services.errorReporter().reportException(e)
        }
    }

    private fun removeActivityTransitions(context: Context) {
        try {
            ActivityRecognition.getClient(context).removeActivityTransitionUpdates(transitionIntent(context))
        } catch (e: RuntimeException) {
            // Without the permission or Play services there are no activity updates.
            services.errorReporter().reportException(e)
        }
    }

    private fun transitionIntent(context: Context): PendingIntent = PendingIntent.getBroadcast(
        context, 0, Intent(context, ActivityTransitionReceiver::class.java),
        // Play services fills the result in, so the intent must stay mutable.
        PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
    )

    companion object {
        private const val LOCATION_REFRESH = "pilgrim_location_refresh"
        private const val FIRST_LOCATION = "pilgrim_first_location"
        private const val TRAILS = "pilgrim_trails"
        private const val STILL_SAILING = "pilgrim_still_sailing"
        private const val REPORT = "pilgrim_report"
        private val WORK_NAMES = listOf(LOCATION_REFRESH, FIRST_LOCATION, TRAILS, STILL_SAILING, REPORT)
        private val TRANSITION_ACTIVITIES = listOf(
            DetectedActivity.STILL, DetectedActivity.WALKING, DetectedActivity.RUNNING,
            DetectedActivity.ON_BICYCLE, DetectedActivity.IN_VEHICLE
        )
    }
}
