/*
 * Holds one cluster's coordinates, probability and two location types under Gson names.
 */
package com.ixtaren.internal.clustering

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.pilgrim.LocationType
import com.google.gson.annotations.SerializedName

data class PassiveCluster(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double,
    @SerializedName("probability") val probability: Double,
    @SerializedName("type") val type: LocationType,
    @SerializedName("secondaryType") val secondaryType: LocationType
) {
    /**
     * A getter with no backing field, so each read builds a new location from lat and lng.
     */
    val location get() = FoursquareLocation(lat, lng)

}
