/*
 * Runs the quick-tune flow of a scan screen: it fetches the channels supported at the current
 * location and, when the user picks one, syncs into that channel and starts the streaming service
 * with the returned session. Screen state is exposed as StateFlows for location, loading
 * animation, play pulse and channel list, while one-shot actions go out through a SharedFlow of
 * events. Channel fetches are guarded by an in-flight flag and an attempt counter that only a
 * successful fetch resets. Selecting a channel runs the sync request, then its shared callback,
 * then the service start, which ends with timed resets of the play and animation flags.
 */
package com.quanovia.quanovia.scan

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quanovia.quanovia.App
import com.quanovia.quanovia.data.DataManager
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.network.SyncRepository
import com.quanovia.quanovia.data.network.model.AudioChannel
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.LogSyncResponseNull
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.NullSafeUtils
import com.quanovia.quanovia.utils.location.LocationProvider
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import retrofit2.Response

class ScanViewModel : ViewModel() {

    private companion object {
        /**
         * Once channelRequestTryCount reaches 3 without a successful fetch,
         * fetchQuicktuneChannelsAsync issues no more requests.
         */
        const val MAX_CHANNEL_REQUEST_TRY_COUNT = 3
    }

    /**
     * One-shot actions sent through events rather than held in state, so each is handled once per
     * emission.
     */
    sealed class ScanViewModelEvent {
        object ToggleQuickTune : ScanViewModelEvent()
        object ShowQuicktuneSyncNetworkErrorDialog : ScanViewModelEvent()
    }

    /**
     * Written only through setLocated; the class itself never reads it.
     */
    private var _isLocated = MutableStateFlow(false)
    val isLocated: StateFlow<Boolean>  = _isLocated

    fun setLocated(value: Boolean) {
        _isLocated.value = value
    }

    /**
     * True from a channel selection until the sync fails, the params turn out invalid, or the play
     * pulse finishes.
     */
    private var _quicktuneAnimationFlow = MutableStateFlow(false)
    val quicktuneAnimationFlow: StateFlow<Boolean>  = _quicktuneAnimationFlow

    private var _quicktunePlayFlow = MutableStateFlow(false)
    val quicktunePlayFlow: StateFlow<Boolean> = _quicktunePlayFlow

    private var _supportedChannels = MutableStateFlow<ArrayList<ChannelsResponse>>(arrayListOf())
    val supportedChannels : StateFlow<ArrayList<ChannelsResponse>> = _supportedChannels

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until every active collector has received it.
     */
    private val _events = MutableSharedFlow<ScanViewModelEvent>()
    val events: SharedFlow<ScanViewModelEvent> = _events.asSharedFlow()

    fun setSupportedChannels(value: ArrayList<ChannelsResponse>) {
        _supportedChannels.value = value
    }


    // MARK: - Quicktune channel initiating logic
    var isLocationProviderRunning: Boolean = false

    /**
     * isFetchingChannels is true while a request is in flight; channelRequestTryCount counts
     * attempts made since the last successful fetch.
     */
    var isFetchingChannels = AtomicBoolean(false)
    var channelRequestTryCount = AtomicInteger(0)

    /**
     * Shared by every sync request: success hands the response to startWelrevikService, and
     * failure stops the loading animation and asks the screen to show the network error dialog.
     */
    private val syncResponseCallback = object : Callback<SyncRepository.SyncResponse>() {
        override fun success(result: SyncRepository.SyncResponse?, response: Response<SyncRepository.SyncResponse>) {
            EventUtils.logEvent("sync_succeed")
            EventUtils.logEvent("sync_stop")
            startWelrevikService(result)
        }

        override fun failure(callError: CallError) {
            EventUtils.logEvent("sync_failed")

            _quicktuneAnimationFlow.value = false

            viewModelScope.launch {
                _events.emit(ScanViewModelEvent.ShowQuicktuneSyncNetworkErrorDialog)
            }
        }
    }

    /**
     * The JvmName keeps this function from clashing with the JVM getter generated for the
     * supportedChannels property; toList returns a snapshot, not the stored list.
     */
    @JvmName("getSupportedChannelsList")
    fun getSupportedChannels(): List<ChannelsResponse> = supportedChannels.value.toList()

