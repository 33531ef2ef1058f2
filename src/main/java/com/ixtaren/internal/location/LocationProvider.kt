/*
 * Defines the location operations used here: a current, low-power or last known location, each
 * possibly null, and checks on whether the GPS and network providers are disabled.
 */
package com.ixtaren.internal.location

import android.content.Context

import com.ixtaren.api.FoursquareLocation

interface LocationProvider {
    fun getCurrentLocation(context: Context): FoursquareLocation?
    fun getCurrentLocationLowPower(context: Context): FoursquareLocation?
    fun getLastKnownLocation(context: Context): FoursquareLocation?
    fun isGPSProviderDisabled(context: Context): Boolean
    fun isNetworkProviderDisabled(context: Context): Boolean
    fun areAllProvidersDisabled(context: Context): Boolean
}
