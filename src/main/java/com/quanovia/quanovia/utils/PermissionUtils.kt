/*
 * Checks runtime permissions for camera, notifications and location through ContextCompat, with
 * Context, Activity and Fragment receivers for the camera check.
 */
package com.quanovia.quanovia.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.quanovia.quanovia.App

object PermissionUtils {

    /**
     * Two distinct request codes let a permission result callback tell a location request from a
     * notification request.
     */
    const val LOCATION_REQUEST_CODE = 10466
    const val NOTIFICATION_REQUEST_CODE = 12468

    fun Context.isCameraPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun Activity.isCameraPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * requireContext() throws when the fragment is not attached, so call this only while it is
     * attached.
     */
    fun Fragment.isCameraPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(), Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun Activity.isNotificationPermissionGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Uses the App instance as its Context, so no receiver is needed, but App must already be
     * created.
     */
    fun isLocationPermissionGranted(): Boolean {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Both fine and coarse location must be granted, and the first one denied returns false.
        for (permission in permissions) {
            val check = ContextCompat.checkSelfPermission(App.getInstance(), permission)
            if (check != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

}
