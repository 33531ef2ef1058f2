/*
 * Drives the player, sync, feedback, survey and channel-list screens of one streaming activity,
 * holding their state in StateFlows and sending one-off UI events through a SharedFlow. Screen
 * changes go through setCurrentScreen, while audio control is passed on to the AudioSessionManager
 * singleton, whose observer is registered in init and removed in onCleared. A session start time,
 * reset on each start event from the manager, decides whether a stop counts as short (under 2
 * minutes) and whether a rating is earned (over 3 minutes). A short stop mutes the audio, opens
 * the feedback flow and starts a 2-minute exit timer. Choosing a channel or quick-tune entry sends
 * a sync request whose success callback starts WelrevikService with the returned playing
 * parameters.
 */
package com.quanovia.quanovia.player

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.quanovia.quanovia.App
import com.quanovia.quanovia.data.DataManager
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.requests.FeedbackRequest
import com.quanovia.quanovia.data.model.api.requests.SurveyResponseBody
import com.quanovia.quanovia.data.network.SurveyRepository
import com.quanovia.quanovia.data.network.SyncRepository
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.domain.entities.ShortSessionReasonEntity
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.LogLongSession
import com.quanovia.quanovia.logging.LogShortSession
import com.quanovia.quanovia.logging.LogSyncResponseNull
import com.quanovia.quanovia.logging.LogSyncUnsupportedChannel
import com.quanovia.quanovia.managers.AudioSessionEvent
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.managers.AudioSessionObserver
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.streaming.roundToNearest500
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FeedbackUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.NullSafeUtils
import com.quanovia.quanovia.utils.location.LocationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

