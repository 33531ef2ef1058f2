package com.ixtaren.internal.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.pilgrim.PilgrimSdk
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult

/**
 * Receives Play services' activity transitions (with the recognised activity when it came along)
 * and hands them to the engine off the main thread.
 */
class ActivityTransitionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!ActivityTransitionResult.hasResult(intent)) return
        val transition = ActivityTransitionResult.extractResult(intent) ?: return
        val recognition = if (ActivityRecognitionResult.hasResult(intent)) ActivityRecognitionResult.extractResult(intent) else null
        val appContext = context.applicationContext
        val pending = goAsync()
        Thread {
            try {
                PilgrimSdk.init(appContext).engine
                    .processMotion(appContext, recognition, transition, BackgroundWakeupSource.ACTIVITY_TRANSITION)
            } finally {
                pending.finish()
            }
        }.start()
    }
}
