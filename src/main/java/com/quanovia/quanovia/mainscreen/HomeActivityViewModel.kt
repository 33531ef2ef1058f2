/*
 * Copies the shared AudioSessionManager's mute state, unmute availability and playing channel into
 * LiveData for the home screen. It sets them at creation, then updates the mute fields through an
 * observer that onCleared removes.
 */
package com.quanovia.quanovia.mainscreen

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.quanovia.quanovia.managers.AudioSessionEvent
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.managers.AudioSessionObserver

class HomeActivityViewModel : ViewModel() {

    private val audioSessionManager = AudioSessionManager.getInstance()

    val isMuted = MutableLiveData<Boolean>()
    val isUnMuteEnabled = MutableLiveData<Boolean>()
    val channelName = MutableLiveData<String>()

    /**
     * Only mute and unmute events are handled, and both refresh isUnMuteEnabled; postValue allows
     * delivery from any thread.
     */
    private val audioManagerObserver : AudioSessionObserver = object: AudioSessionObserver {
        override fun onAudioSessionEvent(event: AudioSessionEvent) {
            if (event is AudioSessionEvent.MuteEvent) {
                isMuted.postValue(true)
                isUnMuteEnabled.postValue(audioSessionManager.isUnMuteEnabled())
            }
            else if (event is AudioSessionEvent.UnMuteEvent) {
                isMuted.postValue(false)
                isUnMuteEnabled.postValue(audioSessionManager.isUnMuteEnabled())
            }
        }
    }

    /**
     * The observer is registered before the first reads, so a change between the two is still
     * delivered; channelName is set only here.
     */
    init {
        audioSessionManager.registerAudioSessionObserver(audioManagerObserver)
        isMuted.postValue(audioSessionManager.isMuted())
        isUnMuteEnabled.postValue(audioSessionManager.isUnMuteEnabled())
        channelName.postValue(audioSessionManager.getPlayingParams().channel)
    }

    /**
     * Unregisters the observer so the singleton manager no longer calls into this cleared
     * ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        AudioSessionManager.getInstance().unregisterAudioSessionObserver(audioManagerObserver)
    }
}
