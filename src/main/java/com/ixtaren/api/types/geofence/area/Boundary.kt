package com.ixtaren.api.types.geofence.area

/** The shape of a geofence. */
sealed interface Boundary