    /**
     * Returns without a request when a fetch is running, three attempts are used up, the location
     * is invalid or the list already has entries. For example, three failed or timed-out fetches
     * leave the counter at 3, so a fourth call returns at once until resetChannelRequestState sets
     * it back to 0.
     */
    fun fetchQuicktuneChannelsAsync() {

        // not too many attempt
        isFetchingChannels.get().let {
            if (it || channelRequestTryCount.get() >= MAX_CHANNEL_REQUEST_TRY_COUNT) {
                return
            }
        }

        if (!LocationProvider.isValid) {
            return
        }

        // channels not fetched yet
        if (supportedChannels.value.isNotEmpty()) {
            return
        }

        // The flag and counter are set before launching, so a call that arrives before the
        // coroutine runs is already rejected by the guard.
        isFetchingChannels.set(true)
        channelRequestTryCount.incrementAndGet()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // The timeout only bounds the call to getChannels; the success and failure
                // callbacks clear isFetchingChannels when the request ends.
                withTimeout(3000) {
                    DataManager.channelsRepository.getChannels(
                        LocationProvider.location,
                        object : Callback<ArrayList<ChannelsResponse>>() {
                            override fun success(
                                result: ArrayList<ChannelsResponse>?,
                                response: Response<ArrayList<ChannelsResponse>>
                            ) {
                                Log.i(
                                    "welrevik-channels               ",
                                    "Supported channel list fetch succeeded (" + (result?.size
                                        ?: 0) + " channels)"
                                )
                                // A null result stores an empty list, so the emptiness guard still
                                // allows a later fetch, now with the counter back at 0.
                                setSupportedChannels(result ?: arrayListOf())
                                resetChannelRequestState()
                            }

                            override fun failure(callError: CallError) {
                                Log.i("welrevik-channels               ",
                                    "Supported channel list fetch failed"
                                )
                                // Only the in-flight flag is cleared; the counter keeps this
                                // attempt, so repeated failures use up the three tries.
                                isFetchingChannels.set(false)
                            }
                        })
                }
            } catch (e: Exception) {
                // Also catches the TimeoutCancellationException thrown by withTimeout, clearing
                // the flag so a later call can retry while the attempt still counts.
                isFetchingChannels.set(false)
                Log.i("welrevik-channels               ",
                    "Timeout #${channelRequestTryCount.get()} reached while waiting for supported channel list fetch")
            }
        }
    }

    fun onQuickTuneHeaderClicked() {
        // emit suspends, so it runs in a coroutine on viewModelScope.
        viewModelScope.launch {
            _events.emit(ScanViewModelEvent.ToggleQuickTune)
        }
    }

    /**
     * Ignored when no location is available; otherwise the loading animation starts and stays on
     * until the sync callback path clears it.
     */
    fun onQuickTuneBottomSheetChannelSelected(channel: ChannelsResponse) {
        if (!LocationProvider.isLocationAvailable()) {
            return
        }

        EventUtils.logEvent("quicktune_channel")

        _quicktuneAnimationFlow.value = true

        val body = makeSyncChannelBody(channel)
        DataManager.syncRepository.syncIntoChannel(body, syncResponseCallback)
    }

    /**
     * The channel id is always set; location fields and placeId are filled only while
     * LocationProvider.isValid, each location value going through NullSafeUtils.safe because
     * location may be null.
     */
    private fun makeSyncChannelBody(channel: ChannelsResponse): SyncRepository.SyncChannelBody {

        val body = SyncRepository.SyncChannelBody().apply {
            channelId = channel.id
        }

        if (LocationProvider.isValid) {
            val location = LocationProvider.location

            body.apply {
                longitude = NullSafeUtils.safe(location?.longitude)
                latitude = NullSafeUtils.safe(location?.latitude)
                accuracy = NullSafeUtils.safe(location?.accuracy?.toDouble())
                altitude = NullSafeUtils.safe(location?.altitude)
                placeId = channel.placeId
                altitudeAccuracy =
                    NullSafeUtils.safe(location?.verticalAccuracyMeters)
            }
        }

        return body
    }

    @SuppressLint("VisibleForTests")
    private fun startWelrevikService(result: SyncRepository.SyncResponse?) {
        // A null response is logged and the method returns without touching the play or animation
        // flags.
        if (result == null) {
            Log.record(LogSyncResponseNull())
            return
        }

        Log.d("welrevik-session-params         ",
            "Starting session service with params: {channel = " + result.selectedChannelId + ", latency = " + result.selectedChannel + "}"
        )
        val channel: AudioChannel = result.selectedChannel

        val params: PlayingParams = PlayingParams.Builder()
            .setSessionId(result.id)
            .setChannel(channel)
            .build()

        params.latency = channel.latency
        // Stored scaled by 1000 and converted to Int, so a latency of 0.25 is saved as 250.
        Prefs.getInstance().putInt("latency_after_sync", channel.latency.times(1000).toInt())

        val intent = Intent(App.getInstance() as Context, WelrevikService::class.java).apply {
            putExtra("PlayParams", params as Parcelable)
        }

        if (params.isValid) {

            // When the service is already running, its stop reason is set to QT before it is
            // started again with the new params.
            if (WelrevikService.isRun) {
                WelrevikService.syncStopReason = WelrevikService.SyncStopReason.QT
            }
            App.getInstance().startForegroundService(intent)

            // If the hardware latency is negative, wait for that many milliseconds,
            // then briefly mark the player as playing to start the animations.
            if (params.latency < 0) {
                viewModelScope.launch {
                    // For example, a latency of -0.5 gives -0.5 × 1000 × -1 = 500 ms of waiting.
                    val delayMillis = params.latency.times(1000).times(-1).toLong()
                    withContext(Dispatchers.Default) {
                        delay(delayMillis)
                    }
                    _quicktunePlayFlow.value = true
                    // The play flag is true for only about 100 ms, a pulse that starts the
                    // animations and is then cleared, so a recreated screen does not open the
                    // player again.
                    delay(100)
                    _quicktunePlayFlow.value = false
                    _quicktuneAnimationFlow.value = false
                }
            } else {
                // Zero or positive latency: the play pulse fires at once and the animation is
                // cleared immediately.
                viewModelScope.launch {
                    _quicktunePlayFlow.value = true
                    _quicktuneAnimationFlow.value = false
                    delay(100)
                    _quicktunePlayFlow.value = false
                }
            }
        } else {
            // Invalid params: the service is not started and both flags are cleared.
            _quicktunePlayFlow.value = false
            _quicktuneAnimationFlow.value = false
        }
    }

    @VisibleForTesting
    internal fun resetChannelRequestState() {
        isFetchingChannels.set(false)
        channelRequestTryCount.set(0)
    }
}
