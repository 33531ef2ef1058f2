package com.ixtaren.api.types.geofence

import com.google.gson.annotations.SerializedName

/**
 * What happened at a geofence. Stored by name, read back with [fromString].
 */
enum class GeofenceEventType {
    @SerializedName("entrance") ENTRANCE,
    @SerializedName("dwell") DWELL,
    @SerializedName("venue_confirmed") VENUE_CONFIRMED,
    @SerializedName("exit") EXIT;

    companion object {
        /** Accepts the constant name in any case; an unknown name throws. */
        @JvmStatic
        fun fromString(value: String): GeofenceEventType = valueOf(value.trim().uppercase())
    }
}
