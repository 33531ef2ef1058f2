package com.ixtaren.pilgrim

import com.ixtaren.api.FoursquareLocation

/**
 * An arrival or a departure, with the location at which it was detected.
 */
class PilgrimSdkVisitNotification(val visit: Visit, val currentLocation: FoursquareLocation)
