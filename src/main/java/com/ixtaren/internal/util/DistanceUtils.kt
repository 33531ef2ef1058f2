package com.ixtaren.internal.util

import com.ixtaren.internal.clustering.KMeansConstants
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

object DistanceUtils {
    /** Great-circle distance in metres between two points given in degrees. */
    @JvmStatic
    fun haversineMetres(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * KMeansConstants.EARTH_RADIUS_METERS * asin(min(1.0, sqrt(a)))
    }

    /** Distance in metres between two (latitude, longitude) points. */
    @JvmStatic
    fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double =
        haversineMetres(lat1, lng1, lat2, lng2)
}
