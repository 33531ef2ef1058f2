/*
 * Runs the camera scanning screen: it hosts a CameraFragment, and when that fragment reports a
 * finished video it launches DetectingActivity for a result and puts a fresh camera fragment back
 * in place. A successful detection opens HomeActivity and may send the DeepTvHelper frames for the
 * current audio session, while a failed one can show a dialog offering tips, quick tune or the
 * channel list. On creation it can redirect to HomeActivity if audio is already playing, or launch
 * the tutorial; a tutorial that returns RESULT_OK leads to a location dialog and then a Dexter
 * permission request. Open methods let subclasses replace these checks, button texts and
 * navigation targets.
 */
package com.quanovia.quanovia.ui.scanning

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.quanovia.quanovia.R
import com.quanovia.quanovia.billing.PremiumActivity
import com.quanovia.quanovia.data.DataManager
import com.quanovia.quanovia.data.UserRepository
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.detection.DetectingActivity
import com.quanovia.quanovia.detection.DetectingActivityResult
import com.quanovia.quanovia.detection.UnSuccessDetectionDialog
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.mainscreen.DefaultHomeActivityEventsSender
import com.quanovia.quanovia.mainscreen.HomeActivity
import com.quanovia.quanovia.scaffold.NavigationDrawerFragment
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler
import com.quanovia.quanovia.scaffold.WelrevikActionBar
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.managers.PilgrimManager
import com.quanovia.quanovia.tips.TipsActivity
import com.quanovia.quanovia.tutorial.TutorialActivity
import com.quanovia.quanovia.ui.dialog.LocationPermissionRequestFragment
import com.quanovia.quanovia.ui.dialog.LocationPermissionRequestListener
import com.quanovia.quanovia.ui.fragment.camera.CameraFragment
import com.quanovia.quanovia.ui.fragment.camera.CameraFragmentActivityListener
import com.quanovia.quanovia.ui.quicktune.QuickTuneActivity
import com.quanovia.quanovia.utils.DeepTvHelper
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.location.LocationProvider
import com.quanovia.quanovia.vision.entities.FrameResult
import timber.log.Timber

