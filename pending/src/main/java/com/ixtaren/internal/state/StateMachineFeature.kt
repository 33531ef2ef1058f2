package com.ixtaren.internal.state

import com.ixtaren.api.FoursquareLocation

/**
 * The fallback runs only when location is null, so a costly lookup is skipped otherwise.
 */
internal fun locationOrElse(location: FoursquareLocation?, getLocation: () -> FoursquareLocation): FoursquareLocation {
    return location ?: getLocation()
}
