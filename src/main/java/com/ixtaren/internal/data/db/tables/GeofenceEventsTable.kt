/*
 * Persists geofence events in the geofence_events SQLite table and reads them back as
 * GeofenceEventDB objects. Writes go through a compiled INSERT whose nine placeholders follow the
 * COLUMNS order. Reads query by geofence id, optionally narrowed by venue id, and turn rows into
 * objects through MAPPER. Two migrations rebuild the table when its id column is missing or
 * unique, and a rebuild also resets the geofence preferences. Cleanup methods delete events by id,
 * events whose id no longer appears in the geofences table, or every row.
 */
package com.ixtaren.internal.data.db.tables

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceType
import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.db.DatabaseUtil
import com.ixtaren.internal.data.db.Migration
import com.ixtaren.internal.data.db.RowMapper
import com.ixtaren.internal.models.GeofenceEventDB
import com.ixtaren.internal.pilgrim.SdkPreferences
import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimSdk

internal class GeofenceEventsTable(database: DatabaseProvider) : FsqTable(database) {

    override fun getTableName() = TABLE_NAME

    override fun getLastSchemaChangedVersion(): Int {
        return DB_VERSION
    }

    override fun getCreateTableSQL(): String {
        return CREATE_TABLE
    }

    /**
     * The getter builds new migration objects on each access; the list holds the version-46
     * migration first, then the version-50 one.
     */
    override val migrations: List<Migration>
        get() {
            val migration46 = object : Migration {
                override fun getDatabaseVersion(): Int {
                    return 46
                }

                override fun apply(db: SQLiteDatabase) {
                    // This drop runs unconditionally, even when geofence_events already has the
                    // current shape.
                    db.execSQL("DROP TABLE IF EXISTS geofencev2_events")
                    // A table without the id column is dropped and recreated rather than altered,
                    // so its stored events are lost. If SdkPreferences.get() returns an instance,
                    // its geofence checksum is cleared and geofence fetching is flagged. If it
                    // returns null, the table is still rebuilt but no preference changes.
                    if (!DatabaseUtil.hasColumn(db, TABLE_NAME, GeofenceEventsTable.Columns.ID)) {
                        db.execSQL("DROP TABLE IF EXISTS $tableName")
                        createTable(db)
                        SdkPreferences.get()?.let { prefs ->
                            prefs.setGeofenceChecksum(null)
                            prefs.setFetchGeofences(true)
                        }
                    }
                }
            }

            val migration50 = object : Migration {
                override fun getDatabaseVersion(): Int {
                    return 50
                }

                override fun apply(db: SQLiteDatabase) {
                    // The current schema declares no uniqueness on id, so several rows can share
                    // one geofence id, for example one per venue. A table where
                    // DatabaseUtil.isUnique reports id as unique is rebuilt to that shape,
                    // dropping its rows.
                    if (DatabaseUtil.isUnique(db, TABLE_NAME, GeofenceEventsTable.Columns.ID)) {
                        db.execSQL("DROP TABLE IF EXISTS $tableName")
                        createTable(db)
                        SdkPreferences.get()?.let { prefs ->
                            prefs.setGeofenceChecksum(null)
                            prefs.setFetchGeofences(true)
                        }
                    }
                }
            }
            val migrations = mutableListOf<Migration>()
            migrations.add(migration46)
            migrations.add(migration50)
            return migrations
        }

    fun insert(event: GeofenceEventDB) {
        insert(database, event)
    }

    /**
     * Writes one row inside its own transaction. Bind indices 1 to 9 must follow the column order
     * in INSERT: index 5 is lat, and index 7 is hacc, where the accuracy is widened to Double. A
     * null geofenceEventType, foursquareLocation or type throws at its !!, and the catch only logs
     * it, so no row is written and the caller sees no error.
     */
    internal fun insert(db: SQLiteDatabase, event: GeofenceEventDB) {
        try {

            db.beginTransaction()
            val statement = db.compileStatement(GeofenceEventsTable.INSERT)
            DatabaseUtil.bindStringOrNull(statement, 1, event.id)
            DatabaseUtil.bindStringOrNull(statement, 2, event.venueId)
            DatabaseUtil.bindStringOrNull(statement, 3, event.geofenceEventType!!.toString())
            statement.bindLong(4, event.timestamp)
            statement.bindDouble(5, event.foursquareLocation!!.lat)
            statement.bindDouble(6, event.foursquareLocation!!.lng)
            statement.bindDouble(7, event.foursquareLocation!!.accuracy.toDouble())
            DatabaseUtil.bindStringOrNull(statement, 8, event.type!!.toString())
            DatabaseUtil.bindStringOrNull(statement, 9, event.name)
            statement.execute()

            // Only this call marks the transaction for commit; any exception before it skips it,
            // so endTransaction in finally rolls back.
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            FsLog.e(TAG, "Failed to add geofence event")
        } finally {
            db.endTransaction()
        }
    }

    fun removeNonExistingGeofences() {
        try {
            // Deletes every event whose id is absent from the geofences table, so an empty
            // geofences table removes all events. Errors are logged through PilgrimSdk rather than
            // thrown.
            database.execSQL("DELETE FROM geofence_events WHERE id  NOT IN (SELECT id FROM geofences )")
        } catch (e: Exception) {
            PilgrimSdk.get().log(LogLevel.ERROR, "Error removing invalid geofence events", e)
        }
    }

