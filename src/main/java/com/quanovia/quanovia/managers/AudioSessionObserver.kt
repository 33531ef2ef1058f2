/*
 * Single callback that AudioSessionManager calls with each event it sends.
 */
package com.quanovia.quanovia.managers

interface AudioSessionObserver {
    fun onAudioSessionEvent(event: AudioSessionEvent)
}
