/*
 * Orders FoursquareLocation values by their time field, earliest first, returning -1, 0 or 1;
 * LocationUtils exposes it as COMPARATOR_TIMESTAMP_ASC.
 */
package com.ixtaren.internal.util

import com.ixtaren.api.FoursquareLocation

internal class TimestampAscComparator : Comparator<FoursquareLocation> {
  override fun compare(location1: FoursquareLocation, location2: FoursquareLocation): Int {
    return when {
      location1.time < location2.time -> -1
      location1.time == location2.time -> 0
      else -> 1
    }
  }
}
