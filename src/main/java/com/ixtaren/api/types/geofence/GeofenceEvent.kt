package com.ixtaren.api.types.geofence

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.Venue
import com.ixtaren.pilgrim.UserState
import com.google.gson.annotations.SerializedName

/**
 * One geofence event handed to the host app and submitted to the server.
 */
data class GeofenceEvent(
    @SerializedName("geofenceId") val geofenceId: String,
    @SerializedName("name") val name: String?,
    @SerializedName("venueId") val venueId: String?,
    @SerializedName("venue") val venue: Venue?,
    @SerializedName("type") val geofenceType: GeofenceType,
    @SerializedName("eventType") val geofenceEventType: GeofenceEventType,
    @SerializedName("location") val location: FoursquareLocation,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("userStates") val userStates: List<UserState>?
) : FoursquareType {
    companion object {
        /** The event time is the location's fix time. */
        @JvmStatic
        fun fromGeofenceAndLocation(
            eventType: GeofenceEventType,
            geofence: Geofence,
            location: FoursquareLocation,
            userStates: List<UserState>?
        ) = GeofenceEvent(
            geofence.id, geofence.name, geofence.venueId, geofence.venue, geofence.type,
            eventType, location, location.time, userStates
        )
    }
}
