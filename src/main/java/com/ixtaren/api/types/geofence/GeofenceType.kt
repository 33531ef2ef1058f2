package com.ixtaren.api.types.geofence

import com.google.gson.annotations.SerializedName

/**
 * What a geofence is drawn around: a venue, or an area the server defined.
 */
enum class GeofenceType {
    @SerializedName("venue") VENUE,
    @SerializedName("arbitrary") ARBITRARY
}
