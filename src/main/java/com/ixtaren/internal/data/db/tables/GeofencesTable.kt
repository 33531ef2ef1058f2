package com.ixtaren.internal.data.db.tables

import android.content.ContentValues
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.RowMapper
import com.google.gson.reflect.TypeToken

/**
 * The geofences fetched last, one JSON row each.
 */
internal class GeofencesTable(database: DatabaseProvider) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion() = 50

    override fun getCreateTableSQL() =
        "CREATE TABLE IF NOT EXISTS $TABLE_NAME (id TEXT PRIMARY KEY, geofence TEXT NOT NULL)"

    /** Every stored geofence; a row that cannot be read is left out. */
    val cachedGeoFencesV2: List<Geofence>
        get() = DatabaseUtil.consumeCursor(
            readableDatabase.query(TABLE_NAME, arrayOf("geofence"), null, null, null, null, null),
            MAPPER
        ).filterNotNull()

    fun insertAll(geofences: List<Geofence>) {
        val db = database
        db.beginTransaction()
        try {
            geofences.forEach {
                db.insertWithOnConflict(TABLE_NAME, null, ContentValues().apply {
                    put("id", it.id)
                    put("geofence", Fson.toJson(it, TYPE))
                }, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun clear() {
        database.delete(TABLE_NAME, null, null)
    }

    companion object {
        const val TABLE_NAME = "geofences"
        private val TYPE = TypeToken.get(Geofence::class.java)
        private val MAPPER = object : RowMapper<Geofence?> {
            override fun map(c: android.database.Cursor): Geofence? = Fson.fromJson(DatabaseUtil.getString(c, "geofence"), TYPE)
        }
    }
}
