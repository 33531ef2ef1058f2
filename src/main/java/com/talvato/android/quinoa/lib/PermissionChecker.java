/*
 * Answers whether the app holds specific Android permissions by passing each single check to
 * PermissionUtils. The Bluetooth check needs two permissions, and the storage check is only
 * enforced in debug mode.
 */
package com.talvato.android.quinoa.lib;

import android.Manifest;
import android.content.Context;

public class PermissionChecker {

    /**
     * A raw permission string rather than a Manifest constant, passed to the same delegate as the
     * others.
     */
    static final String ACTIVITY_RECOGNITION_PERMISSION = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
    private final PermissionUtils mPermissionUtils;
    private final boolean mIsDebugMode;

    public PermissionChecker(PermissionUtils permissionUtils, boolean isDebugMode) {
        mPermissionUtils = permissionUtils;
        mIsDebugMode = isDebugMode;
    }

    public boolean isLocationGranted(Context appContext) {
        return isPermissionGranted(appContext, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isAccessWifiStateGranted(Context appContext) {
        return isPermissionGranted(appContext, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public boolean isChangeWifiStateGranted(Context appContext) {
        return isPermissionGranted(appContext, Manifest.permission.CHANGE_WIFI_STATE);
    }

    public boolean isActivityRecognitionGranted(Context appContext) {
        return isPermissionGranted(appContext, ACTIVITY_RECOGNITION_PERMISSION);
    }

    /**
     * Both BLUETOOTH and BLUETOOTH_ADMIN must be granted; the second is not checked if the first
     * fails.
     */
    public boolean isBluetoothGranted(Context appContext) {
        return isPermissionGranted(appContext, Manifest.permission.BLUETOOTH)
                && isPermissionGranted(appContext, Manifest.permission.BLUETOOTH_ADMIN);
    }

    /**
     * Outside debug mode this returns true without asking the delegate; only an instance built
     * with isDebugMode true really checks WRITE_EXTERNAL_STORAGE.
     */
    protected boolean isWriteExternalStorageGranted(Context appContext) {
        return !mIsDebugMode || isPermissionGranted(appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean isPermissionGranted(Context appContext, String permission) {
        return mPermissionUtils.isPermissionGranted(appContext, permission);
    }
}
