package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.clustering.RegionAggregator
import com.ixtaren.internal.util.DeviceUtils
import com.ixtaren.internal.util.PilgrimEngineUtils
import com.ixtaren.pilgrim.LocationType

/**
 * What a search at a location is sent along with: the battery level, whether it is high enough,
 * and the kind of place the user's known regions suggest (home, work or unknown).
 */
internal class SearchHelper(context: Context, settings: PilgrimSettings, location: FoursquareLocation) {
    val battery: Int = DeviceUtils.getCurrentBatteryLevel(context)

    val batteryOk: Boolean = PilgrimEngineUtils.isBatteryOk(context, settings, battery)

    val locationType: LocationType = try {
        RegionAggregator.findClusterForLocation(context, location)?.type ?: LocationType.UNKNOWN
    } catch (e: Exception) {
        LocationType.UNKNOWN
    }
}
