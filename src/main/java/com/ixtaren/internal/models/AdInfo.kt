/*
 * Holds the advertising ID and limit-ad-tracking flag in a cache shared across the process.
 * initialize starts a background thread that fetches them from Play services and saves them.
 * getInstance returns the cache, or rebuilds it from saved preferences when it is empty, so a
 * value can be available before the fetch finishes.
 */
package com.ixtaren.internal.models

import android.content.Context

import com.ixtaren.internal.pilgrim.SdkPreferences
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import kotlin.jvm.JvmStatic

data class AdInfo(val adId: String, val isLimitAdTrackingEnabled: Boolean) {
    internal fun saveToPreferences(preferences: SdkPreferences) {
        preferences.setAdIdClientInfo(this)
    }

    companion object {
        @JvmStatic
        fun getInstance(sdkPreferences: SdkPreferences): AdInfo? {
            // Returns null until an ID has been fetched or stored. A later successful fetch
            // replaces the cached value.
            if (cachedInstance == null) {
                val adId = sdkPreferences.adId
                if (adId != null) {
                    cachedInstance = AdInfo(
                        adId,
                        sdkPreferences.isLimitAdTrackingEnabled
                    )
                }
            }
            return cachedInstance
        }

        @JvmStatic
        fun initialize(context: Context, sdkPreferences: SdkPreferences) {
            Thread(AdInfoFetchTask(context, sdkPreferences)).start()
        }

        internal var cachedInstance: AdInfo? = null

        /**
         * Returns null when Play services is unavailable or when the lookup throws any Exception,
         * so the exception never reaches callers.
         */
        internal fun fetchAdvertisingInfo(context: Context): AdvertisingIdClient.Info? {
            return try {
                val googlePlayServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                if (googlePlayServicesStatus == ConnectionResult.SUCCESS) {
                    AdvertisingIdClient.getAdvertisingIdInfo(context)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }

        }
    }
}
