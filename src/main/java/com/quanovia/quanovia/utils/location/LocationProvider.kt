/*
 * Keeps the most recent device location and judges whether it is fresh enough to use. run()
 * registers a LocationListener with LocationService, whose callback writes location and
 * lastUpdateTime and passes the location on to CleverTap. isValid later checks both fields against
 * a time limit read from remote config. stop() only halts the service's updates, so the stored
 * location stays until a later update replaces it.
 */
package com.quanovia.quanovia.utils.location

import android.location.Location
import com.clevertap.android.sdk.CleverTapAPI
import com.quanovia.quanovia.App
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.NullSafeUtils
import java.util.concurrent.TimeUnit

object LocationProvider {

    @JvmStatic
    var location: Location? = null
        private set // Latest known location, null until the first update
    /**
     * Read once when the object is first used, so later changes to the remote value are not seen.
     */
    private val LAST_UPDATE_VALID_SEC = FirebaseCfg.getLong("param_invalid_location_sec") //Seconds for last timestamp to be valid
    private var lastUpdateTime: Long = 0 // Latest update timestamp
    /**
     * Public and nullable; run() creates a new listener if it has been set to null.
     */
    var listener: LocationListener? = LocationListener()

    // Whether the network location provider was enabled when this object was created
    @JvmStatic
    val isHighAccuracyEnabled = LocationService.isNetworkAvailable()

    class LocationListener : LocationService.OnLocationServiceListener {
        // Stores whatever it receives, including null, and stamps the current time, which is the
        // time isValid measures age from.
        override fun onLocationUpdated(location: Location?) {
            LocationProvider.location = location
            lastUpdateTime = System.currentTimeMillis()
            val instance = CleverTapAPI.getDefaultInstance(App.getInstance())
            instance?.setLocation(LocationProvider.location)
        }

        override fun onTimeout() {}
    }

    @JvmStatic
    fun run() {
        Log.i("welrevik-location               ", "Starting location Service")
        Log.i("welrevik-location               ",
            "    Location Providers:-> {GPS: " + LocationService.isGpsAvailable() + "}, {Network: " + LocationService.isNetworkAvailable() + "}")
        if (listener == null) listener = LocationListener()
        try {
            // A missing location permission surfaces here as a SecurityException, which is logged,
            // and run() returns without updates.
            LocationService.requestContinuousUpdate(listener)
        } catch (e: SecurityException) {
            Log.e("welrevik-location               ", "Could not request continuous location updates: $e")
        }
    }

    fun stop() {
        Log.i("welrevik-location               ", "Stopped location service")
        // The listener and callback stay in LocationService, so a later run() reuses the same
        // callback.
        LocationService.stop()
    }

    fun isLocationAvailable(): Boolean {
        return LocationService.isAnyProviderAvailable
    }

    // Is the latest location set and recent enough to be used?
    @JvmStatic
    val isValid: Boolean
        get() {
            // Rejects the location when either coordinate, after NullSafeUtils.safe, equals
            // exactly 0.0, or when no update has ever set lastUpdateTime.
            if (NullSafeUtils.safe(location?.latitude) == 0.0 || NullSafeUtils.safe(location?.longitude) == 0.0 || lastUpdateTime == 0L) {
                Log.i("welrevik-location               ", "Location invalid: not updated yet")
                return false
            }
            val timeSinceLastUpdate = System.currentTimeMillis() - lastUpdateTime // ms
            // The age is cut down to whole seconds. With a limit of 90, an age of 90999 ms gives
            // 90, which is not greater than 90, so the location is still valid; 91000 ms gives 91
            // and fails.
            val seconds = TimeUnit.MILLISECONDS.toSeconds(timeSinceLastUpdate) // s
            if (seconds > LAST_UPDATE_VALID_SEC) {
                Log.v("welrevik-location               ", "Location invalid: last update time")
                return false
            }
            Log.v("welrevik-location               ", "Location valid")
            return true
        }
}
