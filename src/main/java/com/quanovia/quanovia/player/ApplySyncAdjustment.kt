/*
 * Sends a sync shift to the audio session, then records the resulting total in the view model, the
 * log and preferences, in that order.
 */
package com.quanovia.quanovia.player

import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.managers.AudioSessionManager

import java.util.concurrent.CancellationException

internal fun applySyncAdjustment(model: PlayerActivityViewModel, millis: Int, tentativeSyncMillis: Int) {
    try {
        // If this call throws, the view model and the stored preference keep their earlier values.
        AudioSessionManager.getInstance().onAdjustSync(millis)

        model._syncAdjustmentMillis.value = tentativeSyncMillis

        Log.i(
            "welrevik-session-audio          ",
            "Updating sync adjustment by ${millis}ms to ${tentativeSyncMillis}ms"
        )

        Prefs.getInstance().putInt(
            "latency_after_sync",
            tentativeSyncMillis,
        )
    }
    catch (ex: CancellationException) {
        // NO OP
    }
}
