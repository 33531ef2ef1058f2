package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.pilgrim.LogLevel

/**
 * The SDK's own log notes, kept while debug logging is on; only the newest 500 stay.
 */
internal class DebugLogTable(database: DatabaseProvider) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "timestamp INTEGER NOT NULL, level TEXT NOT NULL, message TEXT)"

    fun insertNote(level: LogLevel, message: String?) {
        val db = database
        db.insert(TABLE_NAME, null, ContentValues().apply {
            put("timestamp", System.currentTimeMillis())
            put("level", level.name)
            put("message", message)
        })
        db.execSQL("DELETE FROM $TABLE_NAME WHERE id NOT IN (SELECT id FROM $TABLE_NAME ORDER BY id DESC LIMIT $MAX_ROWS)")
    }

    companion object {
        const val TABLE_NAME = "debug_logs"
        private const val MAX_ROWS = 500
    }
}
