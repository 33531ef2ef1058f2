package com.ixtaren.internal.network.response

import com.google.gson.annotations.SerializedName

/**
 * Whether the server confirms that a dwell in a venue geofence is a visit to that venue.
 */
class GeofenceConfirmationResponse(
    @SerializedName("confirmed") val isGeofenceConfirmed: Boolean = false
) : BasePilgrimResponse()
