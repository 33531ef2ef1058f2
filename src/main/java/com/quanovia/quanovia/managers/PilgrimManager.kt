package com.quanovia.quanovia.managers

import android.Manifest
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.ixtaren.api.types.Venue
import com.ixtaren.internal.models.PilgrimSdkOptions
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdk
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.PilgrimUserInfo
import com.ixtaren.pilgrim.Visit
import com.quanovia.quanovia.App
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.utils.Welrevik
import timber.log.Timber

/**
 * Drives the visit SDK (com.ixtaren) for the app: starts it once location permission is granted,
 * with the signed-in user attached and its server under the app's API host, tells the venue of the
 * visit the user is at, and drops the user on logout.
 */
class PilgrimManager private constructor(private val context: Context) {

    /** The venue of the visit the user is at now; null when none or before the SDK started. */
    val currentVenue: Venue?
        get() = if (PilgrimSdk.isInitialized()) {
            Visit.getCurrentVisit(context)?.takeUnless { it.hasDeparted() }?.venue
        } else {
            null
        }

    /** Starts the SDK; without location permission it waits for [onPermissionLocationGranted]. */
    fun startPilgrimSdk() {
        if (!hasLocationPermission()) {
            Timber.d("Pilgrim not started: no location permission")
            return
        }
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        val options = PilgrimSdkOptions.Builder()
            .logLevel(if (debuggable) LogLevel.DEBUG else LogLevel.INFO)
            .exceptionHandler(PilgrimExceptionLogger)
            .notificationHandler(VisitLogger)
            .userInfo(currentUserInfo())
            .build()
        val sdk = PilgrimSdk.with(context, options)
        sdk.setApiBaseUrl(context, Welrevik.getApiHostName() + PILGRIM_PATH)
        PilgrimSdk.start(context)
    }

    fun onPermissionLocationGranted() {
        startPilgrimSdk()
    }

    /** Detaches the signed-out user from what the SDK sends. */
    fun removePilgrimUserInfo() {
        if (PilgrimSdk.isInitialized()) {
            PilgrimSdk.get().setUserInfo(null)
        }
    }

    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /** The signed-in user's e-mail as user id; null when nobody is signed in. */
    private fun currentUserInfo(): PilgrimUserInfo? =
        UserRepository.getCachedProfile()?.email?.takeIf { it.isNotEmpty() }?.let { email ->
            PilgrimUserInfo().apply { setUserId(email) }
        }

    /** Visits only go to the log: the app reads the current venue when it loads channels. */
    private object VisitLogger : PilgrimNotificationHandler() {
        override fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification) {
            val visit = notification.visit
            Timber.d("Pilgrim %s at %s", if (visit.hasDeparted()) "departure" else "arrival", visit.venue?.name)
        }
    }

    companion object {
        /** The visit server's path under the app's API host. */
        private const val PILGRIM_PATH = "/pilgrim/"

        @JvmStatic
        val instance: PilgrimManager by lazy { PilgrimManager(App.getInstance().applicationContext) }
    }
}
