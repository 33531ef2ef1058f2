/*
 * Forwards the newest location from each fused-location result to whichever listener
 * LocationService holds at that moment, and drops the result when none is set.
 */
package com.quanovia.quanovia.utils.location

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

internal class StartLocationUpdatesCallback : LocationCallback() {

    override fun onLocationResult(locationResult: LocationResult) {
        val l = locationResult.lastLocation
        if (LocationService.listener != null) {
            LocationService.listener!!.onLocationUpdated(l)
        }
    }
}
