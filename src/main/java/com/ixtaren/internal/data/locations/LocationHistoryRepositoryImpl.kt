package com.ixtaren.internal.data.locations

import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.tables.LocationHistoryTable
import com.ixtaren.internal.data.db.tables.RegionHistoryTable
import com.ixtaren.internal.models.LocationHistoryPoint

/**
 * Records every point in the location history; usable points also go to the region history the
 * user's home and work are computed from.
 */
internal class LocationHistoryRepositoryImpl(private val databaseProvider: DatabaseProvider) : LocationHistoryRepository {
    override fun addToLocationHistory(point: LocationHistoryPoint) {
        databaseProvider.getTable(LocationHistoryTable::class.java).insert(point)
        if (point.used) {
            databaseProvider.getTable(RegionHistoryTable::class.java).insert(
                RegionHistoryTable.RegionHistoryItem(point.location.lat, point.location.lng, point.location.time)
            )
        }
    }
}
