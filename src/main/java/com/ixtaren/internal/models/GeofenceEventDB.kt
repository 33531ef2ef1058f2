/*
 * Holds one geofence event's identity, venue, event kind, geofence type, time and location.
 */
package com.ixtaren.internal.models

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceType

/**
 * Every property except timestamp may be null, and all are vars, so a record can be filled in
 * after construction.
 */
data class GeofenceEventDB(
        var id: String?,
        var name: String?,
        var venueId: String?,
        var geofenceEventType: GeofenceEventType?,
        var type: GeofenceType?,
        var timestamp: Long,
        var foursquareLocation: FoursquareLocation?)
