/*
 * Turns Google activity transitions into MOVING or STOPPED reports for the state machine. Each
 * transition's ENTER events are stored as trail points on a background thread, and the most likely
 * activity is published as a motion reading. The latest ENTER event picks a MovingState, which is
 * persisted and then verified after a cooldown. A VerificationThread sleeps for the cooldown and
 * reports to updateState only if the persisted state still matches, so a newer transition during
 * the wait overrides the older one. Transitions are ignored until initialize supplies the state
 * machine.
 */
package com.ixtaren.internal.state.providers

import android.content.Context
import android.os.SystemClock
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.data.db.tables.TransitionActivityTable
import com.ixtaren.internal.models.TransitionActivityTrailPoint
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.pilgrim.SdkPreferences
import com.ixtaren.internal.state.MotionDetectionStateMachine
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import java.util.concurrent.TimeUnit

class ActivityMotionStateProvider(
        private val services: PilgrimServiceContainer.PilgrimServices,
        private val sdkPreferences: SdkPreferences
) : MotionStateProvider, ActivityTransitionProvider {

    companion object {}

    enum class MovingState {
        Moving,
        Stopped
    }

    /**
     * Reads the persisted previousState after the sleep, not the value at start. E.g. with a 60 s
     * cooldown, Stopped at 0 s then Moving at 30 s: the first thread wakes at 60 s, sees Moving
     * and does nothing, and the second reports MOVING at 90 s. Any exception, including an
     * interrupt during the sleep, ends the thread without a report.
     */
    class VerificationThread(
            val provider: ActivityMotionStateProvider,
            val newState: MovingState,
            val logItem: PilgrimLogEntry,
            val needsEngineRestart: PilgrimEngine.NeedEngineRestart,
            val cooldown: Long
    ) : Thread() {
        override fun run() {
            try {
                Thread.sleep(cooldown)
                val previousState = provider.previousState
                if (previousState == newState) {
                    val newMotionState = if (newState == MovingState.Moving) MotionDetectionStateMachine.MotionState.MOVING else MotionDetectionStateMachine.MotionState.STOPPED
                    // Passes a null location, so the state machine looks one up itself.
                    provider.stateMachine.updateState(provider, null, logItem, needsEngineRestart, newMotionState)
                }
            } catch (_: Exception) {
            }
        }
    }

    private lateinit var stateMachine: MotionDetectionStateMachine

    /**
     * Each verification thread copies this value when it starts.
     */
    private var cooldownMillis = TimeUnit.SECONDS.toMillis(60)
    override val name = "ActivityMotionState"

    private fun startVerification(state: MovingState, entry: PilgrimLogEntry, restart: PilgrimEngine.NeedEngineRestart) {
        VerificationThread(this, state, entry, restart, cooldownMillis).start()
    }

    override fun initialize(stateMachine: MotionDetectionStateMachine) {
        this.stateMachine = stateMachine
    }

    /**
     * Drops the event if initialize has not run. Otherwise it stores trail points, publishes a
     * motion reading and derives a MovingState. If one results, it persists that state and starts
     * a verification; the state machine is only ever called from that thread.
     */
    override fun processActivityTransition(context: Context, activityTransitionResult: ActivityTransitionResult, activityRecognitionResult: ActivityRecognitionResult?, needsEngineRestart: PilgrimEngine.NeedEngineRestart, logItem: PilgrimLogEntry) {
        if (!::stateMachine.isInitialized) {
            // we're in a context where the state machine has not been initialized yet. Ignore.
            return
        }

        val activityTransitionPoints = activityTransitionResult.toTrailPoints()
        insertTrailPoints(activityTransitionPoints)

        // Prefers the recognition result's most probable activity. Without one, it takes the
        // latest ENTER event by elapsed time, or null if there is none.
        val mostLikelyActivity = if (activityRecognitionResult?.mostProbableActivity?.type != null) {
            activityRecognitionResult.mostProbableActivity.type
        } else {
            activityTransitionResult.transitionEvents.sortedBy {
                it.elapsedRealTimeNanos
            }.lastOrNull {
                it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER
            }?.activityType
        }

        if (mostLikelyActivity == null) {
            services.logger().addInternalLogNote(LogLevel.DEBUG, "Activity transition wasn't somehow empty and didn't contain a transition type.\nIgnoring!")
            // shouldn't ever happen
            return
        }

        val now = System.currentTimeMillis()
        services.signalCollector().motionReading = GoogleMotionReading.from(now, mostLikelyActivity)

        val represents = activityRecognitionResult?.mostProbableActivity
        FsLog.d("ReceiverPilgrimActivityRecognitionFire", "Detected current activity $represents")

        val newState = stateFromTransition(activityTransitionResult)
        if (newState == null) {
            services.logger().addInternalLogNote(LogLevel.DEBUG, "ActivityMotionState provider triggered an event but wasn't one we cared about. Ignoring.")
            // not an event we care about
            return
        }
        // Written before the thread starts, so a pending verification for the other state will
        // find a mismatch.
        previousState = newState
        startVerification(newState, logItem, needsEngineRestart)
    }

    /**
     * Takes the last ENTER event in list order, unlike the sorted lookup above. UNKNOWN and
     * TILTING yield null, STILL yields Stopped and any other activity Moving.
     */
    private fun stateFromTransition(activityTransitionResult: ActivityTransitionResult): MovingState? {
        val mostRecentForEnter = activityTransitionResult.transitionEvents.lastOrNull {
            it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER
        } ?: return null

        val type = mostRecentForEnter.activityType

        if (type == DetectedActivity.UNKNOWN || type == DetectedActivity.TILTING) {
            // probably not something we care about
            return null
        }

        if (type == DetectedActivity.STILL) {
            return MovingState.Stopped
        }
        return MovingState.Moving
    }

    /**
     * Stored in shared preferences as the enum ordinal, with -1 meaning unset, so reordering
     * MovingState changes what stored values mean. Setting null writes nothing and keeps the old
     * value.
     */
    internal var previousState: MovingState?
        get() {
            val prefs = sdkPreferences.sharedPrefs
            val ordinal = prefs.getInt("MOTION_STATE_PROVIDER_PREVIOUS_STATE", -1)
            return if (ordinal != -1) MovingState.values()[ordinal] else null
        }
        set(previousState) {
            if (previousState != null) {
                sdkPreferences.sharedPrefs.edit()
                        .putInt("MOTION_STATE_PROVIDER_PREVIOUS_STATE", previousState.ordinal)
                        .apply()
            }
        }

    /**
     * Only ENTER events become trail points. Event times are elapsed-realtime nanoseconds, so each
     * is shifted onto wall-clock time. With elapsedRealtime at 5,000,000 ms and an event at
     * 4,990,000 ms, the offset is 10,000 ms and the point is stamped ten seconds before now.
     */
    private fun ActivityTransitionResult.toTrailPoints(): List<TransitionActivityTrailPoint> {
        return this.transitionEvents
                .filter {
                    it.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER
                }
                .map { transitionEvent ->
                    val googleActivityTypeString = GoogleMotionReading.MotionType.fromDetectedActivityMagicInt(transitionEvent.activityType).name
                    val nanosOffsetFromNow = SystemClock.elapsedRealtime() - TimeUnit.NANOSECONDS.toMillis(transitionEvent.elapsedRealTimeNanos)

                    TransitionActivityTrailPoint(System.currentTimeMillis() - nanosOffsetFromNow, googleActivityTypeString)
                }
    }

    /**
     * Each non-empty batch is inserted on its own new thread, which the caller does not wait for.
     */
    private fun insertTrailPoints(activityTransitionPoints: List<TransitionActivityTrailPoint>) {
        if (!activityTransitionPoints.isEmpty()) {
            Thread(Runnable {
                services.databaseProvider().getTable(TransitionActivityTable::class.java).insert(activityTransitionPoints)
            }).start()
        }
    }

    override fun clear() {
        // no-op
    }

    override fun reset() {
        // no-op
    }
}
