/*
 * Contract for turning a detected visit, its location, a log entry and an optional server response
 * into a notification, with a Boolean result.
 */
package com.ixtaren.internal.notifications

import android.content.Context

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

interface VisitsNotificationService {
    /**
     * Converts Pilgrim visits to notifications and sends them
     */
    fun notifyVisit(context: Context, visit: Visit, latLng: FoursquareLocation, logItem: PilgrimLogEntry, response: BasePilgrimResponse?): Boolean
}
