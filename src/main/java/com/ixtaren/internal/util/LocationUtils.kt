/*
 * Tests FoursquareLocation fixes against circular and polygon geofence boundaries and against stop
 * regions. Circles use haversine distance in metres, and polygon boundaries use point-in-polygon
 * containment on a geometry Polygon rebuilt on every call. The outside checks for stop regions and
 * circles widen the radius by the fix's accuracy, while the inside checks either shrink it by that
 * accuracy or ignore it, so a fix near an edge can be neither inside nor outside.
 */
package com.ixtaren.internal.util

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.StopRegion
import com.ixtaren.api.types.geofence.area.Boundary
import com.ixtaren.api.types.geofence.area.CircularBoundary
import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.api.types.geofence.area.PolygonBoundary
import com.ixtaren.internal.geometry.GeometryExtensions
import com.ixtaren.internal.geometry.Point
import com.ixtaren.internal.geometry.Polygon
import kotlin.jvm.JvmStatic

object LocationUtils {
  /**
   * Reassignable field; anything that sorts through it uses whatever comparator is stored at the
   * time.
   */
  @JvmStatic
  var COMPARATOR_TIMESTAMP_ASC: Comparator<FoursquareLocation> = TimestampAscComparator()

  private fun toPolygon(boundary: PolygonBoundary): Polygon {
    return Polygon(boundary.points.map { GeometryExtensions.toGeometryPoint(it) })
  }

  @JvmStatic
  fun isCloseToEdgeOfGeofenceRegion(surface: GeofenceRegion, point: FoursquareLocation): Boolean {
    // True once the fix is at least threshold metres from the region's centre; accuracy plays no
    // part.
    val distance = DistanceUtils.haversineMetres(surface.lat, surface.lng, point.lat, point.lng)
    return distance >= surface.threshold
  }

  @JvmStatic
  fun isInsideOfGeofenceBoundary(fence: Boundary, point: FoursquareLocation) : Boolean {
    // Any Boundary that is not a PolygonBoundary is cast to CircularBoundary, so another subtype
    // raises ClassCastException.
    return when (fence) {
      is PolygonBoundary -> {
        isInsidePolygonGeofence(fence, point)
      }
      else -> {
        isInsideCircularBoundary(fence as CircularBoundary, point)
      }
    }
  }

  @JvmStatic
  fun isInsideOfStopRegion(fence: StopRegion, point: FoursquareLocation): Boolean {
    val distance = DistanceUtils.haversineMetres(point.lat, point.lng, fence.lat, fence.lng)
    // The whole accuracy circle must fit inside: radius 100, distance 70 and accuracy 20 give 100
    // >= 90, so inside; at distance 90 it fails.
    val isInside = fence.radius >= distance + point.accuracy
    return isInside
  }

  @JvmStatic
  fun isOutsideOfGeofenceArea(fence: Boundary, point: FoursquareLocation) : Boolean {
    return when (fence) {
      is PolygonBoundary -> {
        // Polygon containment ignores accuracy; Point takes latitude first, then longitude.
        !toPolygon(fence).contains(Point(point.lat, point.lng))
      }
      else -> {
        val area = fence as CircularBoundary
        area.radius + point.accuracy < DistanceUtils.haversineMetres(
          area.center.latitude,
          area.center.longitude,
          point.lat, point.lng
        )
      }
    }
  }

  @JvmStatic
  fun isOutsideOfStopRegion(fence: StopRegion, point: FoursquareLocation): Boolean {
    val distance = DistanceUtils.haversineMetres(fence.lat, fence.lng, point.lat, point.lng)
    // Outside only when the accuracy circle clears the radius entirely, so radius 100, accuracy 20
    // and distance 90 is neither inside nor outside.
    var isOutside = fence.radius + point.accuracy < distance

    return isOutside
  }

  fun isInsidePolygonGeofence(surface: PolygonBoundary, point: FoursquareLocation) : Boolean {
    // An empty point list counts as not inside, without building a polygon.
    return if (surface.points.isEmpty()) {
      false
    } else {
      val polygon = toPolygon(surface)
      polygon.contains(Point(point.lat, point.lng))
    }
  }

  private fun isInsideCircularBoundary(boundary: CircularBoundary, location: FoursquareLocation): Boolean {
    val distance = DistanceUtils.haversineMetres(
      location.lat,
      location.lng,
      boundary.center.latitude,
      boundary.center.longitude
    )
    return boundary.radius >= distance
  }
}
