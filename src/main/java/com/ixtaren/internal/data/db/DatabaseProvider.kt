package com.ixtaren.internal.data.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.ixtaren.internal.data.db.tables.BatteryWatcherTable
import com.ixtaren.internal.data.db.tables.BeaconTrailsTable
import com.ixtaren.internal.data.db.tables.DebugLogTable
import com.ixtaren.internal.data.db.tables.FailedVisitsTable
import com.ixtaren.internal.data.db.tables.FsqTable
import com.ixtaren.internal.data.db.tables.GeofenceEventsTable
import com.ixtaren.internal.data.db.tables.GeofencesTable
import com.ixtaren.internal.data.db.tables.LocationHistoryTable
import com.ixtaren.internal.data.db.tables.RegionHistoryTable
import com.ixtaren.internal.data.db.tables.TransitionActivityTable
import com.ixtaren.internal.data.db.tables.WifiTrailsTable

/**
 * The SDK's SQLite database and its tables. Its version is the newest schema change of any table;
 * an upgrade runs each table's migrations newer than the old version, then creates missing tables.
 */
class DatabaseProvider(context: Context) : SQLiteOpenHelper(context.applicationContext, NAME, null, VERSION) {

    private val tables: Map<Class<out FsqTable>, FsqTable> = listOf(
        GeofencesTable(this),
        GeofenceEventsTable(this),
        LocationHistoryTable(this),
        RegionHistoryTable(this),
        WifiTrailsTable(this),
        BeaconTrailsTable(this),
        TransitionActivityTable(this),
        BatteryWatcherTable(this),
        FailedVisitsTable(this),
        DebugLogTable(this)
    ).associateBy { it.javaClass }

    init {
        check(tables.values.all { it.getLastSchemaChangedVersion() <= VERSION }) { "A table is newer than the database" }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : FsqTable> getTable(tableClass: Class<T>): T =
        tables[tableClass] as T? ?: throw IllegalArgumentException("No table ${tableClass.simpleName}")

    override fun onCreate(db: SQLiteDatabase) {
        tables.values.forEach { it.createTable(db) }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        tables.values.forEach { table ->
            table.migrations
                .filter { it.getDatabaseVersion() in (oldVersion + 1)..newVersion }
                .sortedBy { it.getDatabaseVersion() }
                .forEach { it.apply(db) }
            table.createTable(db)
        }
    }

    /** Empties every table. */
    fun clearDatabase() {
        val db = writableDatabase
        tables.values.forEach { db.delete(it.getTableName(), null, null) }
    }

    companion object {
        private const val NAME = "pilgrimsdk.db"
        const val VERSION = 50
    }
}
