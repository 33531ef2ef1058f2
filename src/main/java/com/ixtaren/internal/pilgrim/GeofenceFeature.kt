/*
 * Turns each accurate location into geofence entrance, dwell, venue-confirmed and exit events,
 * hands them to the app's notification handler and queues them for upload. processLocation drives
 * the flow. It checks every cached geofence against the last event stored for it, stores each new
 * event, notifies, and then may refetch geofences when the location nears the edge of the saved
 * region. The stored event per geofence and venue is the state that decides the next transition.
 * initialize must run first, because every other method reads the lateinit services.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceEventType.DWELL
import com.ixtaren.api.types.geofence.GeofenceEventType.ENTRANCE
import com.ixtaren.api.types.geofence.GeofenceEventType.EXIT
import com.ixtaren.api.types.geofence.GeofenceEventType.VENUE_CONFIRMED
import com.ixtaren.api.types.geofence.GeofenceType
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.data.db.tables.GeofenceEventsTable
import com.ixtaren.internal.data.db.tables.GeofencesTable
import com.ixtaren.internal.jobs.EvernoteVenueConfirmationJob
import com.ixtaren.internal.jobs.GeofenceEventSubmissionJob
import com.ixtaren.internal.models.GeofenceEventDB
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.pilgrim.PilgrimEngine.NeedEngineRestart
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer.PilgrimServices
import com.ixtaren.internal.util.Base64Utils
import com.ixtaren.internal.util.LocationUtils
import com.ixtaren.internal.util.StringUtils
import com.ixtaren.internal.util.platform.PlatformLevel
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.LogLevel.DEBUG
import com.ixtaren.pilgrim.PilgrimSdkGeofenceEventNotification
import com.google.gson.reflect.TypeToken
import java.util.concurrent.TimeUnit

internal class GeofenceFeature : LocationProcessingFeature {

    override val isEnabled: Boolean
        get() = true

    /**
     * Set only by initialize; any call before that throws because the property is uninitialized.
     */
    lateinit var services: PilgrimServices

    override fun initialize(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.services = services
        // The checksum interceptor gets this feature so that it is wired to the shared HTTP
        // factory once the services exist.
        services.httpFactory().addInterceptor(GeofenceCheckSumInterceptor(this))
    }

    override fun processLocation(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: NeedEngineRestart
    ) {
        try {
            // Locations with accuracy of MAX_LOCATION_ACCURACY or more are dropped before any
            // geofence state is read or written.
            if (newLocation.accuracy >= MAX_LOCATION_ACCURACY) return

            val geofencesEvents = getGeofenceEventsForLocation(context, newLocation)
            // Events are notified before a possible refetch, so they are computed against the
            // geofence set that was cached when the location arrived.
            sendNotifications(context, geofencesEvents)
            fetchGeofencesIfNecessary(newLocation)
        } catch (exception: Exception) {
            // Any failure in evaluation, notification or fetching is reported and not rethrown, so
            // one bad location does not stop the engine.
            services.errorReporter().reportException(exception)
        }
    }

    override fun onSdkConfigurationChanged() = Unit

    override fun clear(context: Context) = clearGeofencesAndEvents()

    /**
     * Clearing the saved area as well as both tables means fetchGeofencesIfNecessary will not
     * fetch again until some other code sets a new area.
     */
    fun clearGeofencesAndEvents() {
        services.sdkPreferences().currentGeofenceArea = null
        services.databaseProvider().getTable(GeofencesTable::class.java).clear()
        services.databaseProvider().getTable(GeofenceEventsTable::class.java).clear()
    }

    fun getGeofenceEventsForLocation(context: Context, foursquareLocation: FoursquareLocation): List<GeofenceEvent> {
        val geofences = services.databaseProvider().getTable(GeofencesTable::class.java).cachedGeoFencesV2
        if (geofences.isEmpty()) return emptyList()
        val locationTimestamp = foursquareLocation.time
        // Each geofence yields zero to three events; flatten joins them into one list in cached
        // geofence order.
        return geofences
            .map { collectEventsForGeofence(context, foursquareLocation, it, locationTimestamp) }
            .flatten()
    }

    private fun collectEventsForGeofence(
        context: Context,
        foursquareLocation: FoursquareLocation,
        geofence: Geofence,
        timestamp: Long
    ): List<GeofenceEvent> {
        // The stored event for this geofence and venue is the state machine's current state; null
        // means it has never been entered.
        val currentGeofenceEvent: GeofenceEventDB? = getGeofenceEvent(geofence.id, geofence.venueId)
        val geofenceEvents = mutableListOf<GeofenceEvent>()
        val isInsideBoundary = LocationUtils.isInsideOfGeofenceBoundary(geofence.boundary!!, foursquareLocation)
        // The branches are exclusive, so one location moves a geofence at most one step, except
        // that a dwell can also add VENUE_CONFIRMED.
        when {
            canTriggerEntrance(currentGeofenceEvent, isInsideBoundary) -> {
                storeVenueEvent(ENTRANCE, geofence, foursquareLocation)
                geofenceEvents += GeofenceEvent.fromGeofenceAndLocation(ENTRANCE,
                    geofence,
                    foursquareLocation,
                    UserStatesCache.getLastKnownUserStates(context))
                services.logger().addPublicLogNote(
                    DEBUG, "Geofence entrance event: ${geofence.type.name} - ${geofence.venue?.name}")
            }
            // Only an existing state can dwell or exit, so a geofence with no stored event that
            // lies outside yields nothing.
            currentGeofenceEvent != null -> when {
                // Dwell needs a stored ENTRANCE, so once DWELL is stored this branch cannot fire
                // again until an exit and a new entrance.
                isCurrentlyEntered(currentGeofenceEvent, isInsideBoundary)
                    && hasDwelledLongEnough(currentGeofenceEvent, geofence, timestamp) -> {
                    storeVenueEvent(DWELL, geofence, foursquareLocation)
                    geofenceEvents += GeofenceEvent.fromGeofenceAndLocation(DWELL,
                        geofence,
                        foursquareLocation,
                        UserStatesCache.getLastKnownUserStates(context))
                    services.logger().addPublicLogNote(
                        DEBUG, "Geofence dwell event: ${geofence.type.name} - ${geofence.venue?.name}")
                    val venueEvent = confirmVenueEvent(context, foursquareLocation, geofence, currentGeofenceEvent)
                    if (venueEvent != null) geofenceEvents.add(venueEvent)
                }
                // The argument is negated again inside shouldTriggerExit, so exit fires when
                // isOutsideOfGeofenceArea is true. Entrance uses isInsideOfGeofenceBoundary, which
                // is a different check.
                shouldTriggerExit(currentGeofenceEvent, !LocationUtils.isOutsideOfGeofenceArea(geofence.boundary!!, foursquareLocation)) -> {
                    // Pending offline venue confirmations are cancelled when leaving, so a late
                    // confirmation is not sent after the exit.
                    EvernoteVenueConfirmationJob.cancelJobs()
                    storeVenueEvent(EXIT, geofence, foursquareLocation)
                    geofenceEvents += GeofenceEvent.fromGeofenceAndLocation(EXIT,
                        geofence,
                        foursquareLocation,
                        UserStatesCache.getLastKnownUserStates(context))
                    services.logger().addPublicLogNote(
                        DEBUG, "Geofence exit event: ${geofence.type.name} - ${geofence.venue?.name}")
                }
            }
        }
        return geofenceEvents
    }

    /**
     * True only when inside the boundary and either no event exists or the last one was EXIT, so
     * re-entry works after an exit.
     */
    private fun canTriggerEntrance(gfe: GeofenceEventDB?, isInsideBoundary: Boolean): Boolean =
        (gfe == null || gfe.geofenceEventType == EXIT) && isInsideBoundary

    private fun isCurrentlyEntered(gfe: GeofenceEventDB, isInsideBoundary: Boolean): Boolean =
        gfe.geofenceEventType == ENTRANCE && isInsideBoundary


    /**
     * Fires only when the stored state is ENTRANCE, DWELL or VENUE_CONFIRMED and the caller's
     * double negation shows the location outside the area; null or EXIT never exits twice.
     */
    private fun shouldTriggerExit(gfe: GeofenceEventDB, isOutsideOfGeofenceArea: Boolean): Boolean =
        gfe.geofenceEventType != null && !isOutsideOfGeofenceArea
            && when (gfe.geofenceEventType) {
            ENTRANCE -> true
            DWELL -> true
            VENUE_CONFIRMED -> true
            else -> false
        }

    /**
     * Strictly greater: with dwellTime 5 the limit is 300000 ms, so an entrance at 1000000 dwells
     * at 1300001 but not at 1300000.
     */
    private fun hasDwelledLongEnough(gfe: GeofenceEventDB, geofence: Geofence, timestamp: Long): Boolean =
        (timestamp - gfe.timestamp) > TimeUnit.MINUTES.toMillis(geofence.dwellTime)

    /**
     * Returns an event only for VENUE geofences confirmed online. Offline, it schedules a
     * background job and returns null.
     */
    private fun confirmVenueEvent(context: Context,
                                  foursquareLocation: FoursquareLocation,
                                  geofence: Geofence,
                                  geofenceEvent: GeofenceEventDB): GeofenceEvent? {
        val isVenueEvent = geofence.type == GeofenceType.VENUE

        if (!isVenueEvent) return null

        if (PlatformLevel.get().hasNetwork(context)) {
            // This is a blocking network call made on the location-processing thread.
            val venueConfirmed = confirmVenueForDwell(geofenceEvent.venueId, foursquareLocation)
            if (venueConfirmed) {
                storeVenueEvent(VENUE_CONFIRMED, geofence, foursquareLocation)
                return GeofenceEvent.fromGeofenceAndLocation(VENUE_CONFIRMED,
                    geofence,
                    foursquareLocation,
                    UserStatesCache.getLastKnownUserStates(context))
            }
        } else {
            // venueId comes from the stored event, and a null value throws here. The outer catch
            // in processLocation then reports it.
            EvernoteVenueConfirmationJob.newJob(geofenceEvent.venueId!!, geofence, foursquareLocation).schedule()
        }
        return null
    }

    /**
     * @param venueId            ID of a venue to verify our geofence dwell event
     * @param foursquareLocation the location to be verified
     * @return Boolean that indicates if a dwell has been verified
     */
    fun confirmVenueForDwell(venueId: String?, foursquareLocation: FoursquareLocation?): Boolean {
        // Returns false for missing input, an unsuccessful response, a missing body or flag, or
        // any exception, so callers never see a failure.
        if (venueId == null || foursquareLocation == null) return false
        return try {
            val response = services.requestExecutor().submitBlocking(
                Requests.get().confirmGeofence(foursquareLocation, venueId)
            )
            if (response.isSuccessful()) {
                response.actualResponse?.isGeofenceConfirmed ?: false
            } else false
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Old events for the same geofence and venue are removed before the insert. getGeofenceEvent
     * then reads this insert as the current state.
     */
    fun storeVenueEvent(geofenceEventType: GeofenceEventType, geofence: Geofence, foursquareLocation: FoursquareLocation) {
        val geofenceEventTable = services.databaseProvider().getTable(GeofenceEventsTable::class.java)
        geofenceEventTable.removeOldEvents(geofence.id, geofence.venueId)
        geofenceEventTable.insert(
            GeofenceEventDB(geofence.id,
                geofence.name,
                geofence.venueId,
                geofenceEventType,
                geofence.type,
                foursquareLocation.time,
                foursquareLocation))
    }

    fun sendNotifications(context: Context, geofenceEventsToBeNotified: List<GeofenceEvent>) {
        if (geofenceEventsToBeNotified.isEmpty()) return
        // Exits come first, so a handler sees a leave before a new entrance in the same batch.
        val sortedNotifyGeofenceEvents = geofenceEventsToBeNotified.sortedWith(ExitFirstComparator.exitFirst)

        try {
            // A failure in the app's handler is reported, passed to the exception handler and
            // logged. Upload is still scheduled afterwards.
            services.sdkOptions().notificationHandler.handleGeofenceEventNotification(
                context, PilgrimSdkGeofenceEventNotification(sortedNotifyGeofenceEvents))
        } catch (exception: Exception) {
            services.errorReporter().reportException(exception)
            services.sdkOptions().exceptionHandler.logException(exception)
            services.logger().addPublicLogNote(LogLevel.ERROR, "There was an exception while handling a notification", exception)
        }

        // The upload job receives the events as JSON, gzipped and Base64-encoded; if gzip returns
        // null, nothing is scheduled.
        gzipAndBase64GeofenceEvents(sortedNotifyGeofenceEvents)
            ?.let { GeofenceEventSubmissionJob.newJob(it).schedule() }
    }

    private class ExitFirstComparator : Comparator<GeofenceEvent> {
        /**
         * Only EXIT is ranked; other pairs compare equal, so the stable sortedWith keeps their
         * original order.
         */
        override fun compare(geoEvent1: GeofenceEvent, geoEvent2: GeofenceEvent) = when {
            geoEvent1.geofenceEventType == EXIT -> -1
            geoEvent2.geofenceEventType == EXIT -> 1
            else -> 0
        }

        companion object {
            val exitFirst = ExitFirstComparator()
        }
    }

    private fun gzipAndBase64GeofenceEvents(geofenceEvents: List<GeofenceEvent>): String? {
        val events = Fson.toJson(geofenceEvents, object : TypeToken<List<GeofenceEvent>>() {})
        val gzipString = StringUtils.gzip(events)
        return gzipString?.let {
            val base64String = Base64Utils.encode(gzipString)
            String(base64String)
        }
    }

    fun fetchGeofencesIfNecessary(locToUse: FoursquareLocation) {
        // With no saved region there is nothing to test against, so fetching waits until a region
        // has been stored.
        val currentGeofenceAreaPref = services.sdkPreferences().currentGeofenceArea ?: return
        val currentGeofenceArea = Fson.fromJson(currentGeofenceAreaPref, object : TypeToken<GeofenceRegion>() {})
        // A fetch happens only near the edge of the saved region, not on every location.
        if (currentGeofenceArea == null || !LocationUtils.isCloseToEdgeOfGeofenceRegion(currentGeofenceArea, locToUse)) return

        try {
            val resp = services.requestExecutor().submitBlocking(
                Requests.get().fetchGeofences(locToUse, services.sdkPreferences().geofenceChecksum)
            ).actualResponse ?: return
            // The new area is saved even when the response carries no geofence list. The cached
            // geofences are then kept.
            services.sdkPreferences().currentGeofenceArea = Fson.toJson(resp.area, object : TypeToken<GeofenceRegion>(){})
            resp.geofences?.let { loadNewGeofences(it) }
        } catch (e: Exception) { }
    }

    fun loadNewGeofences(geofenceList: List<Geofence>) {
        val geofenceEventTable = services.databaseProvider().getTable(GeofenceEventsTable::class.java)
        val geofenceTable = services.databaseProvider().getTable(GeofencesTable::class.java)
        // The geofence table is replaced as a whole, not merged, so geofences missing from the
        // response are dropped.
        geofenceTable.clear()
        geofenceTable.insertAll(geofenceList)
        // remove events for geofences that do not exist anymore
        geofenceEventTable.removeNonExistingGeofences()
    }

    /**
     * Uses the first matching row as the current state, or null when none is stored.
     */
    fun getGeofenceEvent(geofenceId: String, venueId: String?): GeofenceEventDB? =
        services.databaseProvider().getTable(GeofenceEventsTable::class.java)
            .getGeofenceEventByGeofenceId(geofenceId, venueId).firstOrNull()

    companion object {
        private const val MAX_LOCATION_ACCURACY = 300
    }
}
