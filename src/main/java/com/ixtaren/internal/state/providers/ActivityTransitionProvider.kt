/*
 * Declares the hook through which StateMachineFeature passes activity transition events to the
 * providers that implement it.
 */
package com.ixtaren.internal.state.providers

import android.content.Context
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult

interface ActivityTransitionProvider : MotionStateProvider {
    /**
     * activityRecognitionResult may be null; logItem collects the provider's notes.
     */
    fun processActivityTransition(context: Context, activityTransitionResult: ActivityTransitionResult, activityRecognitionResult: ActivityRecognitionResult?, needsEngineRestart: PilgrimEngine.NeedEngineRestart, logItem: PilgrimLogEntry)
}
