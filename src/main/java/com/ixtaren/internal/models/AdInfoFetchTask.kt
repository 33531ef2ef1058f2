/*
 * Runs on the worker thread that AdInfo.initialize starts. It fetches the advertising info and,
 * only when the ID is non-null, caches it and writes it to preferences.
 */
package com.ixtaren.internal.models

import android.content.Context

import com.ixtaren.internal.pilgrim.SdkPreferences

internal class AdInfoFetchTask internal constructor(
    private val context: Context,
    private val sdkPreferences: SdkPreferences
) : Runnable {

    override fun run() {
        val info = AdInfo.fetchAdvertisingInfo(context)
        if (info != null) {
            val id = info.id ?: return
            val limitAdTrackingEnabled = info.isLimitAdTrackingEnabled
            AdInfo.cachedInstance = AdInfo(id, limitAdTrackingEnabled)
            AdInfo.cachedInstance!!.saveToPreferences(sdkPreferences)
        }
    }
}
