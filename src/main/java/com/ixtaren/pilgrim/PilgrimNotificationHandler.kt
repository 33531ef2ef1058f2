package com.ixtaren.pilgrim

import android.content.Context

/**
 * Given by the host app to hear of visits. Arrivals and departures must be handled; backfilled
 * visits and geofence events are ignored unless overridden.
 */
abstract class PilgrimNotificationHandler {
    abstract fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification)

    open fun handleBackfillVisit(context: Context, notification: PilgrimSdkBackfillNotification) {}

    open fun handleGeofenceEventNotification(context: Context, notification: PilgrimSdkGeofenceEventNotification) {}
}
