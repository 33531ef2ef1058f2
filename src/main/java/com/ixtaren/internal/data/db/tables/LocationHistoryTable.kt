package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import com.ixtaren.internal.models.LocationHistoryPoint
import com.google.gson.reflect.TypeToken

/**
 * Every location the SDK processed, usable or not, by fix time.
 */
internal class LocationHistoryTable(database: DatabaseProvider) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (timestamp INTEGER NOT NULL, point TEXT NOT NULL)"

    fun insert(point: LocationHistoryPoint) {
        database.insert(TABLE_NAME, null, ContentValues().apply {
            put("timestamp", point.location.time)
            put("point", Fson.toJson(point, TYPE))
        })
    }

    /** The points from the time on, oldest first. */
    fun getLocationsSince(timestamp: Long): List<LocationHistoryPoint> = DatabaseUtil.consumeCursor(
        readableDatabase.query(TABLE_NAME, arrayOf("point"), "timestamp >= ?", arrayOf(timestamp.toString()),
            null, null, "timestamp ASC"),
        MAPPER
    ).filterNotNull()

    fun clearOldLocations(olderThan: Long) {
        database.delete(TABLE_NAME, "timestamp < ?", arrayOf(olderThan.toString()))
    }

    fun clear() {
        database.delete(TABLE_NAME, null, null)
    }

    companion object {
        const val TABLE_NAME = "location_history"
        private val TYPE = TypeToken.get(LocationHistoryPoint::class.java)
        private val MAPPER = object : RowMapper<LocationHistoryPoint?> {
            override fun map(c: android.database.Cursor) = Fson.fromJson(DatabaseUtil.getString(c, "point"), TYPE)
        }
    }
}
