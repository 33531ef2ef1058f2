package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import java.util.concurrent.TimeUnit

/**
 * The usable locations the user's regions (home, work) are computed from.
 */
internal class RegionHistoryTable(database: DatabaseProvider) : FsqTable(database) {

    /** A location of the history: degrees and epoch milliseconds. */
    data class RegionHistoryItem(val lat: Double, val lng: Double, val timestamp: Long)

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (timestamp INTEGER NOT NULL, lat REAL NOT NULL, lng REAL NOT NULL)"

    fun insert(item: RegionHistoryItem) {
        database.insert(TABLE_NAME, null, ContentValues().apply {
            put("timestamp", item.timestamp)
            put("lat", item.lat)
            put("lng", item.lng)
        })
    }

    /** The whole history, oldest first. */
    val regionHistory: List<RegionHistoryItem>
        get() = DatabaseUtil.consumeCursor(
            readableDatabase.query(TABLE_NAME, arrayOf("timestamp", "lat", "lng"), null, null, null, null, "timestamp ASC"),
            MAPPER
        )

    /** Keeps the last 30 days, enough for the regions to be computed again. */
    fun clearOldHistoryItems() {
        val oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(KEEP_DAYS)
        database.delete(TABLE_NAME, "timestamp < ?", arrayOf(oldest.toString()))
    }

    companion object {
        const val TABLE_NAME = "region_history"
        private const val KEEP_DAYS = 30L
        private val MAPPER = object : RowMapper<RegionHistoryItem> {
            override fun map(c: android.database.Cursor) = RegionHistoryItem(
                DatabaseUtil.getDouble(c, "lat"), DatabaseUtil.getDouble(c, "lng"), DatabaseUtil.getLong(c, "timestamp"))
        }
    }
}
