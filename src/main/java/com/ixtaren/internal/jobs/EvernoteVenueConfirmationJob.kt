package com.ixtaren.internal.jobs

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.pilgrim.UserStatesCache
import com.ixtaren.pilgrim.PilgrimSdk
import com.google.gson.reflect.TypeToken

/**
 * Confirms a dwell in a venue geofence with the server once the device is online again; a
 * confirmed venue is stored and told to the host app like an online confirmation.
 */
internal class EvernoteVenueConfirmationJob private constructor(private val request: OneTimeWorkRequest) {

    fun schedule() {
        if (WorkManager.isInitialized()) WorkManager.getInstance().enqueue(request)
    }

    class ConfirmationWorker(context: Context, workerParameters: WorkerParameters) : Worker(context, workerParameters) {
        override fun doWork(): Result {
            val venueId = inputData.getString(VENUE_ID) ?: return Result.failure()
            val geofence = Fson.fromJson(inputData.getString(GEOFENCE), GEOFENCE_TYPE) ?: return Result.failure()
            val location = Fson.fromJson(inputData.getString(LOCATION), LOCATION_TYPE) ?: return Result.failure()
            val feature = PilgrimSdk.init(applicationContext).engine.geofences(applicationContext)
            if (feature.confirmVenueForDwell(venueId, location)) {
                feature.storeVenueEvent(GeofenceEventType.VENUE_CONFIRMED, geofence, location)
                feature.sendNotifications(applicationContext, listOf(
                    GeofenceEvent.fromGeofenceAndLocation(GeofenceEventType.VENUE_CONFIRMED, geofence, location,
                        UserStatesCache.getLastKnownUserStates(applicationContext))
                ))
            }
            return Result.success()
        }
    }

    companion object {
        private const val TAG = "pilgrim_venue_confirmation"
        private const val VENUE_ID = "venue_id"
        private const val GEOFENCE = "geofence"
        private const val LOCATION = "location"
        private val GEOFENCE_TYPE = TypeToken.get(Geofence::class.java)
        private val LOCATION_TYPE = TypeToken.get(FoursquareLocation::class.java)

        @JvmStatic
        fun newJob(venueId: String, geofence: Geofence, location: FoursquareLocation) = EvernoteVenueConfirmationJob(
            OneTimeWorkRequest.Builder(ConfirmationWorker::class.java)
                .addTag(TAG)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInputData(workDataOf(
                    VENUE_ID to venueId,
                    GEOFENCE to Fson.toJson(geofence, GEOFENCE_TYPE),
                    LOCATION to Fson.toJson(location, LOCATION_TYPE)
                ))
                .build()
        )

        /** Drops the confirmations still waiting, e.g. when the user left the geofence. */
        @JvmStatic
        fun cancelJobs() {
            if (WorkManager.isInitialized()) WorkManager.getInstance().cancelAllWorkByTag(TAG)
        }
    }
}
