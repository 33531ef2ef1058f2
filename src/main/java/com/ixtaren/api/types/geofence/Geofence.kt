package com.ixtaren.api.types.geofence

import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.Venue
import com.ixtaren.api.types.geofence.area.Boundary
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.LatLng
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import com.google.gson.annotations.SerializedName

/**
 * A geofence sent by the server: a circle (centre and radius in metres) or, when [polygon] is
 * given, a polygon; the dwell time is in minutes.
 */
data class Geofence(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String?,
    @SerializedName("venueId") val venueId: String?,
    @SerializedName("venue") val venue: Venue?,
    @SerializedName("type") val type: GeofenceType,
    @SerializedName("lat") val lat: Double?,
    @SerializedName("lng") val lng: Double?,
    @SerializedName("radius") val radius: Double?,
    @SerializedName("polygon") val polygon: List<LatLng>?,
    @SerializedName("dwellTime") val dwellTime: Long
) : FoursquareType {

    /** The polygon when one is given, else the circle; null when neither is complete. */
    val boundary: Boundary?
        get() = when {
            !polygon.isNullOrEmpty() -> PolygonBoundary(polygon)
            lat != null && lng != null && radius != null -> CircularBoundary(LatLng(lat, lng), radius)
            else -> null
        }
}
