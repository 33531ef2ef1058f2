/*
 * Holds quick-tune state across configuration changes. It loads channels from the server, orders
 * them by an id list from remote config, and publishes Loading, Success or Error on
 * channelsListLiveData. On creation it registers with the audio session manager, republishes the
 * playing channel id on every start or stop event, and unregisters in onCleared. onChannelClicked
 * asks the manager to sync a channel and turns its results into one-shot events for the fragment.
 */
package com.quanovia.quanovia.ui.fragment.expatquicktune

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.LegacyResult as Result
import com.quanovia.quanovia.data.model.api.suspendCall
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.helpers.SingleLiveEvent
import com.quanovia.quanovia.managers.AudioSessionEvent
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.managers.AudioSessionObserver
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.utils.FirebaseCfg

import kotlinx.coroutines.launch

import timber.log.Timber

class ExpatQuickTuneViewModel : ViewModel() {
    /**
     * Loading is posted before each request, so every retry shows the spinner again.
     */
    val channelsListLiveData = MutableLiveData<Result<List<ChannelsResponse>>>()
    val onStartAudioEvent = SingleLiveEvent<PlayingParams>()
    val showSyncingScreenEvent = SingleLiveEvent<Any>()
    val hideSyncingScreenEvent = SingleLiveEvent<Any>()
    val showSyncErrorEvent = SingleLiveEvent<Any>()
    val currentPlayingChannelId = MutableLiveData<String>()

    private val audioSessionObserver = object : AudioSessionObserver {
        override fun onAudioSessionEvent(event: AudioSessionEvent) {
            // Both start and stop republish whatever channel id the manager reports after the
            // event; all other events are ignored.
            when (event) {
                is AudioSessionEvent.StopEvent,
                is AudioSessionEvent.StartEvent -> currentPlayingChannelId.postValue(
                    AudioSessionManager.getInstance().getPlayingParams().channelId
                )
                else -> {}
            }
        }
    }

    init {
        AudioSessionManager.getInstance().registerAudioSessionObserver(audioSessionObserver)
        // Seeds the id so a screen opened while audio is already playing marks that row; postValue
        // may be called from any thread and delivers on the main thread.
        currentPlayingChannelId.postValue(AudioSessionManager.getInstance().getPlayingParams().channelId)
    }

    fun loadChannels() {
        viewModelScope.launch {
            channelsListLiveData.postValue(Result.Loading)
            try {
                val channelsList =
                    ServerAccess.getInstance().api.getChannels(null, null, null, null, null, null)
                        .suspendCall()
                val expatChannelsOrderIds = FirebaseCfg.getStringsArrayListFromRemoteCfg(
                    "param_expat_channels_order"
                )
                // Channels come back ordered by the id list read from remote config.
                val sortedChannels = OrderChannelsUtil.orderChannelsByIdsOrder(
                    expatChannelsOrderIds,
                    channelsList
                )
                channelsListLiveData.postValue(Result.Success(sortedChannels))
            } catch (e: Exception) {
                Timber.e(e)
                channelsListLiveData.postValue(Result.Error(e))
            }
        }
    }

    fun onChannelClicked(channel: ChannelsResponse) {
        Timber.d("quicktune channel click, name = %s", channel.name)
        // Each result maps to one event: Success passes the PlayingParams on, Loading shows the
        // sync overlay, and Error shows the sync error dialog.
        AudioSessionManager.getInstance().syncAudioChannel(channel.id) {
            when (it) {
                is Result.Success -> onStartAudioEvent.postValue(it.data)
                is Result.Loading -> showSyncingScreenEvent.postValue(Any())
                is Result.Error -> showSyncErrorEvent.postValue(Any())
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Without this, the manager singleton would keep referencing this view model's observer
        // after the view model is cleared.
        AudioSessionManager.getInstance().unregisterAudioSessionObserver(audioSessionObserver)
    }
}
