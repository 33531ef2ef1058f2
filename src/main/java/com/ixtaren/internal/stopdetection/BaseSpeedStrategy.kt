package com.ixtaren.internal.stopdetection

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.logging.PilgrimLogger
import com.ixtaren.internal.models.WifiScanResult
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.internal.util.DistanceUtils
import com.ixtaren.internal.util.MathUtils
import com.ixtaren.pilgrim.LogLevel
import com.google.gson.reflect.TypeToken

/**
 * Decides from successive locations whether the user is moving or stopped. The state (last
 * location, smoothed location and speed, motion state) is kept in the SDK's preferences between
 * locations.
 */
abstract class BaseSpeedStrategy internal constructor(protected val state: State) {

    enum class MotionState {
        UNKNOWN,
        STOPPED,
        MOVING
    }

    /** Whether a location may be used, and why not. */
    class UseLocationResult(val isValid: Boolean, val reason: String?)

    /** What the strategy keeps between locations. */
    class State(
        var lastLocation: FoursquareLocation? = null,
        var smoothedLocation: FoursquareLocation? = null,
        var smoothedSpeed: Double = 0.0,
        var motionState: MotionState = MotionState.UNKNOWN,
        var lastWifi: List<String> = emptyList()
    )

    val motionState: MotionState
        get() = state.motionState

    val currentSmoothedLocation: FoursquareLocation?
        get() = state.smoothedLocation

    abstract fun shouldUseLatestLocation(location: FoursquareLocation, services: PilgrimServiceContainer.PilgrimServices): UseLocationResult

    abstract fun addLocation(
        location: FoursquareLocation,
        motionReading: GoogleMotionReading?,
        wifi: List<WifiScanResult>?,
        services: PilgrimServiceContainer.PilgrimServices
    )

    fun save(context: Context, logger: PilgrimLogger) {
        preferences(context).edit().putString(KEY_STATE, Fson.toJson(state, STATE_TYPE)).apply()
        logger.addInternalLogNote(LogLevel.DEBUG, "Speed strategy state: ${state.motionState}, speed ${state.smoothedSpeed}")
    }

    /** Makes the strategy of an algorithm with the state saved last. */
    class SpeedStrategyFactory(private val services: PilgrimServiceContainer.HasSdkConfiguration) {
        fun buildSpeedStrategy(context: Context, algorithm: StopDetectionAlgorithm): BaseSpeedStrategy {
            val state = Fson.fromJson(preferences(context).getString(KEY_STATE, null), STATE_TYPE) ?: State()
            return when (algorithm) {
                StopDetectionAlgorithm.EMA, StopDetectionAlgorithm.STATE_MACHINE -> EmaSpeedStrategy(state, services)
            }
        }
    }

    companion object {
        private const val PREFERENCES = "pilgrimsdk_speed_strategy"
        private const val KEY_STATE = "state"
        private val STATE_TYPE = TypeToken.get(State::class.java)

        private fun preferences(context: Context) =
            context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }
}

/**
 * Smooths the speed between locations with an exponential moving average (time constant from the
 * stop-detect settings): below the low threshold the user is stopped, above the high one moving,
 * in between the state stays. A still activity reading or the same wifi networks as before also
 * count towards stopped.
 */
internal class EmaSpeedStrategy(
    state: State,
    private val services: PilgrimServiceContainer.HasSdkConfiguration
) : BaseSpeedStrategy(state) {

    override fun shouldUseLatestLocation(location: FoursquareLocation, services: PilgrimServiceContainer.PilgrimServices): UseLocationResult {
        val last = state.lastLocation
        return when {
            !location.isValid() -> UseLocationResult(false, "invalid location")
            last != null && location.time <= last.time -> UseLocationResult(false, "not newer than the last location")
            location.accuracy > MAX_ACCURACY -> UseLocationResult(false, "accuracy above $MAX_ACCURACY m")
            else -> UseLocationResult(true, null)
        }
    }

    override fun addLocation(
        location: FoursquareLocation,
        motionReading: GoogleMotionReading?,
        wifi: List<WifiScanResult>?,
        services: PilgrimServiceContainer.PilgrimServices
    ) {
        val stopDetect = this.services.settings().stopDetect
        val last = state.lastLocation
        val wifiNow = wifi.orEmpty().map { it.bssid }
        if (last == null) {
            state.smoothedLocation = location
            state.smoothedSpeed = location.speed
        } else {
            val seconds = (location.time - last.time) / 1000.0
            val speed = DistanceUtils.haversineMetres(last.lat, last.lng, location.lat, location.lng) / seconds
            state.smoothedSpeed = MathUtils.emaWithAverage(
                state.smoothedSpeed, last.time.toDouble(), speed, location.time.toDouble(), stopDetect.tau)
            val previous = state.smoothedLocation ?: last
            state.smoothedLocation = FoursquareLocation(
                MathUtils.emaWithAverage(previous.lat, previous.time.toDouble(), location.lat, location.time.toDouble(), stopDetect.tau),
                MathUtils.emaWithAverage(previous.lng, previous.time.toDouble(), location.lng, location.time.toDouble(), stopDetect.tau)
            ).time(location.time).accuracy(location.accuracy.toFloat())
        }
        val still = motionReading?.motionType == GoogleMotionReading.MotionType.STILL
        val sameWifi = wifiNow.isNotEmpty() && state.lastWifi.isNotEmpty() &&
            wifiNow.intersect(state.lastWifi.toSet()).size * 2 >= wifiNow.size
        // One location tells no speed: the state waits for the second.
        state.motionState = when {
            last == null -> state.motionState
            state.smoothedSpeed > stopDetect.highThres && !still -> MotionState.MOVING
            state.smoothedSpeed < stopDetect.lowThres || still || sameWifi -> MotionState.STOPPED
            else -> state.motionState
        }
        state.lastLocation = location
        if (wifiNow.isNotEmpty()) state.lastWifi = wifiNow
    }

    companion object {
        private const val MAX_ACCURACY = 200.0
    }
}
