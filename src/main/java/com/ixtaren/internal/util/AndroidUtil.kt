package com.ixtaren.internal.util

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Looper
import androidx.core.content.ContextCompat
import com.ixtaren.internal.api.types.LocationAuthorization

object AndroidUtil {
    @JvmStatic
    fun isPermissionGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun onMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** Before Android 10 a fine or coarse grant covers the background too. */
    @JvmStatic
    fun hasBackgroundLocationPermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isPermissionGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
        }

    @JvmStatic
    fun getCurrentLocationAuthorization(context: Context): LocationAuthorization = when {
        !isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
            !isPermissionGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION) -> LocationAuthorization.DENIED
        !isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) -> LocationAuthorization.APPROXIMATE
        hasBackgroundLocationPermission(context) -> LocationAuthorization.ALWAYS
        else -> LocationAuthorization.WHEN_IN_USE
    }
}
