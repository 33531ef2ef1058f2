package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.PilgrimEngine.NeedEngineRestart

/**
 * A feature that is handed each new location the engine processes.
 */
internal interface LocationProcessingFeature : PilgrimFeature {

    /**
     * Processes new location
     * @param context
     * @param newLocation the new location
     * @param wakeupSource the source that woke up the SDK for this location
     * @param needsEngineRestart indicates if the engine needs to restart
     */
    fun processLocation(context: Context,
                        newLocation: FoursquareLocation,
                        wakeupSource: BackgroundWakeupSource,
                        needsEngineRestart: NeedEngineRestart)
}
