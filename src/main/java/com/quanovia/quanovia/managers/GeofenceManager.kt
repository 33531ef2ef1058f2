/*
 * Watches the device position during an audio session and stops the session when the user stays
 * too far from where it started. init() registers the singleton as an audio session observer. A
 * start event requests fixes every 500 ms, and a stop event removes them, cancels any pending stop
 * and clears the grace flag. Each fix is recorded, and the first one becomes the anchor. When the
 * feature flag is on and Wi-Fi is off, the accuracy-adjusted distance decides whether one delayed
 * stop is posted to or cancelled on the main-thread handler.
 */
package com.quanovia.quanovia.managers

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.quanovia.quanovia.App
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.utils.AppUtils
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import kotlin.jvm.JvmStatic

/**
 * Starts monitoring user location, and calculates his distance from the first received location.
 * In case user is further than the distance limit (configurable on Firebase), a grace duration starts,
 * after which the audio session is stopped.
 * In case user enters the starting radius again, the grace countdown stops.
 *
 * While Wi-Fi is connected, the location service doesn't trigger any change on the grace timer.
 */
class GeofenceManager private constructor() {

    private val audioSessionManager get() = AudioSessionManager.getInstance()

    /**
     * Set once from the first fix after start and cleared when geofencing stops, so every later fix
     * of a session is measured against the same anchor point.
     */
    private var firstLocation: Location? = null
    private var lastLocation: Location? = null
    /**
     * True from the first outside fix until the user is back inside or the session stops; it keeps
     * later outside fixes from reposting the timer or repeating the message.
     */
    private var isGraceDurationStarted: Boolean = false
    /**
     * Read once when the singleton is built, so a later change of the feature flag is not picked
     * up by this instance.
     */
    private var isGeofencingEnabled: Boolean = FeatureUtils.isGeofencingEnabled()

    private val applicationContext: Context
        get() = App.getInstance().applicationContext

    /**
     * Read from remote config on every check, so a new limit or grace applies to the next fix
     * without restarting geofencing.
     */
    private val distanceLimit: Double
        get() = FirebaseCfg.getDouble("param_geofencing_distance_limit")

    private val geofanceGraceDurationSec: Long
        get() = FirebaseCfg.getLong("param_geofencing_grace_duration")

    private val locationRequest: LocationRequest by lazy {
        LocationRequest
            .create()
            .setFastestInterval(500)
            .setInterval(500)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
    }

    private val fusedLocationClient by lazy {
        LocationServices.getFusedLocationProviderClient(applicationContext)
    }

    private val mHandler = Handler(Looper.getMainLooper())

    private val stopAudioSessionRunnable = Runnable { failLocationTooFar() }

