package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import com.ixtaren.internal.models.WifiScanResult
import com.ixtaren.internal.models.WifiTrailPoint
import com.google.gson.reflect.TypeToken

/**
 * The wifi scans of the trail, one row per scan.
 */
internal class WifiTrailsTable(database: DatabaseProvider) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (timestamp INTEGER NOT NULL, wifi TEXT NOT NULL)"

    fun insert(point: WifiTrailPoint) {
        database.insert(TABLE_NAME, null, ContentValues().apply {
            put("timestamp", point.timestamp)
            put("wifi", Fson.toJson(point.wifi, TYPE))
        })
    }

    /** The scans taken between the two times (both included), oldest first. */
    fun getWifiTrailPoints(from: Long, to: Long): List<WifiTrailPoint> = DatabaseUtil.consumeCursor(
        readableDatabase.query(TABLE_NAME, arrayOf("timestamp", "wifi"), "timestamp BETWEEN ? AND ?",
            arrayOf(from.toString(), to.toString()), null, null, "timestamp ASC"),
        MAPPER
    )

    fun clearOldWifiScans(olderThan: Long) {
        database.delete(TABLE_NAME, "timestamp < ?", arrayOf(olderThan.toString()))
    }

    fun clear() {
        database.delete(TABLE_NAME, null, null)
    }

    companion object {
        const val TABLE_NAME = "wifi_trails"
        private val TYPE = object : TypeToken<List<WifiScanResult>>() {}
        private val MAPPER = object : RowMapper<WifiTrailPoint> {
            override fun map(c: android.database.Cursor) = WifiTrailPoint(
                DatabaseUtil.getLong(c, "timestamp"), Fson.fromJson(DatabaseUtil.getString(c, "wifi"), TYPE).orEmpty())
        }
    }
}
