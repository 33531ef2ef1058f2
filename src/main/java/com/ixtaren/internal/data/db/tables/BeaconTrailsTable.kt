package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import com.ixtaren.internal.models.BeaconScanResult
import com.ixtaren.internal.models.BeaconTrailPoint
import com.google.gson.reflect.TypeToken

/**
 * The beacon scans of the trail, one row per scan.
 */
internal class BeaconTrailsTable(database: DatabaseProvider) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (timestamp INTEGER NOT NULL, beacons TEXT NOT NULL)"

    fun insert(point: BeaconTrailPoint) {
        database.insert(TABLE_NAME, null, ContentValues().apply {
            put("timestamp", point.timestamp)
            put("beacons", Fson.toJson(point.beacons, TYPE))
        })
    }

    /** The scans from the time on, oldest first. */
    fun getBeaconTrailPoints(since: Long): List<BeaconTrailPoint> = DatabaseUtil.consumeCursor(
        readableDatabase.query(TABLE_NAME, arrayOf("timestamp", "beacons"), "timestamp >= ?",
            arrayOf(since.toString()), null, null, "timestamp ASC"),
        MAPPER
    )

    fun clearOldBeaconScans(olderThan: Long) {
        database.delete(TABLE_NAME, "timestamp < ?", arrayOf(olderThan.toString()))
    }

    fun clear() {
        database.delete(TABLE_NAME, null, null)
    }

    companion object {
        const val TABLE_NAME = "beacon_trails"
        private val TYPE = object : TypeToken<List<BeaconScanResult>>() {}
        private val MAPPER = object : RowMapper<BeaconTrailPoint> {
            override fun map(c: android.database.Cursor) = BeaconTrailPoint(
                DatabaseUtil.getLong(c, "timestamp"), Fson.fromJson(DatabaseUtil.getString(c, "beacons"), TYPE).orEmpty())
        }
    }
}