    private val audioSessionObserver = object : AudioSessionObserver {
        override fun onAudioSessionEvent(event: AudioSessionEvent) {
            when (event) {
                is AudioSessionEvent.StartEvent -> {
                    startGeofencing()
                }
                is AudioSessionEvent.StopEvent -> {
                    stopGeofencing()
                    // Cancelling here keeps the grace countdown of an ended session from stopping
                    // a later one.
                    mHandler.removeCallbacks(stopAudioSessionRunnable)
                    isGraceDurationStarted = false
                }
                // Mute and unmute leave the geofence as it is.
                else -> {}
            }
        }
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            // A result may carry several fixes; they are handled in order, so the newest one ends
            // up as lastLocation.
            result.locations.forEach {
                val gpsLocation = it
                onNewLocation(gpsLocation)
            }
        }
    }

    private fun onNewLocation(location: Location) {
        lastLocation = location
        if (firstLocation == null) {
            firstLocation = location
        }
        // The anchor and the latest fix still update while on Wi-Fi, so checking resumes against
        // the same anchor once Wi-Fi drops.
        if (isGeofencingEnabled && !AppUtils.isWifiConnected()) {
            checkIfUserStillInValidRadius()
        }
    }

    // Distance reduced by both accuracies, never negative
    private fun getDistance(locationA: Location?, locationB: Location?): Float {
        // Without both points there is nothing to measure, so the user counts as inside.
        if (locationA == null) return 0f
        if (locationB == null) return 0f
        // Example: 120 m apart with accuracies of 15 m and 10 m gives 95 m; 20 m apart with the
        // same accuracies gives -5, which is clamped to 0.
        return (locationA.distanceTo(locationB) - locationA.accuracy - locationB.accuracy)
            .coerceAtLeast(0f)
    }

    /**
     * The comparison is strict, so a distance exactly equal to the limit still counts as inside.
     */
    private fun hasUserExitedGeofence(): Boolean =
        getDistance(
            lastLocation,
            firstLocation
        ) > distanceLimit

    private fun checkIfUserStillInValidRadius() {
        if (hasUserExitedGeofence()) {
            onUserOutsideGeofence()
        } else {
            onUserInsideGeofence()
        }
    }

    private fun onUserInsideGeofence() {
        mHandler.removeCallbacks(stopAudioSessionRunnable)
        // Removing a callback that was never posted does nothing, but the re-entry event is logged
        // only when a countdown was actually running.
        if (isGraceDurationStarted) {
            val bundle = Bundle()
            bundle.putString("session_id", audioSessionManager.getSessionId())
            EventUtils.logEvent("geofencing_reenter_radius", bundle)
            Log.i(
                "welrevik-location               ",
                "User inside geofence"
            )
        }
        isGraceDurationStarted = false
    }

    private fun onUserOutsideGeofence() {
        if (!isGraceDurationStarted) {
            isGraceDurationStarted = true
            val message = FirebaseCfg.getString("asset_geofencing_out_of_radius_text")
            val title = FirebaseCfg.getString("asset_geofencing_out_of_radius_title_text")
            audioSessionManager.showMessage(title, message)
            val bundle = Bundle()
            bundle.putString("session_id", audioSessionManager.getSessionId())
            EventUtils.logEvent("geofencing_radius_reached", bundle)
            // Seconds from config become milliseconds: a grace of 30 posts the stop 30000 ms
            // later.
            mHandler.postDelayed(
                stopAudioSessionRunnable,
                geofanceGraceDurationSec * 1000
            )
            Log.i(
                "welrevik-location               ",
                "User outside geofence, grace duration started. The session will be stopped after " +
                        "$geofanceGraceDurationSec seconds."
            )
        }
    }

    private fun startGeofencing() {
        val backgroundLooper: Looper = Looper.getMainLooper()
        try {
            // Updates arrive on the main looper, the same thread as mHandler, so the location
            // callback and the timer never run at the same time.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, backgroundLooper)
            Log.i(
                "welrevik-location               ",
                "Started geofencing"
            )
        } catch (exception: SecurityException) {
            // Without location permission the request throws; the error is logged and the session
            // goes on with no geofence.
            Log.e(
                "welrevik-location               ",
                "Location permission needed for starting geofencing: $exception"
            )
        }
    }

    private fun stopGeofencing() {
        Log.i(
            "welrevik-location               ",
            "Stopped geofencing"
        )
        // This must be the same callback instance that was passed to requestLocationUpdates, or
        // the updates are not removed.
        fusedLocationClient.removeLocationUpdates(locationCallback)
        firstLocation = null
    }

    private fun failLocationTooFar() {
        val bundle = Bundle()
        bundle.putString("session_id", audioSessionManager.getSessionId())
        EventUtils.logEvent("geofencing_stopped_session", bundle)
        Log.i(
            "welrevik-location               ",
            "Geofencing violation"
        )
        // The session is stopped first with the geofence reason, and only then is the user told
        // why.
        audioSessionManager.stopSyncWithReason(WelrevikService.SyncStopReason.GEO)
        val message = FirebaseCfg.getString("asset_geofencing_stop_audio_text")
        val title = FirebaseCfg.getString("asset_geofencing_stop_audio_title")
        audioSessionManager.showMessage(title, message)
    }

    private fun initialize() {
        Log.d(
            "welrevik-location               ",
            "Geofence manager initialized"
        )
        // This check lets init() be called more than once without the observer receiving each
        // event twice.
        if (!audioSessionManager.isAudioSessionObserverAlreadyRegistered(audioSessionObserver)) {
            audioSessionManager.registerAudioSessionObserver(audioSessionObserver)
        }
    }

    companion object {
        @Volatile
        private var mInstance: GeofenceManager? = null

        fun getInstance(): GeofenceManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each building one.
            return mInstance ?: synchronized(this) {
                mInstance ?: GeofenceManager().also { mInstance = it }
            }
        }

        @JvmStatic
        fun init() {
            getInstance().initialize()
        }
    }
}
