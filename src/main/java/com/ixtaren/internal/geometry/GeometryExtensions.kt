package com.ixtaren.internal.geometry

import com.ixtaren.api.types.geofence.area.LatLng

object GeometryExtensions {
    @JvmStatic
    fun toGeometryPoint(latLng: LatLng): Point = Point(latLng.latitude, latLng.longitude)
}
