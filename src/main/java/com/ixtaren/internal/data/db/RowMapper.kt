package com.ixtaren.internal.data.db

import android.database.Cursor

/** Reads the cursor's current row into an object. */
interface RowMapper<T> {
    fun map(c: Cursor): T
}
