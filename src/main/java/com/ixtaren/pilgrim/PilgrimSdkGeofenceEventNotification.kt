package com.ixtaren.pilgrim

import com.ixtaren.api.types.geofence.GeofenceEvent

/**
 * The geofence events of one location, exits first.
 */
class PilgrimSdkGeofenceEventNotification(val geofenceEvents: List<GeofenceEvent>)
