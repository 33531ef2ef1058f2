package com.ixtaren.api.types.geofence.area

/** A circle: centre and radius in metres. */
data class CircularBoundary(val center: LatLng, val radius: Double) : Boundary
