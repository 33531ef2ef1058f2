/*
 * Wraps SQLiteOpenHelper so each subclass manages one table kept in its own database file. It
 * exposes insert, delete and query on that table, and traces errors instead of throwing them. A
 * caller first opens the connection with openForWriting or openForReading, which stores the
 * database in a field shared by the data methods; without that step they return -1 or null.
 * Subclasses supply schema creation and upgrades, and closeConnection ends the session by clearing
 * the stored database.
 */
package com.talvato.android.quinoa.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class AbstractDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_EXT = ".db";

    private String mTableName;

    private SQLiteDatabase mDatabase;

    private Tracer mTracer;

    public AbstractDatabaseHelper(Context context, Tracer tracer, String tableName, int databaseVersion) {
        // The table name is also the file name, so a table named events is stored in events.db;
        // the null argument selects the default cursor factory.
        super(context, tableName + DB_EXT, null, databaseVersion);
        this.mTracer = tracer;
        this.mTableName = tableName;
    }

    /**
     * Exceptions from the subclass schema code are traced and swallowed, so a failing
     * onCreateDatabase or onUpgradeDatabase does not make the open call fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            onCreateDatabase(db);
        } catch (Exception e) {
            mTracer.traceError(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            onUpgradeDatabase(db, oldVersion, newVersion);
        } catch (Exception e) {
            mTracer.traceError(e);
        }
    }

    public abstract void onCreateDatabase(SQLiteDatabase db);

    public abstract void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Returns true only when an open database was obtained. A SQLiteException is traced and
     * becomes false, and mDatabase keeps whatever value it held before.
     */
    public boolean openForWriting() {
        try {
            mDatabase = this.getWritableDatabase();
            return mDatabase.isOpen();
        } catch (SQLiteException e) {
            mTracer.traceError(e);
            return false;
        }
    }

    public boolean openForReading() {
        try {
            mDatabase = this.getReadableDatabase();
            return mDatabase.isOpen();
        } catch (SQLiteException e) {
            mTracer.traceError(e);
            return false;
        }
    }

    public long insert(ContentValues values) {
        try {
            // A null mDatabase means no open call has succeeded since construction or the last
            // closeConnection; -1 matches the value SQLiteDatabase.insert returns for a failed
            // row.
            if(mDatabase == null) {
                mTracer.trace("Unable to insert into " + mTableName + " because db is closed");
                return -1;
            }
            return mDatabase.insert(mTableName, null, values);
        } catch (Exception e) {
            mTracer.traceError(e);
            return -1;
        }
    }

    /**
     * Returns the number of deleted rows, or -1 when the database is closed or the call fails, so
     * callers can tell a failure apart from zero matches.
     */
    public int delete(String selection, String[] selectionArgs) {
        try {
            if(mDatabase == null) {
                mTracer.trace("Unable to delete from " + mTableName + " because db is closed");
                return -1;
            }
            return mDatabase.delete(mTableName, selection, selectionArgs);
        } catch (Exception e) {
            mTracer.traceError(e);
            return -1;
        }
    }

    public Cursor query(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        try {
            if(mDatabase == null) {
                mTracer.trace("Unable to query " + mTableName + " because db is closed");
                return null;
            }

            // A null column list selects every column of the table; the caller must close the
            // returned Cursor.
            return mDatabase.query(mTableName, null, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            mTracer.traceError(e);
        }
        return null;
    }

    public void closeConnection() {
        try {
            this.close();
            // The field is cleared only after close succeeds, which puts later insert, delete and
            // query calls on the closed path.
            mDatabase = null;
        } catch (Exception e) {
            mTracer.traceError(e);
        }
    }

}
