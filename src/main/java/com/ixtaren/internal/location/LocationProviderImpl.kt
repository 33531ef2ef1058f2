/*
 * Gets locations from the platform LocationManager, using the GPS provider for normal requests and
 * the network provider for low-power ones. Each current-location request registers a single-update
 * listener through getLocationOrThrow and removes it afterwards. Caught errors are logged and
 * turned into null.
 */
package com.ixtaren.internal.location

import android.content.Context
import android.location.LocationManager

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.logging.PilgrimLogger
import com.ixtaren.pilgrim.LogLevel

internal open class LocationProviderImpl(
    context: Context,
    val logger: PilgrimLogger
) : BaseLocationProvider() {

    /**
     * May be null when the service is missing; current-location and last-known lookups then return
     * null.
     */
    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

    private fun requestLocation(context: Context, provider: String): FoursquareLocation? {
        val manager = locationManager ?: return null
        var listener: LatchedLocationListener? = null
        // The caught IllegalStateException includes the permission check in getLocationOrThrow, so
        // a missing permission is logged and gives null instead of propagating.
        try {
            return getLocationOrThrow(
                context,
                { future, looper ->
                    listener = LatchedLocationListener(future)
                    manager.requestSingleUpdate(provider, listener!!, looper)
                },
                {
                    if (listener != null) {
                        manager.removeUpdates(listener!!)
                    }
                }
            )
        } catch (e: IllegalStateException) {
            logger.addInternalLogNote(LogLevel.ERROR, "Location provider or listener is null")
        } catch (e: SecurityException) {
            logger.addInternalLogNote(LogLevel.ERROR, "User doesn't have permission to request a location update")
        }
        return null
    }

    override fun getCurrentLocation(context: Context) = requestLocation(context, LocationManager.GPS_PROVIDER)

    override fun getCurrentLocationLowPower(context: Context) = requestLocation(context, LocationManager.NETWORK_PROVIDER)

    override fun getLastKnownLocation(context: Context): FoursquareLocation? {
        try {
            // Reads only the GPS provider's cached fix; a null fix and a caught exception both end
            // in null.
            val location = locationManager?.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (location != null) {
                return FoursquareLocation(location)
            }
        } catch (e: IllegalStateException) {
            logger.addInternalLogNote(LogLevel.ERROR, "Location provider is null")
        } catch (e: SecurityException) {
            logger.addInternalLogNote(LogLevel.ERROR, "User doesn't have permission to request a location update")
        }
        return null
    }
}