class PlayerActivityViewModel(
) : ViewModel() {

    companion object {
        /**
         * Compared in isSessionEnoughForRating, after conversion to milliseconds, against the time
         * since sessionStartTimeMillis; the session must strictly exceed 180,000 ms.
         */
        private const val LONG_SESSION_FOR_RATING_THRESHOLD_SECONDS = 180L // 3mins
        /**
         * Used twice: a stop under 120,000 ms counts as a short session, and the same value in
         * milliseconds is the length of the feedback exit timeout.
         */
        private const val SHORT_SESSION_THRESHOLD_SECONDS = 120L // 2mins
        const val TIMELINE_MILLIS = 60_000 //1min
        /**
         * Together with the future edge this bounds the sync offset to the range -62,000..-2,000
         * ms, which is 60,000 ms wide, the same as TIMELINE_MILLIS.
         */
        const val TIMELINE_PAST_EDGE_MILLIS = -62_000 // -1min -2sec
        const val TIMELINE_FUTURE_EDGE_MILLIS = -2_000 // -2sec
        /**
         * Step used by the minor tuner buttons; MAJOR_SYNC_STEP_MILLIS is the step for the major
         * buttons.
         */
        private const val MINOR_SYNC_STEP_MILLIS = 500
        private const val MAJOR_SYNC_STEP_MILLIS = 5_000
    }

    /*****************************************************************************************
     *
     * ViewModel Events
     *
     *****************************************************************************************/

    sealed class PlayerViewModelEvent {
        /**
         * One-shot UI requests that the activity collects from events; the view model emits them
         * but never handles them itself.
         */
        object ScanScreen : PlayerViewModelEvent()
        object ScanScreenQuicktune : PlayerViewModelEvent()
        /**
         * Carries the action to run when the dialog's close button is pressed, so the dialog can
         * call back into whoever raised it.
         */
        data class ShowOfflineErrorDialog(val onCloseButtonClick: () -> Unit) : PlayerViewModelEvent()
        object QuickTune : PlayerViewModelEvent()
        object ShortHapticFeedback : PlayerViewModelEvent()
        object LongHapticFeedback : PlayerViewModelEvent()
        object LocationRequirement : PlayerViewModelEvent()
        object Share : PlayerViewModelEvent()
    }

    /**
     * Created with no replay and no buffer, so an event emitted while no collector is active is
     * lost; every emit here runs inside viewModelScope.launch so the callers never suspend.
     */
    internal val _events = MutableSharedFlow<PlayerViewModelEvent>()
    val events: SharedFlow<PlayerViewModelEvent> = _events.asSharedFlow()

    /*****************************************************************************************
     *
     * Internal State Flags
     *
     *****************************************************************************************/

    private val _isOnline = MutableStateFlow(true)
    /**
     * Starts as true and is changed only through setOnline; a false value forces isMuted to true.
     */
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()
    fun setOnline(state: Boolean) {
        _isOnline.value = state
        Log.v("syncly-connectivity           ", "Found user online state: $state")
    }

    private val _isLocated = MutableStateFlow(true)
    /**
     * Starts as true; setLocated(false) mutes the audio through isMuted, just as losing
     * connectivity does.
     */
    val isLocated: StateFlow<Boolean> = _isLocated.asStateFlow()
    fun setLocated(state: Boolean) {
        _isLocated.value = state
        Log.v("syncly-location               ", "Found user location state: $state")
    }

    private val _isUserMuted = MutableStateFlow(false)
    /**
     * Muted whenever the device is offline, the location is missing, or the user muted by hand.
     * For example online=true, located=false, userMuted=false gives true. Sharing starts eagerly
     * with false as the first value, and startObservingAndHandlingMuteState turns each change into
     * muteSync or unmuteSync.
     */
    val isMuted: StateFlow<Boolean> =
        combine(
            _isOnline,
            _isLocated,
            _isUserMuted,
            { online, located, userMuted -> !online || !located || userMuted }
        ).stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            false
        )
    /**
     * Only records the user's own choice; whether audio is actually muted also depends on
     * connectivity and location through isMuted.
     */
    fun setUserMuted(state: Boolean) {
        _isUserMuted.value = state
        Log.i("syncly-event                  ", "User muted state: $state")
    }

    /**
     * Reads the current values at call time; onUnmuteButtonClicked uses it to refuse unmuting
     * while either requirement is unmet.
     */
    fun areConnectivityAndLocationRequirementsMet(): Boolean = isOnline.value && isLocated.value


    /**
     * Seeded once from the stored preference; disableSyncInstructionsBalloonFromNowOn sets both
     * this flow and the preference to false.
     */
    private val _shouldShowInstructionsBalloon = MutableStateFlow(Prefs.showSyncInstructionsBalloon)
    val shouldShowInstructionsBalloon: StateFlow<Boolean> = _shouldShowInstructionsBalloon

    /**
     * Read once when the view model is built, so later configuration changes are not reflected
     * until a new instance is created.
     */
    private val _instructionsBalloonText = MutableStateFlow(FirebaseCfg.getString("asset_player_instructions_balloon_text"))
    val instructionsBalloonText: StateFlow<String> = _instructionsBalloonText

    /*****************************************************************************************
     *
     * Player Screen State
     *
     *****************************************************************************************/

    val channelName = MutableLiveData<String?>()


    /**
     * Rebuilt from the manager's playing parameters in init and from the sync result in
     * startWelrevikService; the setter is private, so the screen can only read it.
     */
    private val _playingChannel = MutableStateFlow<ChannelsResponse?>(null)
    val playingChannel: StateFlow<ChannelsResponse?> = _playingChannel
    private fun setPlayingChannel(channel: ChannelsResponse?) {
        _playingChannel.value = channel
    }

    private val _showName = MutableStateFlow("")
    val showName: StateFlow<String> = _showName
    fun setShowName(name: String) {
        _showName.value = name
    }

    /**
     * Single source of truth for which screen the activity shows; almost every user event ends by
     * writing a new value here.
     */
    private val _currentScreen = MutableStateFlow(StreamingActivityScreen.Player)
    val currentScreen: StateFlow<StreamingActivityScreen> = _currentScreen
    fun setCurrentScreen(screen: StreamingActivityScreen) {
        _currentScreen.value = screen
    }
    fun isCurrentScreen(screen: StreamingActivityScreen) = currentScreen.value == screen
    /**
     * True when the current screen is any entry of the list; an empty list always gives false.
     */
    fun isCurrentScreenAnyOf(list: List<StreamingActivityScreen>) =
        list.contains(currentScreen.value)

    /*****************************************************************************************
     *
     * Survey Screen State
     *
     *****************************************************************************************/

    internal var surveyId: Int = 0
    /**
     * Written from each valid question in onNewSurveyQuestionAvailable, sent back with skip and
     * answer requests, and reset to 0 by resetSurveyData.
     */
    internal var surveyQuestionId: Int = 0
    internal var surveyQuestionIndex: Int = 0

    internal val _surveyHeadlineText = MutableStateFlow("")
    val surveyHeadlineText: StateFlow<String> = _surveyHeadlineText

    internal val _surveyInputBoxHint = MutableStateFlow("")
    val surveyInputBoxHint: StateFlow<String> = _surveyInputBoxHint

    /**
     * Answer choices of the current question; onSurveyNextButtonClicked indexes into this list
     * with the selected index.
     */
    internal val _surveyItems = MutableStateFlow<List<String>>(emptyList())
    val surveyItems: StateFlow<List<String>> = _surveyItems

    private val _surveyInputBoxText = MutableStateFlow("")
    val surveyInputBoxText: StateFlow<String> = _surveyInputBoxText

    /**
     * -1 means no choice is selected; onSurveyItemClicked toggles between -1 and the pressed
     * index.
     */
    private val _surveySelectedItemIndex = MutableStateFlow(-1)
    val surveySelectedItemIndex: StateFlow<Int> = _surveySelectedItemIndex

    /*****************************************************************************************
     *
     * Feedback Screen State Flags
     *
     *****************************************************************************************/

    private val _selectedShortSessionReason = MutableStateFlow(ShortSessionReasonEntity.None)
    val selectedShortSessionReason: StateFlow<ShortSessionReasonEntity> = _selectedShortSessionReason


    /**
     * Filter text for the channel list; it also supplies the intended channel sent with
     * WrongChannel feedback.
     */
    private val _searchedChannelName = MutableStateFlow("")
    val searchedChannelName: StateFlow<String> = _searchedChannelName
    private fun setSearchedChannelName(name: String) {
        _searchedChannelName.value = name
    }

    private val _issueDescriptionText = MutableStateFlow("")
    val issueDescriptionText: StateFlow<String> = _issueDescriptionText

    /*****************************************************************************************
     *
     * Sync Screen State Flags
     *
     *****************************************************************************************/

    internal val _syncAdjustmentMillis =
        MutableStateFlow((AudioSessionManager.getInstance().getPlayingParams().latency * 1000).toInt())
    val syncAdjustmentMillis: StateFlow<Int> = _syncAdjustmentMillis

    /**
     * True when one major step back stays at or above the past edge: at -57,000 ms, -57,000 -
     * 5,000 = -62,000 is allowed, while -58,000 gives -63,000, which is not.
     */
    private val _isMajorBackSyncAdjustmentAllowed =
        _syncAdjustmentMillis.map { it - MAJOR_SYNC_STEP_MILLIS >= TIMELINE_PAST_EDGE_MILLIS }
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                false
            )
    val isMajorBackSyncAdjustmentAllowed: StateFlow<Boolean> = _isMajorBackSyncAdjustmentAllowed

    private val _isMinorBackSyncAdjustmentAllowed =
        _syncAdjustmentMillis.map { it - MINOR_SYNC_STEP_MILLIS >= TIMELINE_PAST_EDGE_MILLIS }
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                false
            )
    val isMinorBackSyncAdjustmentAllowed: StateFlow<Boolean> = _isMinorBackSyncAdjustmentAllowed

    /**
     * True when a 500 ms step forward stays at or below -2,000 ms, that is, when the current
     * offset is -2,500 ms or lower.
     */
    private val _isMinorForwardSyncAdjustmentAllowed =
        _syncAdjustmentMillis.map { it + MINOR_SYNC_STEP_MILLIS <= TIMELINE_FUTURE_EDGE_MILLIS }
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                false
            )
    val isMinorForwardSyncAdjustmentAllowed: StateFlow<Boolean> =
        _isMinorForwardSyncAdjustmentAllowed

    /**
     * Needs an offset of -7,000 ms or lower, since -7,000 + 5,000 = -2,000 is the last value
     * allowed.
     */
    private val _isMajorForwardSyncAdjustmentAllowed =
        _syncAdjustmentMillis.map { it + MAJOR_SYNC_STEP_MILLIS <= TIMELINE_FUTURE_EDGE_MILLIS }
            .stateIn(
                viewModelScope,
                SharingStarted.Eagerly,
                false
            )
    val isMajorForwardSyncAdjustmentAllowed: StateFlow<Boolean> =
        _isMajorForwardSyncAdjustmentAllowed

    /*****************************************************************************************
     *
     * Supported Channel List Screen State Flags
     *
     *****************************************************************************************/

    private val _supportedChannels = MutableStateFlow(arrayListOf<ChannelsResponse>())
    val supportedChannels: StateFlow<ArrayList<ChannelsResponse>> = _supportedChannels

    /*****************************************************************************************
     *
     * Audio Session
     *
     *****************************************************************************************/

    private var playingParams: PlayingParams? = null
    /**
     * Set by setChannelOrigin from outside and sent as the session origin with short-session
     * feedback; it stays null if never set.
     */
    private var channelOrigin: String? = null

    /**
     * Epoch milliseconds of the latest session start; duration checks and the session_time reports
     * all subtract it from the current time.
     */
    private var sessionStartTimeMillis = 0L

    /**
     * [sessionEventJob] will be used to invoke on time event analytical events, depending in the session duration
     */
    private var sessionEventJob: Job? = null

    /**
     * Process-wide singleton shared with the service side; this view model only registers an
     * observer on it and calls its mute, unmute and stop methods.
     */
    internal val audioSessionManager: AudioSessionManager = AudioSessionManager.getInstance()

    /*****************************************************************************************
     *
     * Internal Audio Session Observers
     *
     *****************************************************************************************/

    private val audioManagerObserver: AudioSessionObserver =
        object : AudioSessionObserver {
            // Only StartEvent has any effect: the old reporting job is cancelled, the start time
            // is reset and a new job begins, so all duration measures count from the latest start.
            // Stop, mute and unmute events are ignored here.
            override fun onAudioSessionEvent(event: AudioSessionEvent) {
                when (event) {
                    is AudioSessionEvent.StartEvent -> {
                        cancelSessionTimeEventJob()

                        setSessionStartTimeMillis()
                        launchSessionTimeEventJob()
                    }

                    is AudioSessionEvent.StopEvent -> {}
                    is AudioSessionEvent.MuteEvent -> {}
                    is AudioSessionEvent.UnMuteEvent -> {}
                }
            }
        }

    /**
     * Registers the audio observer, copies the current channel from the manager, requests the
     * first survey question, starts the session_time reporting and finally subscribes to the mute
     * state.
     */
    init {
        setSessionStartTimeMillis()

        audioSessionManager.registerAudioSessionObserver(audioManagerObserver)

        // postValue hands the value to the main thread later, so channelName.value may still be
        // unset right after this line.
        channelName.postValue(audioSessionManager.getPlayingParams().channel)
        // supportedChannels is still empty at this point, so the quick-tune flag built by
        // toChannel comes out false.
        setPlayingChannel(audioSessionManager.getPlayingParams().toChannel())

        viewModelScope.launch {
            withContext(Dispatchers.Default) {
            }
            // Surveys are requested only if the feature flag checked inside initializeSurveyFlow
            // is on.
            initializeSurveyFlow(audioSessionManager.getSessionId())
        }

        launchSessionTimeEventJob()

        // Collecting isMuted delivers its current value first, so with the default flags this
        // triggers one unmuteSync right away.
        startObservingAndHandlingMuteState()
    }

    fun setChannelOrigin(origin: String) {
        channelOrigin = origin
    }

    /*****************************************************************************************
     *
     * Feedback Screen User Events
     *
     *****************************************************************************************/

    fun onIssueDescriptionTextChanged(text: String) {
        _issueDescriptionText.value = text
    }

    /**
     * Sends the free text as an Other reason, clears the text box and thanks the user; the exit
     * timeout started by the short stop is not cancelled here.
     */
    fun onIssueDescriptionNextButtonClicked() {
        val feedbackMessage = FeedbackUtils.makeFeedbackString(
            "Short session > Something else:    " +
                    _issueDescriptionText.value
        )
        sendShortSessionFeedback(ShortSessionReasonEntity.Other, feedbackMessage)
        Log.i("syncly-feedback               ", feedbackMessage)
        _issueDescriptionText.value = ""
        setCurrentScreen(StreamingActivityScreen.FeedbackThanks)
    }

    fun onChannelQueryValueChanged(newValue: String) {
        setSearchedChannelName(newValue)
    }

    /**
     * Reports the chosen channel as WrongChannel feedback first and only then decides where to go:
     * an unsupported name opens FeedbackUnsupportedChannel, while a supported one stops the exit
     * timeout and starts a sync.
     */
    fun onChannelQueryItemSelected(queryChannelName: String) {
        setSearchedChannelName(queryChannelName)

        val feedbackString = FeedbackUtils.makeFeedbackString(
            "Short session > Wrong channel, intended:    " +
                    queryChannelName
        )
        sendShortSessionFeedback(ShortSessionReasonEntity.WrongChannel, feedbackString)

        Log.i("syncly-feedback               ", "Short session user feedback: $feedbackString")


        // isChannelSupported returns null only for a null name, which a String parameter cannot
        // be, so the result here is true or false.
        if (isChannelSupported(queryChannelName) == false) {
            setCurrentScreen(StreamingActivityScreen.FeedbackUnsupportedChannel)
        } else {
            cancelExitTimeout()
            syncChannelByName(searchedChannelName.value)
        }
    }

    /**
     * Stops the current sync before showing the syncing animation and sending the request, so a
     * new session replaces the old one. The name is matched case-insensitively against the
     * supported list; if no entry matches, it only records the event and sends no request.
     */
    private fun syncChannelByName(channelName: String?) {
        // Ensure the user location is available before attempting to sync
        if (!LocationProvider.isLocationAvailable()) {
            setCurrentScreen(StreamingActivityScreen.Exit)
            return
        }
        stopSync()
        setCurrentScreen(StreamingActivityScreen.SyncingAnimation)
        val channel =
            _supportedChannels.value.find { it.name.equals(channelName, ignoreCase = true) }
        if (channel == null) {
            Log.record(
                LogSyncUnsupportedChannel(
                    "channel=$channelName, supportedChannels=" +
                        "${_supportedChannels.value}"
                )
            )
            return
        }

        val body = makeSyncChannelBody(channel)

        DataManager.syncRepository.syncIntoChannel(body, syncResponseCallback)
    }

    fun onQuickTuneHeaderClicked() {
        viewModelScope.launch {
            _events.emit(PlayerViewModelEvent.QuickTune)
        }
    }

    /**
     * Unlike syncChannelByName, it returns quietly when no location is available and sends the
     * request without stopping the current sync first.
     */
    fun onQuickTuneBottomSheetChannelSelected(channel: ChannelsResponse) {
        if (!LocationProvider.isLocationAvailable()) return
        EventUtils.logEvent("quicktune_channel")
        setCurrentScreen(StreamingActivityScreen.SyncingAnimation)

        val body = makeSyncChannelBody(channel)

        DataManager.syncRepository.syncIntoChannel(body, syncResponseCallback)
    }

    /**
     * The channel id is always set; the location fields and placeId are filled only while
     * LocationProvider.isValid, with each nullable value passed through NullSafeUtils.safe.
     */
    private fun makeSyncChannelBody(channel: ChannelsResponse): SyncRepository.SyncChannelBody {
        return SyncRepository.SyncChannelBody().apply {
            channelId = channel.id

            if (LocationProvider.isValid) {
                val location = LocationProvider.location
                longitude = NullSafeUtils.safe(location?.longitude)
                latitude = NullSafeUtils.safe(location?.latitude)
                // accuracy is a Float on the location and is widened to Double before the
                // null-safety call.
                accuracy = NullSafeUtils.safe(location?.accuracy?.toDouble())
                altitude = NullSafeUtils.safe(location?.altitude)
                placeId = channel.placeId
                altitudeAccuracy = NullSafeUtils.safe(location?.verticalAccuracyMeters)
            }
        }
    }

    /**
     * Builds the six fixed reasons shown on the feedback screen, in this order, each with its text
     * from configuration; Other is built separately by createShortSessionReasonSomethingElse.
     */
    fun createShortSessionReasons(): List<ShortSessionReason> {
        return listOf(
            ShortSessionReason(
                FirebaseCfg.getString("asset_short_session_feedback_reason_no_audio_text"),
                ShortSessionReasonEntity.NoAudio
            ),
            ShortSessionReason(
                FirebaseCfg.getString("asset_short_session_feedback_reason_wrong_channel_text"),
                ShortSessionReasonEntity.WrongChannel
            ),
            ShortSessionReason(
                FirebaseCfg.getString("asset_short_session_feedback_reason_audio_out_of_sync_text"),
                ShortSessionReasonEntity.AudioOutOfSync
            ),
            ShortSessionReason(
                FirebaseCfg.getString("asset_short_session_feedback_reason_choppy_audio_text"),
                ShortSessionReasonEntity.ChoppyAudio
            ),
            ShortSessionReason(
                FirebaseCfg.getString("asset_short_session_feedback_reason_low_volume_text"),
                ShortSessionReasonEntity.LowVolume
            ),
            ShortSessionReason(
                FirebaseCfg.getString("asset_short_session_feedback_reason_wrong_language_text"),
                ShortSessionReasonEntity.WrongLanguage
            )
        )
    }

    fun createShortSessionReasonSomethingElse(): ShortSessionReason {
        return ShortSessionReason(
            FirebaseCfg.getString("asset_short_session_feedback_reason_other_text"),
            ShortSessionReasonEntity.Other
        )
    }

    /**
     * Cancels the pending exit and unmutes before going back to the player, so the session
     * continues.
     */
    fun onBackToListenClicked() {
        cancelExitTimeout()
        unmuteSync()
        setCurrentScreen(StreamingActivityScreen.Player)
    }

    /*****************************************************************************************
     *
     * Supported Channel List Screen User Events and State
     *
     *****************************************************************************************/

    fun setSupportedChannels(channels: ArrayList<ChannelsResponse>) {
        _supportedChannels.value = channels
    }

    /**
     * Returns null for a null name and otherwise a case-insensitive name match;
     * sendShortSessionFeedback depends on the null to leave the supported flag unset when no
     * intended channel exists.
     */
    private fun isChannelSupported(name: String?): Boolean? {
        if (name == null) {
            return null
        }
        return _supportedChannels.value.any { it.name.equals(name, true) }
    }

    /**
     * Needs both a case-insensitive name match and the entry's quick-tune flag; with an empty list
     * it returns false.
     */
    private fun isChannelOnQuickTune(name: String): Boolean {
        return _supportedChannels.value.any { it.isQuickTune && it.name.equals(name, true) }
    }

    /**
     * Names are sorted in natural String order, which is case-sensitive, then filtered by a
     * case-insensitive substring match. An empty query keeps every name, since any string contains
     * the empty string; "ne" would keep both "News" and "ONE".
     */
    fun filteredChannelList(): List<String> {
        return _supportedChannels.value.map { it.name }.asSequence().sorted()
            .filter { s -> s.contains(_searchedChannelName.value, true) }.toList()
    }

    /*****************************************************************************************
     *
     * Scan Screen User Events
     *
     *****************************************************************************************/

    fun onScanAgainClicked() {
        viewModelScope.launch {
            _events.emit(PlayerViewModelEvent.ScanScreen)
        }
    }

    /**
     * Behaves exactly like scan again, asking the activity to open the scan screen.
     */
    fun onCloseClicked() {
        onScanAgainClicked()
    }

    fun onCheckSupportedChannelsClicked() {
        setCurrentScreen(StreamingActivityScreen.SupportedChannels)
    }

    fun onCheckQuicktuneClicked() {
        viewModelScope.launch {
            _events.emit(PlayerViewModelEvent.ScanScreenQuicktune)
        }
    }

    /*****************************************************************************************
     *
     * Survey Screen User Events
     *
     *****************************************************************************************/
    private fun isValidSurveyQuestion(surveyQuestion: SurveyResponseBody?): Boolean {
        if (surveyQuestion == null) return false
        if (
            surveyQuestion.surveyId == null ||
            surveyQuestion.questionId == null ||
            surveyQuestion.questionIndex == null
        ) {
            return false
        }

        if (
            surveyQuestion.type == null ||
            !listOf("multiple", "free-text").contains(surveyQuestion.type)
        ) {
            return false
        }

        if (surveyQuestion.title == null) return false
        if (
            surveyQuestion.type == "multiple" &&
            surveyQuestion.choices?.isEmpty() ?: false
        ) {
            return false
        }

        return true
    }

    /**
     * Full reset after a survey ends; clearSurveySelectionsAndInputStates alone keeps the
     * headline, items and ids of the current question.
     */
    private fun resetSurveyData() {
        _surveyItems.value = emptyList()
        _surveyHeadlineText.value = ""
        surveyId = 0
        surveyQuestionId = 0
        surveyQuestionIndex = 0
        clearSurveySelectionsAndInputStates()
    }

    private fun clearSurveySelectionsAndInputStates() {
        _surveySelectedItemIndex.value = -1
        _surveyInputBoxHint.value = ""
        _surveyInputBoxText.value = ""
    }

    /**
     * Logs the end, clears the survey state, then waits 3 seconds before returning to the player
     * screen; the delay runs in viewModelScope and is dropped if the view model is cleared.
     */
    private fun finishSurvey() {
        viewModelScope.launch {
            EventUtils.logEvent("survey_end")
            resetSurveyData()
            delay(3 * 1000L)
            setCurrentScreen(StreamingActivityScreen.Player)
        }
    }

    /**
     * Any question that fails validation, including null, ends the survey. Otherwise the previous
     * answer state is cleared and the ids, title, hint and choices are copied in, with null fields
     * falling back to 0, empty text or an empty list.
     */
    private fun onNewSurveyQuestionAvailable(surveyQuestion: SurveyResponseBody?) {
        viewModelScope.launch {
            if (!isValidSurveyQuestion(surveyQuestion)) {
                finishSurvey()
                return@launch
            }
            EventUtils.logEvent("survey_display_question")
            clearSurveySelectionsAndInputStates()

            surveyId = surveyQuestion?.surveyId ?: 0
            surveyQuestionId = surveyQuestion?.questionId ?: 0
            surveyQuestionIndex = surveyQuestion?.questionIndex ?: 0

            _surveyHeadlineText.value = surveyQuestion?.title ?: ""
            _surveyInputBoxHint.value = surveyQuestion?.hint ?: ""
            // requireNoNulls throws IllegalArgumentException if the choices contain a null
            // element.
            _surveyItems.value = surveyQuestion?.choices?.toList()?.requireNoNulls() ?: emptyList()
        }
    }

    /**
     * The repository decides what comes next: onContinue shows the next question and onFinish ends
     * the survey.
     */
    fun onSurveySkipButtonClicked() {
        EventUtils.logEvent("survey_skip_question")
        SurveyRepository.skipQuestion(
            audioSessionManager.getSessionId().toLong(),
            surveyId,
            surveyQuestionId, surveyQuestionIndex,
            onContinue = { onNewSurveyQuestionAvailable(it) },
            onFinish = { finishSurvey() })
    }

    /**
     * A selected choice takes priority over typed text. The choice is sent both as its text and as
     * a 1-based number, so index 0 is answer 1 and, with survey 7 and question 3, the logged event
     * is survey_7_question_3_answer_1. With neither a choice nor text, the survey simply ends.
     */
    fun onSurveyNextButtonClicked() {
        if (surveySelectedItemIndex.value > -1) {
            EventUtils.logEvent("survey_answer_question")
            EventUtils.logEvent("survey_${surveyId}_question_${surveyQuestionId}_answer_${surveySelectedItemIndex.value + 1}")
            SurveyRepository.postFeedback(
                audioSessionManager.getSessionId().toLong(),
                surveyId,
                surveyQuestionId,
                surveyQuestionIndex,
                surveyItems.value[surveySelectedItemIndex.value],
                surveySelectedItemIndex.value + 1,
                onContinue = { onNewSurveyQuestionAvailable(it) },
                onFinish = { finishSurvey() })
        } else if (surveyInputBoxText.value.isNotEmpty()) {
            EventUtils.logEvent("survey_answer_question")
            SurveyRepository.postFeedback(
                audioSessionManager.getSessionId().toLong(),
                surveyId,
                surveyQuestionId,
                surveyQuestionIndex,
                null,
                null,
                _surveyInputBoxText.value,
                onContinue = { onNewSurveyQuestionAvailable(it) },
                onFinish = { finishSurvey() })
        } else {
            finishSurvey()
        }
    }

    fun onSurveyInputBoxTextChanged(value: String) {
        _surveyInputBoxText.value = value
    }

    /**
     * Pressing the selected item again clears the selection; pressing another item moves the
     * selection to it.
     */
    fun onSurveyItemClicked(index: Int) {
        _surveySelectedItemIndex.value =
            if (_surveySelectedItemIndex.value == index) {
                -1 // Deselect pressed item if selected
            } else {
                index // Select pressed item if not already selected
            }
    }

    /*****************************************************************************************
     *
     * Player Screen User Events
     *
     *****************************************************************************************/

    fun onAudioSessionStopped() {
        // Analyze if it's a long or a short session and do the appropriate action
        if (isShortSession()) {
            Log.i(
                "syncly-session-short          ",
                "Clicked stop, causing a tentative short session"
            )
            startExitTimeout()
            muteSync()
            setCurrentScreen(StreamingActivityScreen.FeedbackStart)


            viewModelScope.launch {
                handleShortSessionAfterDelay()
            }
        } else {
            setCurrentScreen(StreamingActivityScreen.Exit)
        }
    }

    /**
     * Returns whether the audio session lasted less than the short session threshold.
     */
    private fun isShortSession(): Boolean {
        // Elapsed time since the latest session start; for example, 90,000 ms is below 120,000 and
        // counts as short.
        val millis = System.currentTimeMillis() - sessionStartTimeMillis
        val isShortSession = millis < SHORT_SESSION_THRESHOLD_SECONDS * 1000
        Log.i("syncly-session-minutes        ", "Audio session duration: ${millis / 1000} secs")
        Log.record(LogShortSession("duration=${millis}s"))
        return isShortSession
    }

    /**
     * Strictly longer than 180,000 ms; exactly 3 minutes does not qualify. It also records the
     * duration in minutes as a side effect.
     */
    fun isSessionEnoughForRating(): Boolean {
        val millis = System.currentTimeMillis() - sessionStartTimeMillis
        Log.i("syncly-session-minutes        ", "Audio session duration: ${millis / 1000} secs")
        Log.record(LogLongSession("duration=${millis/1000f/60}min"))
        return millis > LONG_SESSION_FOR_RATING_THRESHOLD_SECONDS * 1000
    }

    fun onPlayerStopButtonClicked() {
        // Writes the preference too, so the instructions balloon stays hidden in later sessions as
        // well.
        disableSyncInstructionsBalloonFromNowOn()
        EventUtils.logEvent("click_stop_audio")
        onAudioSessionStopped()
    }

    fun onSyncSliderValueChange(value: Float) {
    }

    fun onSyncSliderValueChangeFinished(value: Float) {
        Log.i("syncly-session-audio          ", "Sync slider new value = $value")
        triggerLongHapticFeedback()
        // Passes the difference between the slider's rounded target and the current offset, so
        // adjustSync lands on that target: a target of -10,000 with a current -12,000 gives a step
        // of +2,000.
        adjustSync(value.roundToNearest500().toInt() - syncAdjustmentMillis.value)
    }

    /**
     * The step is still checked against the bounds in adjustSync; the allowed flags only reflect
     * the same checks for the UI.
     */
    fun onTunerMajorBackSyncButtonClicked() {
        triggerLongHapticFeedback()
        adjustSync(-MAJOR_SYNC_STEP_MILLIS)
    }

    fun onTunerMinorBackSyncButtonClicked() {
        triggerShortHapticFeedback()
        adjustSync(-MINOR_SYNC_STEP_MILLIS)
    }

    fun onTunerMinorForwardSyncButtonClicked() {
        triggerShortHapticFeedback()
        adjustSync(MINOR_SYNC_STEP_MILLIS)
    }

    fun onTunerMajorForwardSyncButtonClicked() {
        triggerLongHapticFeedback()
        adjustSync(MAJOR_SYNC_STEP_MILLIS)
    }

    fun onShareButtonClicked() {
        viewModelScope.launch {
            _events.emit(PlayerViewModelEvent.Share)
        }
    }

    /**
     * Setting the user flag already makes isMuted true, which triggers muteSync through the
     * collector; muteSync is also called here directly.
     */
    fun onMuteButtonClicked() {
        // App user's conscious decision to mute
        Log.i("syncly-event                  ", "Player mute button clicked")
        EventUtils.logEvent("mute")
        setUserMuted(true)
        muteSync()
    }

    /**
     * While offline or without location, the unmute request is ignored and the user flag stays
     * true.
     */
    fun onUnmuteButtonClicked() {
        // App user's conscious decision to unmute
        if (!areConnectivityAndLocationRequirementsMet()) {
            return
        }
        Log.i("syncly-event                  ", "Player unmute button clicked")
        EventUtils.logEvent("unmute")
        setUserMuted(false)
        unmuteSync()
    }

    /*****************************************************************************************
     *
     * Player Screen State
     *
     *****************************************************************************************/

    fun fetchChannelsAsync() {
        if (!LocationProvider.isValid) {
            setSupportedChannels(arrayListOf())
        }

        if (supportedChannels.value.isNotEmpty()) return
        // The request runs on the IO dispatcher; a null result or a failure leaves the current
        // list as it was.
        viewModelScope.launch(context = Dispatchers.IO) {
            DataManager.channelsRepository
                .getChannels(
                    LocationProvider.location,
                    object : Callback<ArrayList<ChannelsResponse>>() {
                        override fun success(
                            result: ArrayList<ChannelsResponse>?,
                            response: Response<ArrayList<ChannelsResponse>>?
                        ) {
                            if (result != null) {
                                setSupportedChannels(result)
                            }
                        }

                        override fun failure(callError: CallError) {
                        }
                    }
                )
        }
    }

    /**
     * Stores the job so cancelExitTimeout can stop it. After 2 minutes it stops the sync and takes
     * the skip path, which ends on the Exit screen.
     */
    private fun startExitTimeout() {
        exitTimeoutJob = viewModelScope.launch {
            Log.d(
                "syncly-session-short          ",
                "Starting short session feedback exit timeout"
            )
            delay(SHORT_SESSION_THRESHOLD_SECONDS * 1000) // 2 mins

            Log.d("syncly-session-short          ", "End of short session timeout")
            stopSync()
            onShortFeedbackReasonSkipButtonClicked()
        }
    }

    /**
     * Only an active job is cancelled and cleared; a finished job stays referenced, which is
     * harmless since cancelling it again would do nothing.
     */
    private fun cancelExitTimeout() {
        exitTimeoutJob?.let {
            if (it.isActive) {
                Log.i(
                    "syncly-session-short          ",
                    "Cancelling short session feedback exit timeout"
                )
                it.cancel()
                exitTimeoutJob = null
            }
        }
    }

    /*****************************************************************************************
     *
     * Feedback Screen User Events
     *
     *****************************************************************************************/

    fun onShortFeedbackReasonClicked(reason: ShortSessionReasonEntity) {
        if (selectedShortSessionReason.value == reason) {
            _selectedShortSessionReason.value = ShortSessionReasonEntity.None
            return
        } else {
            _selectedShortSessionReason.value = reason
        }

        // clear channel query data
        setSearchedChannelName("")
    }

    /**
     * Logs short_session only if the session still measures under 2 minutes when the button is
     * pressed, then goes to Exit.
     */
    fun onShortFeedbackReasonSkipButtonClicked() {
        if (isShortSession()) {
            EventUtils.logEvent("short_session")
        }

        _selectedShortSessionReason.value = ShortSessionReasonEntity.None
        onShortSessionReasonSkipped()
    }

    /**
     * Dispatches on the selected reason. NoAudio, ChoppyAudio, LowVolume and WrongLanguage send
     * feedback and thank the user; AudioOutOfSync sends feedback and offers to keep listening or
     * try again. WrongChannel and Other only open follow-up screens, where the feedback is sent
     * later, and None does nothing.
     */
    fun onShortFeedbackReasonNextButtonClicked() {
        if (isShortSession()) {
            EventUtils.logEvent("short_session")
        }

        when (selectedShortSessionReason.value) {
            ShortSessionReasonEntity.NoAudio -> {
                onShortSessionReasonNoAudioSelected()
            }

            ShortSessionReasonEntity.WrongChannel -> {
                onShortSessionReasonWrongChannelSelected()
            }

            ShortSessionReasonEntity.AudioOutOfSync -> {
                onShortSessionReasonAudioOutOfSyncSelected()
            }

            ShortSessionReasonEntity.ChoppyAudio -> {
                onShortSessionReasonChoppyAudioSelected()
            }

            ShortSessionReasonEntity.LowVolume -> {
                onShortSessionReasonLowVolumeSelected()
            }

            ShortSessionReasonEntity.WrongLanguage -> {
                onShortSessionReasonWrongLanguageSelected()
            }

            ShortSessionReasonEntity.Other -> {
                onShortSessionReasonSomethingElseSelected()
            }

            ShortSessionReasonEntity.None -> Unit
        }

        _selectedShortSessionReason.value = ShortSessionReasonEntity.None
    }

    /**
     * Same return path as onBackToListenClicked, with an extra analytics event.
     */
    fun onShortFeedbackReasonGoBackButtonClicked() {
        cancelExitTimeout()
        EventUtils.logEvent("short_session_feedback_click_back")
        unmuteSync()
        setCurrentScreen(StreamingActivityScreen.Player)
    }

    // region Handle reason selection

    private fun onShortSessionReasonSkipped() {
        setCurrentScreen(StreamingActivityScreen.Exit)
    }

    private fun onShortSessionReasonNoAudioSelected() {
        EventUtils.logEvent("short_session_feedback_click_no_audio")
        sendShortSessionFeedback(ShortSessionReasonEntity.NoAudio)
        setCurrentScreen(StreamingActivityScreen.FeedbackThanks)
    }

    private fun onShortSessionReasonWrongChannelSelected() {
        EventUtils.logEvent("short_session_feedback_click_wrong_channel")
        setCurrentScreen(StreamingActivityScreen.FeedbackWrongChannel)
    }

    private fun onShortSessionReasonAudioOutOfSyncSelected() {
        EventUtils.logEvent("short_session_feedback_click_audio_out_of_sync")
        sendShortSessionFeedback(ShortSessionReasonEntity.AudioOutOfSync)
        setCurrentScreen(StreamingActivityScreen.FeedbackKeepListeningOrTryAgain)
    }

    private fun onShortSessionReasonChoppyAudioSelected() {
        EventUtils.logEvent("short_session_feedback_click_choppy_audio")
        sendShortSessionFeedback(ShortSessionReasonEntity.ChoppyAudio)
        setCurrentScreen(StreamingActivityScreen.FeedbackThanks)
    }

    private fun onShortSessionReasonLowVolumeSelected() {
        EventUtils.logEvent("short_session_feedback_click_low_volume")
        sendShortSessionFeedback(ShortSessionReasonEntity.LowVolume)
        setCurrentScreen(StreamingActivityScreen.FeedbackThanks)
    }

    private fun onShortSessionReasonWrongLanguageSelected() {
        EventUtils.logEvent("short_session_feedback_click_wrong_language")
        sendShortSessionFeedback(ShortSessionReasonEntity.WrongLanguage)
        setCurrentScreen(StreamingActivityScreen.FeedbackThanks)
    }

    private fun onShortSessionReasonSomethingElseSelected() {
        EventUtils.logEvent("short_session_feedback_click_other")
        setCurrentScreen(StreamingActivityScreen.FeedbackSomethingElse)
    }

    // region Private logic

    private fun sendShortSessionFeedback(reason: ShortSessionReasonEntity, text: String = "") {
        val intendedChannel = when (reason) {
            ShortSessionReasonEntity.WrongChannel -> searchedChannelName.value
            else -> null
        }

        val shortFeedbackBundle = Bundle().apply {
            if (!intendedChannel.isNullOrEmpty()) {
                putBoolean(
                    "feedback_is_supported", isChannelSupported(intendedChannel) ?: false
                )
            }
        }
        // toShortSessionEvent maps the reason to its analytics event name.
        EventUtils.logEvent(reason.toShortSessionEvent(), shortFeedbackBundle)

        val body = FeedbackRequest.Builder()
            .setSessionId(audioSessionManager.getSessionId())
            .setShortSession(true)
            .setReason(listOf(reason.key))
            .setSessionChannel(channelName.value)
            .setSessionOrigin(channelOrigin)
            .setText(text)
            .setIntendedChannel(intendedChannel)
            .setIntendedChannelSupported(isChannelSupported(intendedChannel))
            .build()

        DataManager.feedbackRepository.sendAudioFeedback(
            body,
            ShortSessionFeedbackCallback()
        )
    }

    /*****************************************************************************************
     *
     * Audio Session
     *
     *****************************************************************************************/

    private fun PlayingParams?.toChannel(): ChannelsResponse {
        return if (this == null) {
            ChannelsResponse()
        } else {
            ChannelsResponse().apply {
                this.id = this@toChannel.channelId ?: ""
                this.name = this@toChannel.channel ?: ""
                this.isQuickTune = isChannelOnQuickTune(this.name)
            }
        }
    }

    /**
     * Refuses any result outside -62,000..-2,000 ms. At -2,000, a +500 step gives -1,500 and is
     * refused; at -3,000 it gives -2,500 and is handed, with the step, to applySyncAdjustment.
     */
    private fun adjustSync(increase: Int) {
        val futSyncAdjustMillis = syncAdjustmentMillis.value + increase

        if (futSyncAdjustMillis < TIMELINE_PAST_EDGE_MILLIS ||
            futSyncAdjustMillis > TIMELINE_FUTURE_EDGE_MILLIS
        ) {
            Log.i(
                "syncly-session-audio          ",
                "Sync adjustment out of bounds, refusing: $futSyncAdjustMillis"
            )
            return
        }

        viewModelScope.launch {
            applySyncAdjustment(this@PlayerActivityViewModel, increase, futSyncAdjustMillis)
        }
    }

    /**
     * The channel name is passed to the manager before each mute or unmute, with
     * NullSafeUtils.safe covering a null value.
     */
    internal fun muteSync() {
        audioSessionManager.setChannelName(NullSafeUtils.safe(channelName.value))
        audioSessionManager.muteSync()
    }

    internal fun unmuteSync() {
        audioSessionManager.setChannelName(NullSafeUtils.safe(channelName.value))
        audioSessionManager.unmuteSync()
    }

    private fun stopSync() {
        audioSessionManager.stopSync()
    }

    /**
     * Cancels the job held in [sessionEventJob].
     */
    private fun cancelSessionTimeEventJob() {
        sessionEventJob?.cancel()
    }

    /**
     * This updates field [sessionEventJob], supplying it with a new job and starting it.
     *
     *  This [Job] will report to analytics the time an audio session lasts.
     */
    private fun launchSessionTimeEventJob() {
        // Reports at session minutes 2 and 5, then at 10, 30, 50 and so on up to 790, which is 42
        // reports in all, checking once a minute. Only the first pending entry is removed per
        // check, so after a long gap the missed reports go out one per minute. The loop ends once
        // the list is empty.
        sessionEventJob = viewModelScope.launch {
            // Session minutes at which a report is sent; checked once every minute.
            val interval = 60 * 1000 // 1min
            val timeForReporting = mutableListOf(
                2,
                5
            ) // first two reports will occur after 2 minutes and 5 minutes
            for (i in 10..800 step 20) {
                timeForReporting.add(
                    i
                ) // then report every 20 minutes
            }

            while (timeForReporting.isNotEmpty()) {
                val sessionDurationMinutes =
                    ((System.currentTimeMillis() - sessionStartTimeMillis) / 60000).toInt()
                if (sessionDurationMinutes >= timeForReporting.first()) {
                    // Requirements applied, sending information to analytics
                    EventUtils.logEvent(
                        "session_time",
                        Bundle().apply { putInt("duration", sessionDurationMinutes) }
                    )

                    // removing this requirement from the to-do list of the loop
                    timeForReporting.removeAt(0)
                }

                delay(interval.toLong())
            }

        }
    }

    private fun setSessionStartTimeMillis() {
        sessionStartTimeMillis = System.currentTimeMillis()
    }

    /**
     * Runs for the life of viewModelScope; because StateFlow skips equal values, mute or unmute is
     * applied only when the combined state changes.
     */
    private fun startObservingAndHandlingMuteState() {
        viewModelScope.launch {
            isMuted.collect { muted ->
                if (muted) {
                    muteSync()
                } else {
                    unmuteSync()
                }
            }
        }
    }

    private fun disableSyncInstructionsBalloonFromNowOn() {
        Prefs.showSyncInstructionsBalloon = false
        _shouldShowInstructionsBalloon.value = false
    }

    private fun triggerLongHapticFeedback() {
        viewModelScope.launch {
            _events.emit(PlayerViewModelEvent.LongHapticFeedback)
        }
    }

    private fun triggerShortHapticFeedback() {
        viewModelScope.launch {
            _events.emit(PlayerViewModelEvent.ShortHapticFeedback)
        }
    }

    /*****************************************************************************************
     *
     * Survey
     *
     *****************************************************************************************/

    /**
     * Initializes user surveys by requesting the first survey question, if surveys are enabled.
     *
     * @param sessionId for which to initiate the survey
     */
    internal fun initializeSurveyFlow(sessionId: String) {
        if (!FirebaseCfg.getBoolean("feature_surveys")) {
            return
        }

        SurveyRepository.getInitialQuestion(
            sessionId = sessionId,
            onSuccess = { surveyQuestion ->
                viewModelScope.launch {
                    // This first question is applied without going through isValidSurveyQuestion,
                    // and the survey screen is shown.
                    applySurveyResponse(this@PlayerActivityViewModel, surveyQuestion)
                }
            },
            onFailure = { finishSurvey() }
        )

    }

    /*****************************************************************************************
     *
     * Lifecycle
     *
     *****************************************************************************************/

    override fun onCleared() {
        disableSyncInstructionsBalloonFromNowOn()
        cancelSessionTimeEventJob()
        if (audioSessionManager.isPlaying()) {
            stopSync()
        }
        audioSessionManager.unregisterAudioSessionObserver(audioManagerObserver)
        setSearchedChannelName("")

        exitTimeoutJob?.cancel()
    }

    var isLocationProviderRunning = false

    /**
     * Holds the 2-minute exit timer of the short-session flow; null when no timer is pending or it
     * was cancelled.
     */
    private var exitTimeoutJob: Job? = null

    /**
     * Pairs the configured display text with the reason value it stands for.
     */
    data class ShortSessionReason(val text: String, val entity: ShortSessionReasonEntity)

    /**
     * Shared by both sync paths. On success the current sync is stopped before the new service is
     * started from the result; on failure the Exit screen is shown.
     */
    private val syncResponseCallback = object : Callback<SyncRepository.SyncResponse?>() {
        override fun success(
            result: SyncRepository.SyncResponse?,
            response: Response<SyncRepository.SyncResponse?>?
        ) {
            EventUtils.logEvent("sync_succeed")
            EventUtils.logEvent("sync_stop")
            stopSync()
            startWelrevikService(result)
        }

        override fun failure(callError: CallError) {
            EventUtils.logEvent("sync_failed")
            viewModelScope.launch { setCurrentScreen(StreamingActivityScreen.Exit) }
        }
    }

    /**
     * A null result is only recorded. Otherwise the parameters are built from the selected
     * channel, with its latency copied over, and stored, and the channel name and playing channel
     * are updated. Parameters that are not valid lead to the Exit screen before the service is
     * started.
     */
    private fun startWelrevikService(result: SyncRepository.SyncResponse?) {
        if (result == null) {
            Log.record(LogSyncResponseNull())
            return
        }
        Log.i("syncly-session", "Starting Syncly Service, channelId = ${result.selectedChannelId}")

        val syncChannel = result.selectedChannel

        val params = PlayingParams.Builder()
            .setSessionId(result.id)
            .setChannel(syncChannel)
            .build().apply {
                latency = syncChannel.latency
            }
        playingParams = params

        channelName.postValue(result.selectedChannel.name ?: "")
        setPlayingChannel(params?.toChannel())

        Prefs.getInstance().putInt("latency_after_sync", syncChannel.latency.toInt() * 1000)

        val intent = Intent(App.getInstance(), WelrevikService::class.java)

        intent.putExtra("PlayParams", params)

        if (!params.isValid) {
            setCurrentScreen(StreamingActivityScreen.Exit)
            return
        }

        // When the service is already running, the stop reason is set to QT before the new start
        // request, which marks the old session as replaced by a quick tune.
        if (WelrevikService.isRun()) {
            WelrevikService.syncStopReason = WelrevikService.SyncStopReason.QT
        }

        App.getInstance().startForegroundService(intent)

        // A negative latency keeps the current screen for that long before switching to
        // UnmutedPlayer; a zero or positive latency switches at once. In both cases the sync
        // offset is updated and the survey is requested again for the session.
        if (params.latency < 0.0) {
            viewModelScope.launch {
                StartWelrevikServiceRoutine(this@PlayerActivityViewModel, params).run()
            }
        } else {
            viewModelScope.launch {
                setCurrentScreen(StreamingActivityScreen.UnmutedPlayer)
                // The slider offset is taken from the new latency; 0.25 seconds becomes 250 ms.
                _syncAdjustmentMillis.value = (params.latency * 1000).toInt()
                withContext(Dispatchers.Default) {
                }
                initializeSurveyFlow(audioSessionManager.getSessionId())
            }
        }
    }
}
