/*
 * Shares the provider-state checks and the one-shot location wait used by its subclasses. A
 * subclass passes getLocationOrThrow a lambda that registers a LatchedLocationListener on a new
 * handler thread's looper, plus a clean-up lambda. The listener implements both the platform
 * LocationListener and the Play services LocationCallback, and stores a success or a failure in
 * the shared future. getLocationOrThrow then reads that future, turns it into a location or null,
 * runs the clean-up and quits the thread.
 */
package com.ixtaren.internal.location

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.HandlerThread
import android.os.Looper

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.internal.util.LatchedFuture
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

import kotlin.Result

internal abstract class BaseLocationProvider : LocationProvider {

    override fun isGPSProviderDisabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    override fun isNetworkProviderDisabled(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * True only when neither the network nor the GPS provider is enabled; the GPS check is skipped
     * when the network provider is enabled.
     */
    override fun areAllProvidersDisabled(context: Context) =
        isNetworkProviderDisabled(context) && isGPSProviderDisabled(context)

    internal class LatchedLocationListener(
        val future: LatchedFuture<Result<FoursquareLocation>>
    ) : LocationCallback(), LocationListener {
        override fun onLocationChanged(location: Location) {
            future.set(Result.success(FoursquareLocation(location)))
        }

        override fun onProviderDisabled(provider: String) {
            future.set(Result.failure(IllegalStateException("Provider $provider is disabled")))
        }

        override fun onProviderEnabled(provider: String) = Unit
        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) = Unit

        // Only a report that location is unavailable completes the future, as a failure; an
        // available report leaves the future to onLocationResult.
        override fun onLocationAvailability(availability: LocationAvailability) {
            if (availability == null || !availability.isLocationAvailable) {
                future.set(Result.failure(IllegalStateException("Could not get a location object, it is not available")))
            }
        }

        // Takes the newest location in the batch; a result with no location is stored as a failure
        // so the future is still completed.
        override fun onLocationResult(locationResult: LocationResult) {
            val lastLocation = locationResult.lastLocation
            if (lastLocation != null) {
                future.set(Result.success(FoursquareLocation(lastLocation)))
            } else {
                future.set(Result.failure(IllegalStateException("Could not get a location object")))
            }
        }
    }

    protected fun getLocationOrThrow(
        context: Context,
        locationRequest: (LatchedFuture<Result<FoursquareLocation>>, Looper) -> Unit,
        cleanUp: () -> Unit
    ): FoursquareLocation? {
        // don't mess around with location if we don't have permission
        check(AndroidUtil.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            "The app does not have location permission"
        }

        // The request's callbacks are delivered on this thread's looper, so they do not depend on
        // the calling thread running a looper.
        val thread = HandlerThread("FusedLocationProvider - location handler thread")
        thread.start()

        try {
            val future = LatchedFuture<Result<FoursquareLocation>>()
            locationRequest(future, thread.looper)

            val result = future.result
            // A failure stored by the listener is not rethrown: getOrNull turns it into null, as
            // does a result that is not ok or has no value.
            return when {
                result.isOk && result.result != null -> result.result.getOrNull()
                else -> null
            }
        } finally {
            // Clean-up runs before the looper is quit, and both run even if the request or the
            // wait throws, so a registered listener is removed on every exit.
            cleanUp()
            thread.quit()
        }
    }
}
