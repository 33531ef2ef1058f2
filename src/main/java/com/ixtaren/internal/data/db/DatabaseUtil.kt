package com.ixtaren.internal.data.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

object DatabaseUtil {
    @JvmStatic
    fun hasColumn(db: SQLiteDatabase, table: String, column: String): Boolean =
        db.rawQuery("PRAGMA table_info(\"$table\")", null).use { c ->
            val nameIndex = c.getColumnIndexOrThrow("name")
            generateSequence { if (c.moveToNext()) c.getString(nameIndex) else null }.any { it == column }
        }

    /** Whether a unique index (or constraint) covers exactly this one column. */
    @JvmStatic
    fun isUnique(db: SQLiteDatabase, table: String, column: String): Boolean {
        val uniqueIndexes = db.rawQuery("PRAGMA index_list(\"$table\")", null).use { c ->
            val name = c.getColumnIndexOrThrow("name")
            val unique = c.getColumnIndexOrThrow("unique")
            generateSequence { if (c.moveToNext()) c else null }
                .filter { it.getInt(unique) == 1 }
                .map { it.getString(name) }
                .toList()
        }
        return uniqueIndexes.any { index ->
            db.rawQuery("PRAGMA index_info(\"$index\")", null).use { c ->
                val name = c.getColumnIndexOrThrow("name")
                val columns = generateSequence { if (c.moveToNext()) c.getString(name) else null }.toList()
                columns == listOf(column)
            }
        }
    }

    @JvmStatic
    fun bindStringOrNull(statement: SQLiteStatement, index: Int, value: String?) {
        if (value == null) statement.bindNull(index) else statement.bindString(index, value)
    }

    /** Maps every row and closes the cursor. */
    @JvmStatic
    fun <T> consumeCursor(cursor: Cursor, mapper: RowMapper<T>): List<T> = cursor.use { c ->
        val rows = mutableListOf<T>()
        while (c.moveToNext()) {
            rows.add(mapper.map(c))
        }
        rows
    }

    @JvmStatic
    fun getString(c: Cursor, column: String): String? {
        val index = c.getColumnIndexOrThrow(column)
        return if (c.isNull(index)) null else c.getString(index)
    }

    @JvmStatic
    fun getLong(c: Cursor, column: String): Long = c.getLong(c.getColumnIndexOrThrow(column))

    @JvmStatic
    fun getInt(c: Cursor, column: String): Int = c.getInt(c.getColumnIndexOrThrow(column))

    @JvmStatic
    fun getDouble(c: Cursor, column: String): Double = c.getDouble(c.getColumnIndexOrThrow(column))

    @JvmStatic
    fun getFloat(c: Cursor, column: String): Float = c.getFloat(c.getColumnIndexOrThrow(column))
}
