package com.ixtaren.internal.network.response

import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.google.gson.annotations.SerializedName

/**
 * The geofences around a location and the area they cover.
 */
class FetchGeofencesResponse(
    @SerializedName("area") val area: GeofenceRegion? = null,
    @SerializedName("geofences") val geofences: List<Geofence>? = null
) : BasePilgrimResponse()
