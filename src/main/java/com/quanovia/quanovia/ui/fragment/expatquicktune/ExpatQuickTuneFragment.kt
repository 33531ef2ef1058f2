/*
 * Shows the quick-tune channel picker: it loads channels through the view model, then shows a
 * progress bar, an empty state or an error dialog, and lists at most 15 channels until load more
 * is pressed. Tapping a channel either starts syncing it through the view model or, if it is
 * already playing, stops the audio. View-model events then show or hide a syncing overlay and tell
 * the host activity, when it implements QuickTuneActivityListener, that audio started. The playing
 * channel id from the view model is cached in a field that the adapter's callback reads, and each
 * change forces a full rebind. Two LiveData extensions at the end let function references act as
 * observers.
 */
package com.quanovia.quanovia.ui.fragment.expatquicktune

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.model.LegacyResult as Result
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.ui.fragment.quicktune.QuickTuneActivityListener
import com.quanovia.quanovia.utils.AnimationUtils
import com.quanovia.quanovia.utils.DeepTvHelper
import com.quanovia.quanovia.utils.DialogUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

class ExpatQuickTuneFragment : Fragment() {

    private val viewModel: ExpatQuickTuneViewModel by viewModels()

    /**
     * Set only when the host activity implements the listener, and null again after detach, so
     * every call goes through ?.
     */
    private var activityListener: QuickTuneActivityListener? = null

