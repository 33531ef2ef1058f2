/*
 * Supplies one device identifier per process. It uses the advertising ID from Google Play
 * services, or else a UUID kept in preferences under adId, which is created once if absent.
 * getDeviceId does the blocking lookup under a lock and caches the result. The listener and
 * suspend variants run that lookup on the network executor or on the IO dispatcher.
 * getLastFetchedDeviceId only reads the cache.
 */
package com.quanovia.quanovia.utils

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.preference.PowerPreference
import com.quanovia.quanovia.App
import com.quanovia.quanovia.logging.Log
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeviceIdFetcher {
    private val lock = Any()

    /**
     * Empty means the ID has not been fetched yet; once set, it is never cleared.
     */
    private var lastFetchedDeviceId = ""

    @JvmStatic
    fun getLastFetchedDeviceId(): String {
        // This does not fetch anything and returns empty until getDeviceId has run.
        if (lastFetchedDeviceId.isEmpty()) {
            Log.e("welrevik-deviceid               ", "Unknown device ID")
        }

        return lastFetchedDeviceId
    }

    @JvmStatic
    fun fetchDeviceIdAsync(listener: OnDeviceIdFetchListener? = null) {
        // The lookup runs even with a null listener, so it still fills the cache.
        App.getInstance().getNetworkIOExecutor().execute {
            listener?.onDeviceIdFetched(getDeviceId())
        }
    }

    @JvmName("getDeviceId")
    suspend fun getDeviceIdSuspend(): String {
        return withContext(Dispatchers.IO) {
            getDeviceId()
        }
    }

    @JvmStatic
    fun getDeviceId(): String {
        // Concurrent callers wait here, so only the first one performs the lookup and the rest
        // reuse its value.
        synchronized(lock) {
            if (lastFetchedDeviceId.isEmpty()) {
                lastFetchedDeviceId = fetchDeviceId()
            }

            return lastFetchedDeviceId
        }
    }

    /**
     * This call blocks; the IllegalStateException branch covers being called on the main thread.
     */
    private fun fetchDeviceId(): String {
        try {
            Log.d("welrevik-deviceid               ", "Fetching device ID")

            // noinspection deprecation
            val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(
                App.getInstance().getApplicationContext()
            )

            val deviceId = adInfo.id

            // ADID can be null; fall back to a generated ID then
            if (deviceId != null) {
                Log.d("welrevik-deviceid               ", "ADID found: " + adInfo.id)
                return deviceId
            }
        } catch (e: IOException) {
            Log.e("welrevik-deviceid               ", "Connection to Google Play Services failed: $e")
        } catch (e: IllegalStateException) {
            Log.e("welrevik-deviceid               ", "method was called on the main thread: $e")
        } catch (e: GooglePlayServicesNotAvailableException) {
            Log.e("welrevik-deviceid               ", "Google Play is not installed on this device: $e")
        } catch (e: GooglePlayServicesRepairableException) {
            Log.e("welrevik-deviceid               ", "Recoverable error connecting to Google Play Services: $e")
        }

        // Reached when the advertising ID is null or one of the listed Play services errors was
        // caught; other exceptions propagate.
        val deviceId = generateDeviceId()

        Log.d("welrevik-deviceid               ", "Generated device ID: $deviceId")

        return deviceId
    }

    private fun generateDeviceId(): String {
        val adId: String? = PowerPreference.getDefaultFile().getString("adId")

        // A blank or whitespace-only stored value counts as missing.
        if (adId != null && adId.trim { it <= ' ' } != "") {
            Log.d("device id already saved in shared preferences: %s", adId)
            return adId
        }

        val newDeviceId = UUID.randomUUID().toString()

        Log.d("new device id generated: %s", newDeviceId)

        // Saving the ID makes the same generated ID come back after restarts, as long as the
        // preference survives.
        PowerPreference.getDefaultFile().putString("adId", newDeviceId)

        return newDeviceId
    }

    interface OnDeviceIdFetchListener {
        fun onDeviceIdFetched(deviceId: String)
    }
}
