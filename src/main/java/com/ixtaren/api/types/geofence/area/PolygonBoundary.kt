package com.ixtaren.api.types.geofence.area

/** A closed polygon given by its corners in order. */
data class PolygonBoundary(val points: List<LatLng>) : Boundary
