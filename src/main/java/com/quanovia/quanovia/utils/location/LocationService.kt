/*
 * Wraps the fused location client behind one shared listener. requestContinuousUpdate stores the
 * listener and registers a single StartLocationUpdatesCallback for high-accuracy updates delivered
 * on the main looper. That callback reads the listener on each result and forwards the newest
 * location to it. The client and callback are created on the first request and kept afterwards, so
 * stop() removes the same callback that a later request registers again.
 */
package com.quanovia.quanovia.utils.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.quanovia.quanovia.App

object LocationService {

    // region: Fields

    //////////////////////////////////////////////////////////////////////////////
    ///
    //  Fields
    //
    //////////////////////////////////////////////////////////////////////////////
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Assigned only in startLocationUpdates and never cleared, so stop() and later requests share
     * one instance.
     */
    private var locationCallback: LocationCallback? = null
    /**
     * Internal so that StartLocationUpdatesCallback can read it. Each requestContinuousUpdate call
     * replaces it, so only the latest listener receives updates.
     */
    internal var listener: OnLocationServiceListener? = null

    // endregion

    // region: Interfaces

    //////////////////////////////////////////////////////////////////////////////
    ///
    //  Interfaces
    //
    //////////////////////////////////////////////////////////////////////////////
    interface OnLocationServiceListener {
        fun onLocationUpdated(location: Location?)
        fun onTimeout()
    }

    // endregion

    // region: Provider availability

    //////////////////////////////////////////////////////////////////////////////
    ///
    //  Provider availability
    //
    //////////////////////////////////////////////////////////////////////////////
    private fun isLocationProviderEnabled(locationProvider: String): Boolean {
        // Fetched from the system on every call, so each check reflects the current provider
        // settings.
        val locationManager: LocationManager = App.getInstance().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(locationProvider)
    }

    fun isNetworkAvailable(): Boolean {
        return isLocationProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun isGpsAvailable(): Boolean {
        return isLocationProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    @JvmStatic
    val isAnyProviderAvailable: Boolean
        get() = isNetworkAvailable() || isGpsAvailable()

    // endregion

    // region: Public methods

    //////////////////////////////////////////////////////////////////////////////
    ///
    //  Public methods
    //
    //////////////////////////////////////////////////////////////////////////////
    fun requestContinuousUpdate(listener: OnLocationServiceListener?) {
        // Set before updates start, so the first result delivered to the callback already finds
        // the new listener.
        this.listener = listener
        startLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    fun stop() {
        // Does nothing if updates were never started; the client and callback are kept for a later
        // start.
        if (locationCallback != null && fusedLocationClient != null) {
            fusedLocationClient!!.removeLocationUpdates(locationCallback!!)
        }
    }

    // endregion

    // region: Private methods

    //////////////////////////////////////////////////////////////////////////////
    ///
    //  Private methods
    //
    //////////////////////////////////////////////////////////////////////////////
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(App.getInstance())
        }
        if (locationCallback == null) {
            locationCallback = StartLocationUpdatesCallback()
        }
        // Asks for an update about every 10 s and accepts them as often as every 5 s, at
        // high-accuracy priority.
        val locationRequest = LocationRequest.create()
            .setInterval(10000)
            .setFastestInterval(5000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        if (locationCallback != null && fusedLocationClient != null) {
            // Results arrive on the main looper, so the listener's onLocationUpdated runs on the
            // main thread.
            fusedLocationClient!!.requestLocationUpdates(locationRequest, locationCallback!!, Looper.getMainLooper())
        }
    }

    // endregion
}
