package com.ixtaren.internal.data.db.tables

import android.database.sqlite.SQLiteDatabase
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.Migration

/**
 * A table of the SDK's database: its name, its CREATE statement, the database version of its last
 * schema change and the migrations up to it.
 */
abstract class FsqTable(private val provider: DatabaseProvider) {

    abstract fun getTableName(): String

    abstract fun getLastSchemaChangedVersion(): Int

    abstract fun getCreateTableSQL(): String

    open val migrations: List<Migration>
        get() = emptyList()

    protected val database: SQLiteDatabase
        get() = provider.writableDatabase

    protected val readableDatabase: SQLiteDatabase
        get() = provider.readableDatabase

    fun createTable(db: SQLiteDatabase) {
        db.execSQL(getCreateTableSQL())
    }
}

internal val FsqTable.tableName: String
    get() = getTableName()
