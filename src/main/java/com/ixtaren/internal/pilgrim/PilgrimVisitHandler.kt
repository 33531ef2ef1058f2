package com.ixtaren.internal.pilgrim

import android.content.Context

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.extensions.getResponseOrThrow
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.clustering.RegionAggregator
import com.ixtaren.internal.data.db.clearTrailsData
import com.ixtaren.internal.data.db.tables.FailedVisitsTable
import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.internal.network.Result
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.notifications.VisitsNotificationService
import com.ixtaren.internal.util.PilgrimApiUtils
import com.ixtaren.internal.util.PilgrimEngineUtils
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.Visit
import java.util.concurrent.TimeUnit

internal class PilgrimVisitHandler(
        private val context: Context,
        private val services: PilgrimServiceContainer.PilgrimServices,
        private val visitsNotificationService: VisitsNotificationService
) : VisitHandler {

    val api = services.api()
    val settings = services.settings()
    val sdkPreferences = services.sdkPreferences()
    val logger = services.logger()
    val errorReporter = services.errorReporter()
    val databaseProvider = services.databaseProvider()

    override fun onArrival(newLocation: FoursquareLocation,
                           logItem: PilgrimLogEntry,
                           needEngineRestart: PilgrimEngine.NeedEngineRestart,
                           stopDetectionAlgorithm: StopDetectionAlgorithm): Visit? {

        val searchHelper = SearchHelper(context, settings, newLocation)
        val possibleLocationType = searchHelper.locationType

        logger.addPublicLogNote(LogLevel.DEBUG, "User stopped. Getting the visit.")
        settings.stopDetectionAlgo = stopDetectionAlgorithm

        var searchResult: PilgrimSearch? = null
        val visit = try {
            // Search
            val response = api.pilgrimSearch(newLocation, searchHelper.batteryOk, logItem, possibleLocationType, false, stopDetectionAlgorithm)
            // Assigned before handleSearchResult runs so the notification still receives the raw
            // search response even if a later step in handling throws into the fallback path.
            searchResult = response.actualResponse
            handleSearchResult(context, response, newLocation, logItem, stopDetectionAlgorithm, needEngineRestart)
        } catch (e: Exception) {
            (e as? ForcedFailException)?.let {
                // Log and continue processing
                errorReporter.reportException(e)
                // The fallback keeps a home/work guess from SearchHelper with HIGH confidence;
                // every other type becomes NONE with NONE confidence.
                createFallbackVisit(newLocation, possibleLocationType, stopDetectionAlgorithm)
            }
        }

        if (visit != null) {
            visit.sentArrivalTrigger = visitsNotificationService.notifyVisit(context, visit, newLocation, logItem, searchResult)
            Visit.saveCurrentVisit(context, visit)
        }
        return visit
    }

    override fun onDeparture(departingVisit: Visit, newLocation: FoursquareLocation, providerName: String, logItem: PilgrimLogEntry): Boolean {
        var shouldNotify = true
        var stillAtPrevious = false

        val rClust = try {
            RegionAggregator.findClusterForLocation(context, newLocation)
        } catch (e: Exception) {
            null
        }

        logger.addPublicLogNote(LogLevel.DEBUG, "The user has departed their current visit.")
        departingVisit.departure = newLocation.time

        if (departingVisit.stateProvider == null) {
            departingVisit.stateProvider = providerName
        }

        // A home/work visit whose known cluster still matches means the user has not really left
        if (departingVisit.type.isHomeOrWork() && rClust?.type == departingVisit.type) {
            stillAtPrevious = true
        }

        var searchResult: PilgrimVisitResponse? = null
        try {
            if (!stillAtPrevious) {
                val res = api.visitsAdd(newLocation, departingVisit, null, true, settings.shouldCollectCarrierId(), providerName)
                // The server can also report the user as still at the venue, which cancels the
                // departure the same way as the cluster match.
                stillAtPrevious = handleVisitResult(context, departingVisit, res, logItem)
                searchResult = res.actualResponse
            }
        } catch (e: Exception) {
            logger.addPublicLogNote(LogLevel.ERROR, "Something went wrong during visit departure.")
            if (e is IllegalAccessException) {
                logger.addPublicLogNote(LogLevel.DEBUG, "Your consumer is not authorized to use the Pilgrim SDK")
                // Clears the failed-request counters and stored trail data, since resubmitting
                // them cannot succeed for an unauthorized consumer.
                resetFailedRequests()
                shouldNotify = false
            }
            errorReporter.reportException(e)
            // Every departure failure, including the unauthorized case, is stored as a failed
            // visit; only the notification is suppressed for IllegalAccessException.
            services.databaseProvider().getTable(FailedVisitsTable::class.java).insertFailedVisit(departingVisit, newLocation)
        }

        if (shouldNotify && !stillAtPrevious) {
            visitsNotificationService.notifyVisit(context, departingVisit, newLocation, logItem, searchResult)
        }

        if (stillAtPrevious) {
            logger.addPublicLogNote(LogLevel.DEBUG, "Still at the previous location")

            // Clears the stored exit time because the departure was cancelled.
            sdkPreferences.stoppedExitTime = -1

            // A new default fence around the current location replaces the old stop region so the
            // engine keeps watching this visit.
            val fence = PilgrimEngineUtils.createDefaultFence(settings, newLocation)
            settings.setNextPing(fence)
            settings.setStopRegion(fence.stopRegion)

            // The visit is saved again with its departure time and possibly updated server fields,
            // yet false tells the caller the user did not leave.
            Visit.saveCurrentVisit(context, departingVisit)
            return false
        }

        Visit.clearVisit(context)
        settings.setStopRegion(null)

        return true
    }

    private fun createFallbackVisit(newLocation: FoursquareLocation, possibleLocationType: LocationType, stopDetectionAlgo: StopDetectionAlgorithm) = Visit(
            pilgrimVisitId = null,
            topVenue = null,
            type = if (possibleLocationType.isHomeOrWork()) possibleLocationType else LocationType.NONE,
            arrival = newLocation.time,
            confidence = if (possibleLocationType.isHomeOrWork()) Confidence.HIGH else Confidence.NONE,
            location = newLocation,
            wifiScanParam = services.wifiManager().generateWifiScanParam(),
            otherPossibleVenues = emptyList(),
            stopDetectionAlgorithm = stopDetectionAlgo,
            segments = emptyList(),
            userStates = UserStatesCache.getLastKnownUserStates(context),
            null
    ).also {
        // The fallback visit still needs a fence and stop region, because no server response
        // arrived to drive the engine.
        val nextPing = PilgrimEngineUtils.createDefaultFence(settings, newLocation)
        settings.setNextPing(nextPing)
        settings.setStopRegion(nextPing.stopRegion)
    }

    private fun sendTrailData(){
        try {
            // Requests trail data for 1440; an empty or missing result sends nothing and leaves
            // the failed-request state as it is.
            val trailData = PilgrimApiUtils.getTrailsData(services, 1440)
            if (trailData == null || trailData.length == 0) {
                //no data to send
                return
            }
            services.logger().addInternalLogNote(LogLevel.DEBUG, "Sending trail data to server.")
            if (services.api().pilgrimTrail(trailData, services.settings().shouldCollectCarrierId()).isSuccessful) {
                // Failed-request state and stored trails are cleared only after the trail upload
                // succeeds; a failed upload keeps them for a later try.
                resetFailedRequests()
            }
        } catch (e: Exception) {
            services.errorReporter().reportException(e)
            services.logger().addInternalLogNote(LogLevel.DEBUG, "Trail endpoint request FAILED.")
        }
    }

    private fun handleSearchResult(context: Context, search: Result<PilgrimSearch>, newLocation: FoursquareLocation, logItem: PilgrimLogEntry, stopDetectionAlgo: StopDetectionAlgorithm, needEngineRestartBool: PilgrimEngine.NeedEngineRestart): Visit {
        // Throws when the response is not usable; onArrival catches that, and only a
        // ForcedFailException turns it into a fallback visit.
        val searchResult = search.getResponseOrThrow(settings, logItem)

        if (searchResult.needsShutdown()) {
            // The SDK is stopped, but the visit is still built and returned below.
            PilgrimSdk.stop(context)
        }

        if (searchResult.sleep > 0) {
            // sleep is in seconds; a value of 300 sets sleep-until to now plus 300000 ms. Zero or
            // negative leaves any earlier sleep untouched.
            settings.setSleepUntil(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(searchResult.sleep))
        }

        searchResult.notificationConfig?.let {
            // The checksum is stored only when a config body came with it, keeping the two in
            // step.
            sdkPreferences.setNotificationConfigChecksum(searchResult.notificationConfigChecksum)
            services.notificationConfig().updateConfig(context, it)
        }

        searchResult.pilgrimConfig?.let { pilgrimConfig ->
            needEngineRestartBool.setOnlyIfTrue(settings.updateFromPilgrimConfig(context, pilgrimConfig, true))
        }

        val topVenue = searchResult.topVenue
        val type = searchResult.locationType()
        val confidence = searchResult.confidence()
        val segments = searchResult.segments

        if(searchResult.userStates!=null){
            UserStatesCache.saveUserStates(context, searchResult.userStates!!, sdkPreferences)
        }
        val newVisit = Visit(
                pilgrimVisitId = searchResult.pilgrimVisitId,
                topVenue = topVenue,
                type = type,
                arrival = newLocation.time,
                confidence = confidence,
                location = newLocation,
                wifiScanParam = services.wifiManager().generateWifiScanParam(),
                otherPossibleVenues = searchResult.otherPossibleVenues,
                stopDetectionAlgorithm = stopDetectionAlgo,
                segments = segments,
                userStates = searchResult.userStates,
                null
        )

        // With the trail endpoint on, clearing failed requests depends on the trail upload
        // succeeding; otherwise it happens right away.
        if(services.settings().shouldUseTrailEndpoint()){
            sendTrailData()
        }else{
            resetFailedRequests()
        }

        return newVisit
    }

    private fun handleVisitResult(context: Context, visit: Visit, visitResult: Result<PilgrimVisitResponse>, logItem: PilgrimLogEntry): Boolean {
        //update visit with server response
        val result = visitResult.getResponseOrThrow(settings, logItem)
        visit.updateVisitWithResponse(result)

        if (result.needsShutdown()) {
            PilgrimSdk.stop(context)
        }

        if(result.userStates != null){
            UserStatesCache.saveUserStates(context, result.userStates!!, sdkPreferences)
        }

        if(services.settings().shouldUseTrailEndpoint()){
            sendTrailData()
        }else{
            resetFailedRequests()
        }

        // True means the server says the user never left the visit.
        return result.isStillAtVenue
    }

    // Reset open and failed requests timestamp
    private fun resetFailedRequests() {
        sdkPreferences.setFailedRequestSubmitTime(0)
        sdkPreferences.setFailedRequestSubmitAttempts(0)
        clearTrailsData(databaseProvider)
    }
}
