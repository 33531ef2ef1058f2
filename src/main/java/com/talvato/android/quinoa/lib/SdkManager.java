package com.talvato.android.quinoa.lib;

import android.content.SharedPreferences;
import android.support.annotation.VisibleForTesting;

/**
 * Store and manage the stop/start logic of the SDK.
 */
public class SdkManager {
    @VisibleForTesting
    static final String SDK_STARTED_KEY = "sdk_started";
    @VisibleForTesting
    static final String SDK_STORE = "QuinoaSdk";
    @VisibleForTesting
    static final String PERMANENT_STOP_KEY = "permanently_stopped";
    @VisibleForTesting
    static final String SDK_ACTIVE_KEY = "sdk_active";

    /**
     * Backed by a multi-process store, so every process reads the same flags.
     */
    private SharedPreferences mReader;

    public SdkManager(QuinoaContext quinoaContext) {
        mReader = quinoaContext.getMultiProcessSharedPreferences(SDK_STORE);
    }

    /**
     * commit writes synchronously and its result is returned.
     */
    public boolean setSdkStarted(boolean started) {
        SharedPreferences.Editor editor = mReader.edit();
        editor.putBoolean(SDK_STARTED_KEY, started);
        return editor.commit();
    }

    /**
     * Defaults to true when never set, so a fresh install counts as started.
     */
    public boolean isSdkStarted() {
        return mReader.getBoolean(SDK_STARTED_KEY, true);
    }

    /**
     * null removes the key, so isSdkActive falls back to its default of true.
     */
    public boolean setSdkActive(Boolean active) {
        SharedPreferences.Editor editor = mReader.edit();
        if (active != null) {
            editor.putBoolean(SDK_ACTIVE_KEY, active);
        } else {
            editor.remove(SDK_ACTIVE_KEY);
        }
        return editor.commit();
    }

    /**
     * Check whether the SDK is flagged as active
     *
     * @return true if the SDK is active, or the value has not been set, false otherwise
     */
    public boolean isSdkActive() {
        return mReader.getBoolean(SDK_ACTIVE_KEY, true);
    }

    /**
     * Set the SDK as permanently stopped, requiring the user to opt in to Sense360 in order for it to start again
     * This could be triggered by a user opting out in the ui
     *
     * @param permanentlyStopped true if the SDK should be permanently stopped
     */
    public boolean setPermanentlyStopped(boolean permanentlyStopped) {
        SharedPreferences.Editor editor = mReader.edit();
        editor.putBoolean(PERMANENT_STOP_KEY, permanentlyStopped);
        return editor.commit();
    }

    /**
     * Check the permanently stopped state of the SDK
     *
     * @return true if the SDK is permanently stopped and the user has opted out
     */
    public boolean isPermanentlyStopped() {
        // Defaults to false, so users count as opted in until true is stored.
        return mReader.getBoolean(PERMANENT_STOP_KEY, false);
    }
}
