package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import com.ixtaren.internal.models.TransitionActivityTrailPoint

/**
 * The activities the user entered (walking, in a vehicle, ...), for the trail.
 */
internal class TransitionActivityTable(database: DatabaseProvider) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (timestamp INTEGER NOT NULL, activity TEXT NOT NULL)"

    fun insert(points: List<TransitionActivityTrailPoint>) {
        val db = database
        db.beginTransaction()
        try {
            points.forEach {
                db.insert(TABLE_NAME, null, ContentValues().apply {
                    put("timestamp", it.timestamp)
                    put("activity", it.activityEvent)
                })
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** The activities from the time on, oldest first. */
    fun getActivitiesSince(since: Long): List<TransitionActivityTrailPoint> = DatabaseUtil.consumeCursor(
        readableDatabase.query(TABLE_NAME, arrayOf("timestamp", "activity"), "timestamp >= ?",
            arrayOf(since.toString()), null, null, "timestamp ASC"),
        MAPPER
    )

    fun clear() {
        database.delete(TABLE_NAME, null, null)
    }

    companion object {
        const val TABLE_NAME = "transition_activities"
        private val MAPPER = object : RowMapper<TransitionActivityTrailPoint> {
            override fun map(c: android.database.Cursor) = TransitionActivityTrailPoint(
                DatabaseUtil.getLong(c, "timestamp"), DatabaseUtil.getString(c, "activity") ?: "UNKNOWN")
        }
    }
}
