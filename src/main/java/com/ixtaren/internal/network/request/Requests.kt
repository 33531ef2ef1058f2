package com.ixtaren.internal.network.request

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import com.ixtaren.internal.network.response.GeofenceConfirmationResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.internal.pilgrim.PilgrimSearch
import com.google.gson.reflect.TypeToken

/**
 * The requests of the visit server. Paths are relative to the server's base URL; bodies are JSON.
 */
class Requests private constructor() {

    /** The location fields every request sends. */
    class LocationBody(location: FoursquareLocation) {
        val lat = location.lat
        val lng = location.lng
        val hacc = location.accuracy
        val speed = location.speed
        val heading = location.heading
        val timestamp = location.time
        val altitude = if (location.hasAltitude()) location.altitude else null
    }

    fun search(body: Any): PilgrimRequest<PilgrimSearch> =
        PilgrimRequest("POST", SEARCH_PATH, body = body, responseType = TypeToken.get(PilgrimSearch::class.java))

    fun addVisit(body: Any): PilgrimRequest<PilgrimVisitResponse> =
        PilgrimRequest("POST", VISITS_PATH, body = body, responseType = TypeToken.get(PilgrimVisitResponse::class.java))

    fun trail(trail: String, carrierId: String?): PilgrimRequest<BasePilgrimResponse> =
        PilgrimRequest("POST", TRAIL_PATH, body = mapOf("trail" to trail, "carrierId" to carrierId), responseType = BASE)

    fun multiStop(location: FoursquareLocation, visitId: String?, trail: String): PilgrimRequest<BasePilgrimResponse> =
        PilgrimRequest("POST", MULTI_STOP_PATH,
            body = mapOf("location" to LocationBody(location), "pilgrimVisitId" to visitId, "trail" to trail), responseType = BASE)

    /** The geofences around the location; the stored checksum lets the server tell if they changed. */
    fun fetchGeofences(location: FoursquareLocation, checksum: String?): PilgrimRequest<FetchGeofencesResponse> =
        PilgrimRequest("GET", GEOFENCES_PATH,
            query = listOfNotNull(
                "ll" to "${location.lat},${location.lng}",
                "hacc" to location.accuracy.toString(),
                checksum?.let { "checksum" to it }
            ).toMap(),
            responseType = TypeToken.get(FetchGeofencesResponse::class.java))

    fun confirmGeofence(location: FoursquareLocation, venueId: String): PilgrimRequest<GeofenceConfirmationResponse> =
        PilgrimRequest("POST", GEOFENCE_CONFIRM_PATH,
            body = mapOf("location" to LocationBody(location), "venueId" to venueId),
            responseType = TypeToken.get(GeofenceConfirmationResponse::class.java))

    /** The events as gzipped JSON in Base64. */
    fun submitGeofenceEvents(events: String): PilgrimRequest<BasePilgrimResponse> =
        PilgrimRequest("POST", GEOFENCE_EVENTS_PATH, body = mapOf("events" to events), responseType = BASE)

    fun stillSailing(body: Any): PilgrimRequest<BasePilgrimResponse> =
        PilgrimRequest("POST", STILL_SAILING_PATH, body = body, responseType = BASE)

    fun report(body: Any): PilgrimRequest<BasePilgrimResponse> =
        PilgrimRequest("POST", REPORT_PATH, body = body, responseType = BASE)

    /** Asks the server to forget this installation's data. */
    fun clear(): PilgrimRequest<BasePilgrimResponse> =
        PilgrimRequest("POST", CLEAR_PATH, body = emptyMap<String, String>(), responseType = BASE)

    companion object {
        const val SEARCH_PATH = "search"
        const val VISITS_PATH = "visits"
        const val TRAIL_PATH = "trail"
        const val MULTI_STOP_PATH = "multistop"
        const val GEOFENCES_PATH = "geofences"
        const val GEOFENCE_CONFIRM_PATH = "geofences/confirm"
        const val GEOFENCE_EVENTS_PATH = "geofences/events"
        const val STILL_SAILING_PATH = "stillsailing"
        const val REPORT_PATH = "report"
        const val CLEAR_PATH = "clear"

        private val BASE = TypeToken.get(BasePilgrimResponse::class.java)
        private val instance = Requests()

        @JvmStatic
        fun get(): Requests = instance
    }
}
