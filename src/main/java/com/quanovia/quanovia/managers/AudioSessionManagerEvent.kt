/*
 * Closed set of three singleton events for stopping, muting or unmuting syncing.
 */
package com.quanovia.quanovia.managers

sealed class AudioSessionManagerEvent {
    object StopSyncing: AudioSessionManagerEvent()
    object MuteSyncing: AudioSessionManagerEvent()
    object UnMuteSyncing: AudioSessionManagerEvent()
}
