package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import com.ixtaren.pilgrim.Visit
import com.google.gson.reflect.TypeToken

/**
 * Departures the server could not be told of, with the location of the departure; the daily
 * report sends them again.
 */
internal class FailedVisitsTable(database: DatabaseProvider) : FsqTable(database) {

    data class FailedVisit(val id: Long, val visit: Visit, val location: FoursquareLocation)

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "timestamp INTEGER NOT NULL, visit TEXT NOT NULL, location TEXT NOT NULL)"

    fun insertFailedVisit(visit: Visit, location: FoursquareLocation) {
        database.insert(TABLE_NAME, null, ContentValues().apply {
            put("timestamp", System.currentTimeMillis())
            put("visit", Fson.toJson(visit, VISIT))
            put("location", Fson.toJson(location, LOCATION))
        })
    }

    /** Oldest first; rows that cannot be read are left out. */
    val failedVisits: List<FailedVisit>
        get() = DatabaseUtil.consumeCursor(
            readableDatabase.query(TABLE_NAME, arrayOf("id", "visit", "location"), null, null, null, null, "id ASC"),
            MAPPER
        ).filterNotNull()

    fun delete(id: Long) {
        database.delete(TABLE_NAME, "id = ?", arrayOf(id.toString()))
    }

    companion object {
        const val TABLE_NAME = "failed_visits"
        private val VISIT = TypeToken.get(Visit::class.java)
        private val LOCATION = TypeToken.get(FoursquareLocation::class.java)
        private val MAPPER = object : RowMapper<FailedVisit?> {
            override fun map(c: android.database.Cursor): FailedVisit? {
                val visit = Fson.fromJson(DatabaseUtil.getString(c, "visit"), VISIT) ?: return null
                val location = Fson.fromJson(DatabaseUtil.getString(c, "location"), LOCATION) ?: return null
                return FailedVisit(DatabaseUtil.getLong(c, "id"), visit, location)
            }
        }
    }
}
