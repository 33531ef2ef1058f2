package com.quanovia.quanovia.ui.fragment.quicktune

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.network.ChannelsRepository
import com.quanovia.quanovia.data.network.SyncRepository
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.ui.fragment.expatquicktune.ExpatChannelsAdapter
import com.quanovia.quanovia.utils.AnimationUtils
import com.quanovia.quanovia.utils.DialogUtils
import com.quanovia.quanovia.utils.location.LocationProvider

/**
 * The quick tune screen: the supported channels near the user, one tap to listen. It asks for
 * the location first when there is none; the presenter does the requests.
 */
class QuickTuneFragment : Fragment(), QuickTuneView {

    private var activityListener: QuickTuneActivityListener? = null
    private lateinit var presenter: QuickTunePresenter
    private lateinit var mView: View

    private val titleTextView: TextView get() = mView.findViewById(R.id.titleTextView)
    private val progressBar: ProgressBar get() = mView.findViewById(R.id.progressBar)
    private val recyclerView: RecyclerView get() = mView.findViewById(R.id.rvChannels)
    private val syncContainer: RelativeLayout get() = mView.findViewById(R.id.sync_container)
    private val errorContainer: LinearLayout get() = mView.findViewById(R.id.error_container)
    private val locationContainer: LinearLayout get() = mView.findViewById(R.id.location_container)

    private val channelsAdapter = ExpatChannelsAdapter().apply {
        onChannelSelected = { channel -> presenter.onChannelClicked(channel, isPlayingChannel(channel.id)) }
        isPlayingChannel = { channelId ->
            val playingParams = AudioSessionManager.getInstance().getPlayingParams()
            playingParams.isPlaying && channelId == playingParams.channelId
        }
    }

    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            if (grants.values.any { it }) {
                LocationProvider.run()
                locationContainer.hide()
                progressBar.show()
                presenter.onLocatingGranted()
            }
        }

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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = inflater.inflate(R.layout.fragment_quick_tune, container, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = QuickTunePresenter(this, ChannelsRepository, SyncRepository.getInstance(), Handler(Looper.getMainLooper()))
        recyclerView.adapter = channelsAdapter
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        mView.findViewById<View>(R.id.ivClose).setOnClickListener { activityListener?.onCloseClick() }
        mView.findViewById<View>(R.id.location_button).setOnClickListener {
            locationPermissionLauncher.launch(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        }
        presenter.getNoChannelTextsRemoteConfig()
        presenter.getLocationTextsRemoteConfig()
        progressBar.show()
        presenter.getChannels()
    }

    override fun showRequestLocationScreen() {
        progressBar.hide()
        recyclerView.hide()
        locationContainer.show()
    }

    override fun showSyncingScreen() {
        AnimationUtils.fadeIn(syncContainer, 300)
    }

    override fun showHomeScreen(session: PlayingParams) {
        syncContainer.hide()
        activityListener?.onStartAudio()
    }

    override fun showSyncError() {
        syncContainer.hide()
        DialogUtils.serverErrorDialog(context)
    }

    override fun showGetChannelError() {
        progressBar.hide()
        DialogUtils.serverErrorDialog(context) { _, _ -> activityListener?.onCloseClick() }
    }

    override fun updateChannelsList(channelsResponses: List<ChannelsResponse>) {
        progressBar.hide()
        errorContainer.hide()
        channelsAdapter.dataList = channelsResponses
        recyclerView.show()
    }

    override fun showThereIsNoChannel() {
        progressBar.hide()
        recyclerView.hide()
        errorContainer.show()
    }

    override fun showLocationError() {
        showRequestLocationScreen()
    }

    override fun stopStreaming() {
        AudioSessionManager.getInstance().stopSyncWithReason(WelrevikService.SyncStopReason.QT)
        activityListener?.onStopAudio()
    }

    override fun updateTexts(quickTuneText: String, locatingText: String) {
        titleTextView.text = quickTuneText
        errorContainer.findViewById<TextView>(R.id.scan_once).text = locatingText
    }

    override fun updateLocationViewTexts(title: String, subtitle: String, buttonText: String) {
        locationContainer.findViewById<TextView>(R.id.location_title).text = title
        locationContainer.findViewById<TextView>(R.id.location_subtitle).text = subtitle
        locationContainer.findViewById<TextView>(R.id.location_button).text = buttonText
    }

    companion object {
        @JvmStatic
        fun newInstance(): QuickTuneFragment = QuickTuneFragment()
    }
}
