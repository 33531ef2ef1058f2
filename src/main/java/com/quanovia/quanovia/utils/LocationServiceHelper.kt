package com.quanovia.quanovia.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.quanovia.quanovia.App

/**
 * Whether the app may and can read the location, and the prompt that asks to switch the
 * system location on.
 */
object LocationServiceHelper {

    @JvmStatic
    fun isSystemLocationEnabled(): Boolean {
        val manager = App.getInstance().getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isLocationEnabled
    }

    @JvmStatic
    fun isLocationGrantedAndEnabled(context: Context): Boolean =
        isLocationPermissionGranted(context) && isSystemLocationEnabled()

    @JvmStatic
    fun isLocationGrantedAndEnabledForContext(context: Context): Boolean = isLocationGrantedAndEnabled(context)

    private fun isLocationPermissionGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Asks the user to switch location on. Play services' settings check resolves it in place
     * through the launcher when it can; otherwise the system location settings open.
     */
    @JvmStatic
    fun createAskToEnableSystemLocationPopup(
        activity: Activity,
        launcher: ActivityResultLauncher<IntentSenderRequest>
    ): Dialog = AlertDialog.Builder(activity)
        .setTitle(FirebaseCfg.getString("asset_location_required_title_text"))
        .setMessage(FirebaseCfg.getString("asset_location_permission_text"))
        .setPositiveButton(FirebaseCfg.getString("asset_dialog_button_allow_text")) { _, _ ->
            val request = LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build())
                .build()
            LocationServices.getSettingsClient(activity).checkLocationSettings(request)
                .addOnFailureListener { e ->
                    if (e is ResolvableApiException) {
                        launcher.launch(IntentSenderRequest.Builder(e.resolution).build())
                    } else {
                        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }
        }
        .setNegativeButton(FirebaseCfg.getString("asset_dialog_button_cancel_text"), null)
        .create()

    /**
     * Tells the user that location is off and offers the system location settings; the dialog is
     * shown and returned so the caller can dismiss it once location is back.
     */
    @JvmStatic
    fun showGotoLocationSettingsDialog(title: String, message: String, activity: Activity): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(FirebaseCfg.getString("asset_dialog_button_allow_text")) { _, _ ->
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNegativeButton(FirebaseCfg.getString("asset_dialog_button_cancel_text"), null)
            .show()
}
