package com.ixtaren.internal.data.db

import com.ixtaren.internal.data.db.tables.BeaconTrailsTable
import com.ixtaren.internal.data.db.tables.LocationHistoryTable
import com.ixtaren.internal.data.db.tables.TransitionActivityTable
import com.ixtaren.internal.data.db.tables.WifiTrailsTable

/**
 * Drops the stored trails (locations, wifi, beacons, activities), e.g. once they were uploaded.
 */
fun clearTrailsData(databaseProvider: DatabaseProvider) {
    databaseProvider.getTable(LocationHistoryTable::class.java).clear()
    databaseProvider.getTable(WifiTrailsTable::class.java).clear()
    databaseProvider.getTable(BeaconTrailsTable::class.java).clear()
    databaseProvider.getTable(TransitionActivityTable::class.java).clear()
}
