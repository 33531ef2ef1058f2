package com.ixtaren.internal.network

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.pilgrim.PilgrimSearch
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

/**
 * The visit server's calls about stops and trails.
 */
interface PilgrimApi {
    /** What place the user stopped at. */
    fun pilgrimSearch(
        location: FoursquareLocation,
        batteryOk: Boolean,
        logItem: PilgrimLogEntry,
        locationType: LocationType,
        fullLocationSearch: Boolean,
        stopDetectionAlgorithm: StopDetectionAlgorithm = StopDetectionAlgorithm.STATE_MACHINE
    ): Result<PilgrimSearch>

    /** Reports a visit (its departure when [isDeparture]); [nearbyVenueId] names a venue the user chose. */
    fun visitsAdd(
        location: FoursquareLocation,
        visit: Visit,
        nearbyVenueId: String?,
        isDeparture: Boolean,
        collectCarrierId: Boolean,
        stateProvider: String
    ): Result<PilgrimVisitResponse>

    /** Uploads the trail (JSON of trail points). */
    fun pilgrimTrail(trail: String, collectCarrierId: Boolean): Result<BasePilgrimResponse>

    /** Uploads the trail of a long stop in a large venue (gzipped JSON in Base64). */
    fun multiStop(location: FoursquareLocation, visitId: String?, trail: String): Result<BasePilgrimResponse>
}