open class ScanningActivity : BaseFragmentActivity(),
    NavigationDrawerFragment.NavigationDrawerCallbacks, CameraFragmentActivityListener {

    /**
     * onActivityResult routes on these two codes, so they must stay distinct; equal values would
     * send a tutorial result through the detection branch as well.
     */
    companion object {
        //Start activity for results codes
        const val REQUEST_CODE_DETECTING: Int = 137
        const val REQUEST_CODE_TUTORIAL: Int = 135
    }

    private val welrevikActionBar = WelrevikActionBar()
    /**
     * Open so a subclass can supply its own handler; onCreate hooks its replaceFragmentListener to
     * show the action bar back button.
     */
    open val navigationDrawerHandler: NavigationDrawerHandler = NavigationDrawerHandler(this)

    /**
     * These lazy lookups must not be read before setContentView in onCreate, or the cached result
     * would come from before the layout existed.
     */
    private val quickTuneButton by lazy { findViewById<LinearLayout>(R.id.quick_tune) }
    private val quickTuneTextView by lazy { findViewById<TextView>(R.id.quick_tune_text_view) }
    private val goProToSkipAdsButton by lazy { findViewById<TextView>(R.id.goProToSkipAdsButton) }

    private val scanningViewModel: ScanningViewModel by viewModels()

    /**
     * Cancel from the action bar goes through resetScreen, which hides the cancel button and swaps
     * in a new CameraFragment.
     */
    private val onCancelButtonClickListener = object : WelrevikActionBar.CancelButtonClickListener {
        override fun onCancelButtonClick() {
            resetScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scanning)

        welrevikActionBar.setupActionBar(
            this,
            onCancelButtonClickListener,
            R.id.navigation_drawer,
            findViewById(R.id.drawer_layout)
        )

        // The camera fragment is added before the redirect and tutorial checks, so the screen has
        // its camera even when one of them starts another activity.
        showCameraFragment()

        initGoProButton()
        initQuickTuneButton()

        /**
         * If music is already playing, redirect to [HomeActivity]
         */
        if (needToMoveIfPlaying()) {
            // needToMoveIfPlaying returns true here; a subclass can override it to stay on this
            // screen while audio plays.
            checkIfPlaying()
        }

        /**
         * Show the tutorial if it hasn't been shown yet
         */
        if (needToCheckTutorial()) {
            checkIfNeedToShowTutorial()
        }

        // When the drawer handler places a fragment, the back button appears, and tapping it runs
        // onBackPressed, which removes that fragment from R.id.container.
        navigationDrawerHandler.replaceFragmentListener = {
            welrevikActionBar.setBackButtonVisibility(true)
            welrevikActionBar.setBackButtonListener(object :
                WelrevikActionBar.BackButtonClickListener {
                override fun onBackButtonClick() {
                    onBackPressed()
                }
            })
        }

        // This call runs on every onCreate, including re-creation after a configuration change.
        PilgrimManager.instance.startPilgrimSdk()
    }

    open fun checkIfNeedToShowTutorial() {
        // The result comes back in onActivityResult, where only RESULT_OK moves on to the location
        // permission dialog.
        if (!Prefs.isTutorialWasShown) {
            startActivityForResult(
                Intent(this, TutorialActivity::class.java),
                REQUEST_CODE_TUTORIAL
            )
        }
    }

    open fun checkIfPlaying() {
        if (AudioSessionManager.getInstance().getPlayingParams().isPlaying) openHomeActivity()
    }

    override fun onStart() {
        super.onStart()
        // Channels are reloaded on every onStart, so returning from another screen requests them
        // again.
        scanningViewModel.loadChannels()
    }

    override fun onBackPressed() {
        // If a drawer fragment is shown in R.id.container, back removes it and hides the back
        // button; with the container empty, the default back handling runs instead.
        supportFragmentManager.findFragmentById(R.id.container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
            welrevikActionBar.setBackButtonVisibility(false)
        } ?: super.onBackPressed()
    }

    fun initQuickTuneButton() {
        // With the feature off, the button is hidden and gets no click listener.
        if (FeatureUtils.isQuickTuneEnabled()) {
            quickTuneTextView.text =
                FirebaseCfg.getString("asset_home_quick_tune_button_text")
            quickTuneButton.show()
            quickTuneButton.setOnClickListener { onQuickTuneClick() }
        } else {
            quickTuneButton.hide()
        }
    }

    private fun initGoProButton() {
        goProToSkipAdsButton.text = getGoProButtonText()

        // The observer is tied to this activity's lifecycle, so the button follows each change in
        // the subscription state while the screen is active.
        getGoProButtonVisibilityLiveData().observe(this) {
            if (it) {
                goProToSkipAdsButton.show()
            } else {
                goProToSkipAdsButton.hide()
            }
        }

        goProToSkipAdsButton.setOnClickListener { onGoProButtonClick() }
    }

    /**
     * The same event name is logged when the dialog is shown and again when the user picks scan
     * again or view channels.
     */
    private fun showUnsuccessfulDetectionMsg(failureReason: String) {
        UnSuccessDetectionDialog(
            this,
            failureReason,
            object : UnSuccessDetectionDialog.UnSuccessDetectionListener {
                override fun scanAgainAction() {
                    logEvent("first_scan_fail_click")
                }

                override fun viewAvailableChannelsAction() {
                    logEvent("first_scan_fail_click")
                    // Opens the channel list through the same drawer handler that menu taps use.
                    onNavigationDrawerItemSelected(R.id.et_channel)
                }

                override fun startTipsScreen() {
                    startActivity(Intent(this@ScanningActivity, TipsActivity::class.java))
                }

                override fun checkQuicktune() {
                    onQuickTuneClick()
                }

                override fun cancel() {
                }
            }
        ).show()
        logEvent("first_scan_fail_click")
    }

    open fun onGoProButtonClick() {
        PremiumActivity.start(this)
    }

    open fun getGoProButtonVisibilityLiveData(): LiveData<Boolean> {
        // Visible only when the remote flag is on and the user is not premium: flag true and
        // premium false gives true, while premium true gives false whatever the flag is.
        return UserRepository.userPremiumSubscriptionObservable.map {
            FirebaseCfg.getBoolean("param_show_pro_feature") && !it
        }
    }

    open fun onQuickTuneClick() {
        QuickTuneActivity.start(this)
    }

    /**
     * Hook for subclasses; returning false skips the playing-audio redirect in onCreate.
     */
    open fun needToMoveIfPlaying(): Boolean {
        return true
    }

    /**
     * Hook for subclasses; returning false skips the tutorial check in onCreate.
     */
    open fun needToCheckTutorial(): Boolean {
        return true
    }

    open fun getGoProButtonText(): String =
        FirebaseCfg.getString("asset_listen_subscribe_text")

    private fun showCameraFragment() {
        Timber.d("scanning_video: showCameraFragment()")
        // replace discards any previous camera fragment, so each call starts the camera from a new
        // instance.
        supportFragmentManager.beginTransaction()
            .replace(R.id.cameraFragmentContainer, CameraFragment())
            .commit()
    }

    override fun onNavigationDrawerItemSelected(viewId: Int) {
        navigationDrawerHandler.onNavigationDrawerItemSelected(viewId)
    }

    /**
     * The channels of this area, as the last channel request cached them.
     */
    override val supportedChannels: List<ChannelsResponse>
        get() = DataManager.channelsRepository.getCachedChannels() ?: emptyList()

    override fun onScanButtonClicked() {
        logEvent("scan_click")
    }

    override fun onUserChannelSet(name: String) {
        Timber.d("scanning_video: user named the channel %s", name)
    }

    override fun onVideoCreated(videoPath: String, frames: ArrayList<FrameResult>, initTs: Long, deepTv: Boolean) {
        Timber.d("scanning_video: onVideoCreated(), videoPath: $videoPath, initTs: $initTs")
        // This screen uploads the video alone, without the per-frame boxes.
        DetectingActivity.startForResult(
            this,
            videoPath,
            null,
            "video/mp4",
            initTs,
            deepTv,
            REQUEST_CODE_DETECTING
        )
        // The reset runs right after the launch, so the user comes back to a new camera with the
        // cancel button hidden.
        resetScreen()
    }

    private fun resetScreen() {
        Timber.d("scanning_video: resetScreen()")
        welrevikActionBar.setCancelButtonVisibility(false)
        showCameraFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK with a detecting_result extra is handled; a missing extra returns from
        // the whole method, and the tutorial check below cannot match this request code anyway.
        if (requestCode == REQUEST_CODE_DETECTING && resultCode == Activity.RESULT_OK) {
            val result =
                data?.getParcelableExtra<DetectingActivityResult>("detecting_result")
                    ?: return
            if (result.detectionSuccess) {
                // HomeActivity is started before the frames event is sent; the event does not wait
                // for the new screen.
                openHomeActivity()

                // Frames are sent only when the audio session is valid and DeepTvHelper has
                // frames; frames is read twice, so the non-null check guards the second read.
                if (AudioSessionManager.getInstance().getPlayingParams().isValid && DeepTvHelper.frames != null) {
                    val sender = DefaultHomeActivityEventsSender()
                    sender.sendSessionFramesEvent(
                        AudioSessionManager.getInstance().getSessionId(),
                        DeepTvHelper.frames!!
                    )
                }

            } else if (result.showNotDetectedDialog && result.failureReason != null) {
                // The !! depends on the null check of failureReason in the condition just above.
                showUnsuccessfulDetectionMsg(result.failureReason!!)
            }
        }

        // A tutorial closed with any other result does not show the location dialog.
        if (requestCode == REQUEST_CODE_TUTORIAL && resultCode == RESULT_OK) {
            showLocationPermissionRequestDialog()
        }
    }

    private fun requestPermission() {
        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Both fine and coarse location are requested together, and only when every one is granted
        // does the location provider start and the Pilgrim manager hear about it; a partial grant
        // does neither.
        Dexter.withContext(this)
            .withPermissions(permissions[0], permissions[1])
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        LocationProvider.run()
                        PilgrimManager.instance.onPermissionLocationGranted()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continuing the request brings up the system prompt again without any custom
                    // rationale screen.
                    token.continuePermissionRequest()
                }
            })
            .check()
    }

    private fun showLocationPermissionRequestDialog() {
        // The dialog comes first and asks for permissions only after its next button is tapped.
        LocationPermissionRequestFragment.newInstance().apply {
            listener = object : LocationPermissionRequestListener {
                override fun onNextButtonClick() {
                    requestPermission()
                }
            }
            show(supportFragmentManager, null)
        }
    }

    open fun openHomeActivity() {
        // Open so subclasses can pick another target; this activity is not finished, so it stays
        // on the back stack.
        startActivity(Intent(this, HomeActivity::class.java))
    }

    /**
     * Called by the camera fragment; resetScreen hides the button again.
     */
    override fun showActionBarCancelButton() {
        welrevikActionBar.setCancelButtonVisibility(true)
    }

    /**
     * Fixed name that this screen reports through the base activity's getScreenName.
     */
    override fun getScreenName(): String = "ScanningActivity"
}
