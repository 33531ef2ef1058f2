package com.ixtaren.internal.data.db

import android.database.sqlite.SQLiteDatabase

/**
 * A change of a table's schema, applied when the database is upgraded past its version.
 */
interface Migration {
    fun getDatabaseVersion(): Int
    fun apply(db: SQLiteDatabase)
}
