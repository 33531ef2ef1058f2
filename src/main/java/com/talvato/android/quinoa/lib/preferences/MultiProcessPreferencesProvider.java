/*
 * Serves SharedPreferences files to other processes through ContentProvider calls, with the file
 * name, key and value type carried as the three URI path segments. init derives the authority from
 * the package name and registers a matcher for exactly three segments. getContentUri and onCreate
 * both call init lazily, so the static fields are filled by whichever runs first in a process.
 * query returns a one-column cursor holding a single value, insert applies a batch of
 * ContentValues to the named file, delete clears the whole file, and update is not supported.
 */
package com.talvato.android.quinoa.lib.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A content provider based reference to SharedPreferences values
 * This should be used to reference values across App Extensions or processes in append or delete
 * cases - it also includes some limited support for query
 * e.g. content://{packageName}.provider.quinoapreferences/{SharedPrefsName}/key/type
 */
public class MultiProcessPreferencesProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".provider.quinoapreferences";

    /**
     * Set by init; null until getContentUri or onCreate has run in this process.
     */
    public static String AUTHORITY;
    public static Uri BASE_URI;
    static UriMatcher sMatcher;
    private static final int MATCH_DATA = 0x010000;

    public static Uri getContentUri(Context context, String sharedPreferencesName, String key,
            String type) {
        if (BASE_URI == null) {
            init(context);
        }
        return BASE_URI.buildUpon().appendPath(sharedPreferencesName).appendPath(key)
                .appendPath(type).build();
    }

    static void init(Context context) {
        AUTHORITY = context.getPackageName() + AUTHORITY_SUFFIX;
        BASE_URI = Uri.parse("content://" + AUTHORITY);

        sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Each * matches one segment, so a URI with fewer or more than three path segments fails
        // to match and every operation throws; for example .../settings/count/integer matches with
        // name settings, key count and type integer.
        sMatcher.addURI(AUTHORITY, "*/*/*", MATCH_DATA);
    }

    @Override
    public boolean onCreate() {
        if (sMatcher == null) {
            init(getContext());
        }

        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (sMatcher.match(uri) != MATCH_DATA) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        String name = uri.getPathSegments().get(0);
        String key = uri.getPathSegments().get(1);
        String type = uri.getPathSegments().get(2);

        // The single column is named after the key; an absent key yields this empty cursor, which
        // readers treat as a signal to use their default.
        String[] columns = { key };
        MatrixCursor cursor = new MatrixCursor(columns);
        SharedPreferences sp = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        if (!sp.contains(key)) {
            return cursor;
        }

        MatrixCursor.RowBuilder row = cursor.newRow();
        Object value;
        if ("string".equals(type)) {
            value = sp.getString(key, null);
        } else if ("boolean".equals(type)) {
            // Booleans travel as 1 or 0 so readers fetch them with getInt.
            value = sp.getBoolean(key, false) ? 1 : 0;
        } else if ("long".equals(type)) {
            value = sp.getLong(key, 0L);
        } else if ("integer".equals(type)) {
            value = sp.getInt(key, 0);
        } else if ("float".equals(type)) {
            value = sp.getFloat(key, 0.0f);
        } else if ("optional".equals(type)) {
            // Absent keys already returned above, so this branch always yields 1.
            value = sp.contains(key) ? 1 : 0;
        } else {
            throw new IllegalArgumentException("Unsupported type " + uri);
        }
        row.add(value);

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + AUTHORITY + ".item";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        if (sMatcher.match(uri) != MATCH_DATA) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        SharedPreferences.Editor editor = getContext()
                .getSharedPreferences(uri.getPathSegments().get(0), Context.MODE_PRIVATE).edit();
        // Each value is dispatched on its boxed runtime type, so an int put through Editor arrives
        // as Integer and is written with putInt; a null value, as Editor.remove writes, deletes
        // the key.
        for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
            Object value = entry.getValue();
            String key = entry.getKey();
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Throwing here skips apply, so no entry from this batch is written.
                throw new IllegalArgumentException("Unsupported type " + uri);
            }
        }

        // apply writes asynchronously, and insert returns null rather than a row URI.
        editor.apply();

        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        if (sMatcher.match(uri) != MATCH_DATA) {
            throw new IllegalArgumentException("Unsupported uri " + uri);
        }

        // The key and type segments are ignored: the whole named file is cleared synchronously
        // through commit, and 0 is returned however many entries existed.
        getContext().getSharedPreferences(uri.getPathSegments().get(0), Context.MODE_PRIVATE)
                .edit().clear().commit();

        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException("Invalid operation");
    }
}
