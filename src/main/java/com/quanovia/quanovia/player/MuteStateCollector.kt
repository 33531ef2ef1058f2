package com.quanovia.quanovia.player

import com.quanovia.quanovia.logging.Log
import kotlinx.coroutines.flow.FlowCollector

// Mutes or unmutes sync based on the master muted state
private class MuteStateCollector(val viewModel: PlayerActivityViewModel) : FlowCollector<Boolean> {
    /**
     * Every emission triggers a call, so repeated equal values mute or unmute again.
     */
    override suspend fun emit(value: Boolean) {
        Log.v("welrevik-session-audio          ", "Master muted state: $value")
        if(value) {
            viewModel.muteSync()
        }
        else {
            viewModel.unmuteSync()
        }
    }
}
