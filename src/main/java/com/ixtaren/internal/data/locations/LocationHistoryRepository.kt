package com.ixtaren.internal.data.locations

import com.ixtaren.internal.models.LocationHistoryPoint

/**
 * Where processed locations are recorded.
 */
interface LocationHistoryRepository {
    fun addToLocationHistory(point: LocationHistoryPoint)
}
