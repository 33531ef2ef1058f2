package com.ixtaren.internal.pilgrim

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.Visit

/**
 * Turns stops into visits: asks the server what the place is on arrival and reports the end on
 * departure.
 */
internal interface VisitHandler {
    /** The new visit, or null when none could be made. */
    fun onArrival(newLocation: FoursquareLocation,
                  logItem: PilgrimLogEntry,
                  needEngineRestart: PilgrimEngine.NeedEngineRestart,
                  stopDetectionAlgorithm: StopDetectionAlgorithm): Visit?

    /** False when the user turned out to be still at the visit. */
    fun onDeparture(departingVisit: Visit, newLocation: FoursquareLocation, providerName: String, logItem: PilgrimLogEntry): Boolean
}
