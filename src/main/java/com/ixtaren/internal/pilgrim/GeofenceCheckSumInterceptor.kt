package com.ixtaren.internal.pilgrim

import com.ixtaren.api.types.geofence.area.GeofenceRegion
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.network.request.Requests
import com.google.gson.reflect.TypeToken
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Watches the checksum of the geofence set that the server puts on every answer. The answer to a
 * geofence fetch stores it; any other answer with a checksum unlike the stored one (or after the
 * geofences were marked for fetching) makes the next location fetch the geofences again.
 */
internal class GeofenceCheckSumInterceptor(private val feature: GeofenceFeature) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val checksum = response.header(HEADER) ?: return response
        if (!response.isSuccessful) return response
        val preferences = feature.services.sdkPreferences()
        if (chain.request().url.encodedPath.endsWith(Requests.GEOFENCES_PATH)) {
            preferences.setGeofenceChecksum(checksum)
            preferences.setFetchGeofences(false)
        } else if (checksum != preferences.geofenceChecksum || preferences.shouldFetchGeofences()) {
            // A zero threshold puts every location at the area's edge, so the next one fetches.
            preferences.currentGeofenceArea =
                Fson.toJson(GeofenceRegion(0.0, 0.0, 0.0), object : TypeToken<GeofenceRegion>() {})
        }
        return response
    }

    companion object {
        const val HEADER = "X-Geofence-Checksum"
    }
}
