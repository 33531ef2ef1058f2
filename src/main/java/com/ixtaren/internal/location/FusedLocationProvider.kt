/*
 * Gets a current location by flushing pending locations, then asking the fused client for one
 * update at the chosen priority and waiting for it through getLocationOrThrow. The last known
 * location comes straight from the client's cached location. If the update request is cancelled or
 * fails, the shared future is cancelled. The clean-up lambda removes the listener only if the
 * request lambda created one.
 */
package com.ixtaren.internal.location

import android.content.Context
import android.location.Location

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.LocationPriority
import com.ixtaren.internal.logging.PilgrimLogger
import com.ixtaren.internal.pilgrim.PilgrimSettings
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.internal.util.await
import com.ixtaren.pilgrim.LogLevel
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

internal class FusedLocationProvider(
    applicationContext: Context,
    val settings: PilgrimSettings?,
    val logger: PilgrimLogger
) : BaseLocationProvider() {

    private val fusedClient = LocationServices.getFusedLocationProviderClient(applicationContext)

    /**
     * Uses the stop-detection priority from settings when settings and that priority are present,
     * otherwise BALANCED.
     */
    override fun getCurrentLocation(context: Context) =
        requestLocation(context, settings?.stopDetect?.locationPriority ?: LocationPriority.BALANCED)

    override fun getCurrentLocationLowPower(context: Context) =
        requestLocation(context, LocationPriority.LOW_POWER)

    override fun getLastKnownLocation(context: Context): FoursquareLocation? {
        val task = fusedClient.lastLocation.await()
        // A successful task with no cached location gives null without logging; only a failed task
        // is logged.
        return when {
            task.isOk -> {
                val location: Location? = task.result
                location?.let { FoursquareLocation(it) }
            }
            else -> {
                logger.addInternalLogNote(LogLevel.ERROR, "Exception fetching single location", task.getErr())
                null
            }
        }
    }

    private fun requestLocation(
        context: Context,
        priority: LocationPriority
    ): FoursquareLocation? {
        // Runs before any client call, so a main-thread caller gets an IllegalStateException and
        // nothing is requested.
        check(AndroidUtil.onMainThread().not()) { "Cannot request location on the main thread" }

        fusedClient.flushLocations().await()

        // One update is enough because getLocationOrThrow uses only the first location delivered.
        val request = LocationRequest.create().setNumUpdates(1).setPriority(priority.systemValue)
        request.numUpdates

        // Held outside the lambdas so the clean-up lambda removes the same listener the request
        // lambda registered; it stays null if registration never ran.
        var listener: LatchedLocationListener? = null
        return getLocationOrThrow(
            context,
            { future, looper ->
                listener = LatchedLocationListener(future)
                fusedClient.requestLocationUpdates(request, listener, looper)
                    .addOnCanceledListener {
                        logger.addInternalLogNote(LogLevel.DEBUG, "Cancelled fetching single location")
                        future.cancel(true)
                    }
                    .addOnFailureListener { exception ->
                        logger.addInternalLogNote(LogLevel.ERROR, "Exception fetching single location", exception)
                        future.cancel(true)
                    }
                    .await()
            },
            {
                if (listener != null) {
                    fusedClient.removeLocationUpdates(listener).await()
                }
            }
        )
    }
}
