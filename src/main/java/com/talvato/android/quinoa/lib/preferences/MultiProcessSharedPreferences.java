/*
 * Reads a named SharedPreferences file through the content provider so that every process sees the
 * same stored values, and hands out an Editor that writes through that same provider. Each typed
 * getter builds a URI whose last segment is a type token matching one of the provider's query
 * branches. It runs the query and converts the first column of the first row, falling back to the
 * caller's default on a null or empty cursor. Listeners, getAll and string sets throw
 * UnsupportedOperationException.
 */
package com.talvato.android.quinoa.lib.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.Set;

/**
 * SharedPreferences content provider wrapper allowing multiple processes to use the same
 * underlying SharedPreferences file
 */
public class MultiProcessSharedPreferences implements SharedPreferences {

    private Context mContext;
    private String mName;

    public MultiProcessSharedPreferences(Context context, String name) {
        mContext = context;
        mName = name;
    }

    @Override
    public Editor edit() {
        // Fully qualified to pick this package's Editor class rather than the
        // SharedPreferences.Editor interface named in the return type.
        return new com.talvato.android.quinoa.lib.preferences.Editor(mContext, mName);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        throw new UnsupportedOperationException("Invalid operation");
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(
            OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        throw new UnsupportedOperationException("Invalid operation");
    }

    @Override
    public Map<String, ?> getAll() {
        throw new UnsupportedOperationException("Invalid operation");
    }

    @Override
    public String getString(String s, String s1) {
        Uri uri = MultiProcessPreferencesProvider.getContentUri(mContext, mName, s, "string");
        // Example: for an absent key the provider returns an empty cursor, moveToFirst fails, and
        // s1 is returned.
        return getStringValue(queryUri(uri), s1);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String s, Set<String> strings) {
        throw new UnsupportedOperationException("Invalid operation");
    }

    @Override
    public int getInt(String s, int i) {
        Uri uri = MultiProcessPreferencesProvider.getContentUri(mContext, mName, s, "integer");
        return getIntValue(queryUri(uri), i);
    }

    @Override
    public long getLong(String s, long l) {
        Uri uri = MultiProcessPreferencesProvider.getContentUri(mContext, mName, s, "long");
        return getLongValue(queryUri(uri), l);
    }

    @Override
    public float getFloat(String s, float v) {
        Uri uri = MultiProcessPreferencesProvider.getContentUri(mContext, mName, s, "float");
        return getFloatValue(queryUri(uri), v);
    }

    @Override
    public boolean getBoolean(String s, boolean b) {
        Uri uri = MultiProcessPreferencesProvider.getContentUri(mContext, mName, s, "boolean");
        return getBooleanValue(queryUri(uri), b);
    }

    @Override
    public boolean contains(String s) {
        Uri uri = MultiProcessPreferencesProvider.getContentUri(mContext, mName, s, "optional");
        // The provider answers 1 for a present key and an empty cursor for an absent one, so this
        // gives true or false; a null cursor also gives false.
        return getBooleanValue(queryUri(uri), false);
    }

    private Cursor queryUri(Uri uri) {
        try {
            // Rethrows the resolver's IllegalArgumentException as IllegalStateException with a
            // hint to register the provider in the manifest.
            return mContext.getContentResolver().query(uri, null,
                    null, null, null);
        } catch (IllegalArgumentException e) {
            throw new IllegalStateException("Unknown authority "
                    + MultiProcessPreferencesProvider.AUTHORITY
                    + "\nHave you properly added " + MultiProcessPreferencesProvider.class
                    .getName()
                    + " in your AndroidManifest.xml?");
        }
    }

    private String getStringValue(Cursor c, String defValue) {
        if (c == null) {
            return defValue;
        }
        // Each helper closes the cursor after reading; a null cursor needs no close and yields the
        // default.
        String value = c.moveToFirst() ? c.getString(0) : defValue;
        c.close();
        return value;
    }

    private boolean getBooleanValue(Cursor c, boolean defValue) {
        if (c == null) {
            return defValue;
        }
        boolean value = defValue;
        if (c.moveToFirst()) {
            // Any positive stored value counts as true, which matches the provider's 1/0 boolean
            // encoding.
            value = c.getInt(0) > 0;
        }
        c.close();
        return value;
    }

    private int getIntValue(Cursor c, int defValue) {
        if (c == null) {
            return defValue;
        }
        int value = c.moveToFirst() ? c.getInt(0) : defValue;
        c.close();
        return value;
    }

    private long getLongValue(Cursor c, long defValue) {
        if (c == null) {
            return defValue;
        }
        long value = c.moveToFirst() ? c.getLong(0) : defValue;
        c.close();
        return value;
    }

    private float getFloatValue(Cursor c, float defValue) {
        if (c == null) {
            return defValue;
        }
        float value = c.moveToFirst() ? c.getFloat(0) : defValue;
        c.close();
        return value;
    }

}
