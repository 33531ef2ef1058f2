/*
 * Declares the hook for location events; the empty default body lets a provider ignore locations
 * unless it overrides processLocation.
 */
package com.ixtaren.internal.state.providers

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.pilgrim.PilgrimLogEntry

interface LocationAwareStateProvider : MotionStateProvider {
    @Throws(Exception::class)
    fun processLocation(context: Context, newLocation: FoursquareLocation, wakeupSource: BackgroundWakeupSource, needsEngineRestart: PilgrimEngine.NeedEngineRestart, logItem: PilgrimLogEntry) {}
}
