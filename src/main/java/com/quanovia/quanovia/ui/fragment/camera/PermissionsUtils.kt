/*
 * Checks and requests camera, coarse location and fine location permissions for an activity.
 * hasCameraPermission reports whether all three are granted. requestCameraPermission asks for them
 * under one request code, and resultGranted reads the callback for that code.
 */
package com.quanovia.quanovia.ui.fragment.camera

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionsUtils(private val activity: Activity) {

    fun hasCameraPermission(): Boolean {
        // Returns true only when all three are granted; missing any one of them gives false.
        val camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
        val inOutCoarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        val inOutFine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)

        return camera == PackageManager.PERMISSION_GRANTED
                && inOutCoarse == PackageManager.PERMISSION_GRANTED
                && inOutFine == PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission() {
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ),
            CAMERA_LOCATION_REQUEST_CODE
        )
    }

    fun resultGranted(requestCode: Int, grantResults: IntArray): Boolean {
        // Only the first grant result is read, which is the camera permission because it comes
        // first in the requested array. A different request code, or an empty result as on a
        // cancelled request, gives false.
        return requestCode == CAMERA_LOCATION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    companion object {
        const val CAMERA_LOCATION_REQUEST_CODE = 10465
    }
}