    /**
     * These lookups go through mView, so they can only be touched after onCreateView has set
     * it.
     */
    private val titleTextView: TextView get() = mView.findViewById(R.id.titleTextView)
    private val progressBar: ProgressBar get() = mView.findViewById(R.id.progressBar)
    private val recyclerView: RecyclerView get() = mView.findViewById(R.id.rvChannels)
    private val loadMoreButton: TextView get() = mView.findViewById(R.id.button_load_more)
    private val closeButton: View get() = mView.findViewById(R.id.ivClose)
    private val syncContainer: RelativeLayout get() = mView.findViewById(R.id.sync_container)
    private val errorContainer: LinearLayout get() = mView.findViewById(R.id.error_container)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is QuickTuneActivityListener) {
            activityListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        activityListener = null
    }

    /**
     * Gates channel taps: it is set when a tap is accepted, and cleared after one second or when a
     * channel or sync error is shown.
     */
    private val isChannelAlreadyClicked = AtomicBoolean(false)

    /**
     * Assigned in onCreateView; the view getters above throw if they are read before that.
     */
    lateinit var mView: View

    private var currentPlayingChannelId: String? = null

    /**
     * Reads currentPlayingChannelId on every call, so the adapter always compares against the
     * latest id the observer stored; a null id matches no channel.
     */
    private var isPlayingChannel: (channelId: String) -> Boolean =
        fun(channelId: String): Boolean {
            return channelId == currentPlayingChannelId
        }

    /**
     * isPlayingChannel must be declared above this initializer, because initializers run in order
     * and the adapter would otherwise capture null. The adapter is built once with the fragment
     * and reattached each time a view is created.
     */
    private val channelsAdapter = ExpatChannelsAdapter().apply {
        onChannelSelected = this@ExpatQuickTuneFragment::onChannelSelected
        isPlayingChannel = this@ExpatQuickTuneFragment.isPlayingChannel
    }

    private val maximumChannelsToShow =
        15 // We will show only maximumChannelsToShow channels and button load more, by default
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mView = inflater.inflate(R.layout.fragment_expat_quick_tune, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        syncContainer.findViewById<TextView>(R.id.sync_text).text =
            FirebaseCfg.getString("asset_quick_tune_syncing_text")

        // Loading shows the spinner; Success hides it and either shows the empty state or fills
        // the list; Error hides it and opens a dialog whose button closes via the activity.
        viewModel.channelsListLiveData.observe(
            viewLifecycleOwner
        ) { result: Result<List<ChannelsResponse>> ->
            when (result) {
                is Result.Loading -> progressBar.show()
                is Result.Success -> {
                    progressBar.hide()
                    if (result.data.isEmpty()) {
                        showThereIsNoChannel()
                    } else {
                        updateChannelsList(result.data)
                    }
                }
                is Result.Error -> {
                    progressBar.hide()
                    showGetChannelError()
                }
            }
        }
        // Any change of the playing id rebinds every row so the play and stop icons follow the
        // audio session.
        viewModel.currentPlayingChannelId.observe(viewLifecycleOwner, { id ->
            currentPlayingChannelId = id
            channelsAdapter.notifyDataSetChanged()
        })
        // The function references resolve to the extensions below: onStartAudioEvent takes the
        // payload, while the other three use the no-argument form.
        viewModel.onStartAudioEvent.observe(this, ::onStartAudioEvent)
        viewModel.showSyncingScreenEvent.observe(this, ::showSyncingScreen)
        viewModel.hideSyncingScreenEvent.observe(this, ::hideSyncingScreen)
        viewModel.showSyncErrorEvent.observe(this, ::showSyncError)

        // Runs on every view creation, so a recreated view loads the channels again.
        loadChannels()
    }

    private fun initViews() {
        titleTextView.text = FirebaseCfg.getString("asset_expat_select_channel_title_text")
        loadMoreButton.text = FirebaseCfg.getString("asset_expat_load_more_channels_title")
        syncContainer.findViewById<TextView>(R.id.sync_text).text =
            FirebaseCfg.getString("asset_quick_tune_syncing_text")
        errorContainer.findViewById<TextView>(R.id.scan_once).text =
            FirebaseCfg.getString("asset_quick_tune_no_channels_text")
        closeButton.setOnClickListener { activityListener?.onCloseClick() }
        // Tapping the empty-state container retries the load.
        errorContainer.setOnClickListener {
            loadChannels()
        }
        recyclerView.adapter = channelsAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
    }

    private fun loadChannels() {
        progressBar.show()
        viewModel.loadChannels()
    }

    private fun updateChannelsList(channelList: List<ChannelsResponse>) {
        // With 40 channels the adapter shows 15 rows and the load more button; tapping it removes
        // the limit and rebinds all 40. With 15 or fewer, no limit is set here.
        if (channelList.size > maximumChannelsToShow) {
            // There are more channels than allowed
            channelsAdapter.maxItemsToShow = maximumChannelsToShow
            loadMoreButton.show()
            loadMoreButton.setOnClickListener {
                channelsAdapter.maxItemsToShow = null
                loadMoreButton.hide()
            }
        }
        // Set after the limit, so the rebind this triggers already uses the cap.
        channelsAdapter.dataList = channelList
        errorContainer.hide()
        recyclerView.show()
    }

    private fun showThereIsNoChannel() {
        Timber.e(WelrevikNonFatalException("There is no channels"))
        recyclerView.hide()
        loadMoreButton.hide()
        errorContainer.show()
        Timber.d("showThereIsNoChannel() called")
    }

    private fun showGetChannelError() {
        // Clears the tap guard at once so the user can pick a channel again after a failure.
        isChannelAlreadyClicked.set(false)
        DialogUtils.serverErrorDialog(context) { _, _ -> activityListener?.onCloseClick() }
    }

    private fun showSyncingScreen() {
        // Shown while the view model reports that a sync is loading.
        AnimationUtils.fadeIn(syncContainer, 300)
    }

    private fun hideSyncingScreen() {
        syncContainer.hide()
    }

    private fun showSyncError() {
        isChannelAlreadyClicked.set(false)
        syncContainer.hide()
        DialogUtils.serverErrorDialog(context)
    }

    /**
     * Stops the session with the quick-tune reason, then tells the host activity that audio
     * stopped.
     */
    private fun stopStreaming() {
        AudioSessionManager.getInstance()
            .stopSyncWithReason(WelrevikService.SyncStopReason.QT)
        activityListener?.onStopAudio()
    }

    /**
     * The params are unused here; the row icons change through the playing-id observer, not this
     * handler.
     */
    private fun onStartAudioEvent(playingParams: PlayingParams) {
        activityListener?.onStartAudio()
        syncContainer.hide()
    }

    private fun onChannelSelected(channel: ChannelsResponse) {
        // The user can double click an item in the list, check if we already clicked on an item
        if (isChannelAlreadyClicked.compareAndSet(false, true)) {

            //check if the user already selected this channel
            DeepTvHelper.frames = null
            // Tapping the channel that is playing stops it; tapping any other channel starts a
            // sync for it.
            if (!isPlayingChannel(channel.id)) {
                viewModel.onChannelClicked(channel)
            } else {
                stopStreaming()
            }
            logEvent("quick_tune_selected") {
                putString("channel", channel.id)
            }

            // Give 1 second before allow click event again
            view?.postDelayed({ isChannelAlreadyClicked.set(false) }, 1000)
        } else {
            // Taps inside the one-second window are dropped and logged as non-fatal.
            Timber.e(WelrevikNonFatalException("Duplicated channel click skipped"))
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): ExpatQuickTuneFragment {
            return ExpatQuickTuneFragment()
        }
    }
}

/**
 * Wraps a Kotlin function in an Observer so members such as ::onStartAudioEvent can be passed
 * straight to observe.
 */
fun <T> LiveData<T>.observe(owner: LifecycleOwner, observer: (T) -> Unit) {
    observe(owner, { observer.invoke(it) })
}

/**
 * For events whose payload does not matter: the value is dropped and the no-argument function is
 * called.
 */
fun LiveData<Any>.observe(owner: LifecycleOwner, observer: () -> Unit) {
    observe(owner, { observer.invoke() })
}
