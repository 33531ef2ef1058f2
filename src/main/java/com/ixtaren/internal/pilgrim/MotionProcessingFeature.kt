/*
 * Defines the contract for features that react to activity data. processMotion gets a possibly
 * null recognition result, the transition result, the wake-up source and the engine's
 * NeedEngineRestart value.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.pilgrim.PilgrimEngine.NeedEngineRestart
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult

internal interface MotionProcessingFeature : PilgrimFeature {

    fun processMotion(context: Context,
                      activityRecognition: ActivityRecognitionResult?,
                      activityTransition: ActivityTransitionResult,
                      wakeupSource: BackgroundWakeupSource,
                      needsEngineRestart: NeedEngineRestart)
}
