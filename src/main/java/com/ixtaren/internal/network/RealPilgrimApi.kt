package com.ixtaren.internal.network

import android.content.Context
import android.telephony.TelephonyManager
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.network.request.Requests.LocationBody
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.pilgrim.PilgrimSearch
import com.ixtaren.internal.pilgrim.PilgrimServiceContainer
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

/**
 * [PilgrimApi] over the visit server, through the SDK's request executor.
 */
internal class RealPilgrimApi(
    private val context: Context,
    private val services: PilgrimServiceContainer.HasApiAndSdkConfiguration
) : PilgrimApi {

    override fun pilgrimSearch(
        location: FoursquareLocation,
        batteryOk: Boolean,
        logItem: PilgrimLogEntry,
        locationType: LocationType,
        fullLocationSearch: Boolean,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): Result<PilgrimSearch> {
        logItem.setLocationInfo(location)
        val body = mapOf(
            "location" to LocationBody(location),
            "batteryOk" to batteryOk,
            "locationType" to locationType,
            "fullLocationSearch" to fullLocationSearch,
            "stopDetectionAlgorithm" to stopDetectionAlgorithm,
            "motion" to logItem.getMotion(),
            "trigger" to logItem.getTrigger(),
            "notificationConfigChecksum" to services.sdkPreferences().notificationConfigChecksum
        )
        return services.requestExecutor().submitBlocking(Requests.get().search(body))
    }

    override fun visitsAdd(
        location: FoursquareLocation,
        visit: Visit,
        nearbyVenueId: String?,
        isDeparture: Boolean,
        collectCarrierId: Boolean,
        stateProvider: String
    ): Result<PilgrimVisitResponse> {
        val body = mapOf(
            "location" to LocationBody(location),
            "visit" to mapOf(
                "pilgrimVisitId" to visit.pilgrimVisitId,
                "venueId" to visit.venue?.id,
                "locationType" to visit.type,
                "confidence" to visit.confidence,
                "arrival" to visit.arrival,
                "departure" to visit.departure,
                "arrivalLocation" to LocationBody(visit.location),
                "wifi" to visit.wifi
            ),
            "nearbyVenueId" to nearbyVenueId,
            "isDeparture" to isDeparture,
            "stateProvider" to stateProvider,
            "carrierId" to carrierId(collectCarrierId)
        )
        return services.requestExecutor().submitBlocking(Requests.get().addVisit(body))
    }

    override fun pilgrimTrail(trail: String, collectCarrierId: Boolean): Result<BasePilgrimResponse> =
        services.requestExecutor().submitBlocking(Requests.get().trail(trail, carrierId(collectCarrierId)))

    override fun multiStop(location: FoursquareLocation, visitId: String?, trail: String): Result<BasePilgrimResponse> =
        services.requestExecutor().submitBlocking(Requests.get().multiStop(location, visitId, trail))

    /** The network operator's MCC and MNC, only when collecting it is on. */
    private fun carrierId(collect: Boolean): String? {
        if (!collect) return null
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephony?.networkOperator?.takeIf { it.isNotEmpty() }
    }
}