    /**
     * With a null venueId only the geofence id is matched, so events for that geofence under every
     * venue are deleted. With a venueId, only rows matching both values go. Values are passed as
     * bind arguments, not concatenated into the SQL.
     */
    fun removeOldEvents(geofenceId: String, venueId: String?) {

        try {
            var idClause = Columns.ID + " = ?"
            val args = mutableListOf<Any>(geofenceId)
            if (venueId != null) {
                idClause += " AND " + Columns.VENUE_ID + " = ?"
                args.add(venueId)
            }

            database.execSQL("DELETE FROM " + TABLE_NAME + " WHERE " + idClause, args.toTypedArray())
        } catch (e: Exception) {
            PilgrimSdk.get().log(LogLevel.ERROR, "Error removing old geofence events", e)
        }
    }

    /**
     * Rows are sorted by timestamp descending with a limit of "1", so the list holds at most the
     * newest matching event and is empty when none match. A null venueId matches any venue, not
     * only rows whose venueid is NULL.
     */
    fun getGeofenceEventByGeofenceId(geofenceId: String, venueId: String?): List<GeofenceEventDB> {
        val cursor: Cursor
        if (venueId == null) {
            cursor = readableDatabase.query(
                TABLE_NAME, COLUMNS, Columns.ID + " = ?",
                arrayOf(geofenceId), null, null,
                Columns.TIMESTAMP + " DESC", "1"
            )
        } else {
            cursor = readableDatabase.query(
                TABLE_NAME, COLUMNS, Columns.ID + " = ? AND " + Columns.VENUE_ID + " = ?",
                arrayOf(geofenceId, venueId), null, null,
                Columns.TIMESTAMP + " DESC", "1"
            )
        }
        return DatabaseUtil.consumeCursor(cursor, GeofenceEventsTable.MAPPER)
    }

    fun clear() {
        // Removes all rows but keeps the table and its schema.
        database.delete(TABLE_NAME, null, null)
    }

    companion object {

        /**
         * Returned by getLastSchemaChangedVersion and equal to the version of the newer of the two
         * migrations.
         */
        const val DB_VERSION = 50

        const val TABLE_NAME = "geofence_events"

        private const val TAG = "Geofences Events Table"

        /**
         * Only id and type are NOT NULL, which lines up with the !! reads in MAPPER. There is no
         * primary key or unique constraint on id, which is the shape migration50 rebuilds to.
         */
        private val CREATE_TABLE = StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(")
            .append(GeofenceEventsTable.Columns.ID).append(" TEXT NOT NULL, ")
            .append(GeofenceEventsTable.Columns.VENUE_ID).append(" TEXT, ")
            .append(GeofenceEventsTable.Columns.EVENT_TYPE).append(" TEXT, ")
            .append(GeofenceEventsTable.Columns.TIMESTAMP).append(" INTEGER, ")
            .append(GeofenceEventsTable.Columns.LAT).append(" REAL, ").append(GeofenceEventsTable.Columns.LNG).append(" REAL, ")
            .append(GeofenceEventsTable.Columns.HACC).append(" REAL, ").append(GeofenceEventsTable.Columns.TYPE).append(" TEXT NOT NULL ,")
            .append(GeofenceEventsTable.Columns.NAME).append(" TEXT);")
            .toString()

        private val INSERT = ("INSERT INTO "
                + TABLE_NAME
                + "("
                + Columns.ID + ", "
                + Columns.VENUE_ID + ", "
                + Columns.EVENT_TYPE + ", "
                + Columns.TIMESTAMP + ", "
                + Columns.LAT + ", "
                + Columns.LNG + ", "
                + Columns.HACC + ", "
                + Columns.TYPE + ", "
                + Columns.NAME
                + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")

        /**
         * Used as the projection in getGeofenceEventByGeofenceId. MAPPER looks each field up by
         * column name, so the order here does not affect mapping.
         */
        internal val COLUMNS = arrayOf(
            Columns.ID, Columns.VENUE_ID,
            Columns.EVENT_TYPE, Columns.TIMESTAMP, Columns.LAT, Columns.LNG,
            Columns.HACC, Columns.TYPE, Columns.NAME
        )

        internal val MAPPER : RowMapper<GeofenceEventDB> = object : RowMapper<GeofenceEventDB> {
            // The text stored in type must name a GeofenceType constant, or valueOf throws; a NULL
            // type or event_type fails at its !!. Accuracy is read as a Float, which is then
            // passed to FoursquareLocation.accuracy.
            override fun map(c: Cursor): GeofenceEventDB {

                val geofenceId = DatabaseUtil.getString(c, Columns.ID)
                val venueId = DatabaseUtil.getString(c, Columns.VENUE_ID)
                val event = DatabaseUtil.getString(c, Columns.EVENT_TYPE)
                val timestamp = DatabaseUtil.getLong(c, Columns.TIMESTAMP)
                val lat = DatabaseUtil.getDouble(c, Columns.LAT)
                val lng = DatabaseUtil.getDouble(c, Columns.LNG)
                val accuracy = DatabaseUtil.getFloat(c, Columns.HACC)
                val type = GeofenceType.valueOf(DatabaseUtil.getString(c, Columns.TYPE)!!)
                val name = DatabaseUtil.getString(c, Columns.NAME)
                val eventType = GeofenceEventType.fromString(event!!)

                val foursquareLocation = FoursquareLocation(lat, lng).accuracy(accuracy)
                return GeofenceEventDB(geofenceId, name, venueId, eventType, type, timestamp, foursquareLocation)
            }
        }
    }

    /**
     * These strings are the SQL column names in existing databases, so renaming one breaks queries
     * on tables created earlier unless a migration rebuilds them.
     */
    private object Columns {
        const val ID = "id"
        const val VENUE_ID = "venueid"
        const val EVENT_TYPE = "event_type"
        const val TIMESTAMP = "timestamp"
        const val LAT = "lat"
        const val LNG = "lng"
        const val HACC = "hacc"
        const val TYPE = "type"
        const val NAME = "name"
    }


}
