package com.talvato.android.quinoa.lib.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

import java.util.Set;

/**
 * An editor class that allows the batch add of SharedPreferences values
 * In order for the updates to happen, the apply or commit methods need to be called.
 * If clear is called, it will effectively clear any additions
 */
public class Editor implements SharedPreferences.Editor {

    private Context mContext;
    private String mName;
    private ContentValues mValues = new ContentValues();
    /**
     * Set once clear succeeds. Values put before the clear are dropped, and after it apply and
     * commit write only values put since the clear.
     */
    private boolean mWasClearCalled;

    Editor(Context context, String name) {
        mContext = context;
        mName = name;
    }

    @Override
    public Editor putString(String key, String value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(String s, Set<String> strings) {
        throw new UnsupportedOperationException("Invalid operation");
    }

    @Override
    public Editor putInt(String key, int value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public Editor putLong(String key, long value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public Editor putFloat(String key, float value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public Editor putBoolean(String key, boolean value) {
        mValues.put(key, value);
        return this;
    }

    @Override
    public Editor remove(String key) {
        // A null value makes the provider's insert remove this key.
        mValues.putNull(key);
        return this;
    }

    @Override
    public Editor clear() {
        try {
            // Clearing reaches the provider at once rather than waiting for apply. The provider
            // empties the whole named file.
            mContext.getContentResolver().delete(
                    MultiProcessPreferencesProvider.getContentUri(mContext, mName, "key", "type"),
                    null, null);
            mValues.clear();
            mWasClearCalled = true;
        } catch (IllegalArgumentException e) {
            notifyContentProviderNotInManifest();
        }

        return this;
    }

    @Override
    public boolean commit() {
        // This always reports success. A write failure shows up only as the exception thrown from
        // apply.
        apply();
        return true;
    }

    @Override
    public void apply() {

        if (!mWasClearCalled || mValues.size() > 0) {

            try {
                // All queued values go in one insert. The "key" and "type" segments only satisfy
                // the provider's three-segment match, and insert reads just the name.
                mContext.getContentResolver().insert(MultiProcessPreferencesProvider
                                .getContentUri(mContext, mName, "key", "type"),
                        mValues);
            } catch (IllegalArgumentException e) {
                notifyContentProviderNotInManifest();
            }

        }
    }

    private void notifyContentProviderNotInManifest() {
        throw new IllegalStateException("Unknown authority "
                + MultiProcessPreferencesProvider.AUTHORITY
                + "\nHave you properly added " + MultiProcessPreferencesProvider.class
                .getName()
                + " in your AndroidManifest.xml?");
    }

    @VisibleForTesting
    ContentValues getContentValues() {
        return mValues;
    }
}
