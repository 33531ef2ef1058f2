/*
 * Events sent to audio session observers: start and stop carry the playing params, while mute and
 * unmute carry nothing.
 */
package com.quanovia.quanovia.managers

import com.quanovia.quanovia.streaming.PlayingParams

sealed class AudioSessionEvent {

    data class StartEvent(var params: PlayingParams) : AudioSessionEvent()
    data class StopEvent(var params: PlayingParams) : AudioSessionEvent()

    data object MuteEvent : AudioSessionEvent()
    data object UnMuteEvent : AudioSessionEvent()
}
