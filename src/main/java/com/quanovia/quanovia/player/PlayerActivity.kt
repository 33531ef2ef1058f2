/*
 * Hosts an audio streaming session and switches its screens (player, survey, short-session
 * feedback steps, supported channels) in one fragment container, driven by the screen and event
 * flows of PlayerActivityViewModel. Stop, mute and unmute commands from the streaming service
 * arrive as local broadcasts and are passed to the same view model. Two polling loops started in
 * onStart re-check location and internet access every 1500 ms and push the results into the view
 * model, which also opens or closes the ask-to-enable-location dialog. A quick-tune bottom sheet
 * holding a Compose view is expanded, collapsed or hidden as screens change. Every way out of the
 * session goes through finishSession, which stops sync before choosing where the user lands.
 */
package com.quanovia.quanovia.player

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import com.quanovia.quanovia.authentication.AuthenticationActivity
import com.quanovia.quanovia.data.network.ChannelsRepository
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.domain.entities.ChannelOriginEntity
import com.quanovia.quanovia.helpers.areAllPermissionsGranted
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.player.PlayerActivityViewModel.PlayerViewModelEvent
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.scaffold.NavigationDrawerFragment
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler
import com.quanovia.quanovia.scaffold.SupportChannelFragment
import com.quanovia.quanovia.scaffold.WelrevikActionBar
import com.quanovia.quanovia.scan.ScanActivity
import com.quanovia.quanovia.shortsession.ChannelQueryFragment
import com.quanovia.quanovia.shortsession.IssueDescriptionFragment
import com.quanovia.quanovia.shortsession.KeepListeningFragment
import com.quanovia.quanovia.shortsession.ShortSessionFeedbackFragment
import com.quanovia.quanovia.shortsession.ThanksForFeedbackFragment
import com.quanovia.quanovia.shortsession.UnsupportedChannelFragment
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.survey.SurveyFragment
import com.quanovia.quanovia.ui.fragment.base.BaseFragment
import com.quanovia.quanovia.ui.quicktune.QuickTuneBottomSheetComposable
import com.quanovia.quanovia.utils.AnimationUtils
import com.quanovia.quanovia.utils.ConnectivityUtil
import com.quanovia.quanovia.utils.DialogUtil
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.LocationServiceHelper
import com.quanovia.quanovia.utils.location.LocationProvider

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Activity hosting the playing session; it is also the navigation drawer's callback target and
 * passes drawer selections to drawerHandler.
 */
class PlayerActivity : BaseFragmentActivity(), NavigationDrawerFragment.NavigationDrawerCallbacks {

    var welrevikActionBar = WelrevikActionBar()
    private val drawerHandler = NavigationDrawerHandler(this)

    /**
     * Session parameters read once in onCreate from AudioSessionManager; only used there to detect
     * that no session is playing.
     */
    private var mPlayingParams: PlayingParams? = null

    /**
     * Screen fragments are created lazily and reused; each show method recreates its fragment if
     * the field was set to null.
     */
    private var surveyFragment : SurveyFragment? = SurveyFragment()
    private var playerFragment : PlayerFragment? = PlayerFragment()

    private var shortSessionFeedbackFragment: ShortSessionFeedbackFragment? = null
    private var thanksForFeedbackFragment: ThanksForFeedbackFragment? = null
    private var keepListeningFragment: KeepListeningFragment? = null
    private var issueDescriptionFragment: IssueDescriptionFragment? = null
    private var channelQueryFragment: ChannelQueryFragment? = null
    private var unsupportedChannelFragment: UnsupportedChannelFragment? = null

    /**
     * These checks compare the container's current fragment by class, not by instance, so any
     * PlayerFragment in the container counts as the player.
     */
    private val isShowingPlayer
        get() = isShowingFragment(playerFragment)

    private val isShowingSurvey
        get() = isShowingFragment(surveyFragment)

    /**
     * True on any of the feedback follow-up screens that follow the first feedback question; back
     * from these ends the session.
     */
    private val isShowingShortSessionDeadEndFollowups
        get() = isShowingFragment(thanksForFeedbackFragment)
                || isShowingFragment(keepListeningFragment)
                || isShowingFragment(issueDescriptionFragment)
                || isShowingFragment(channelQueryFragment)
                || isShowingFragment(unsupportedChannelFragment)

    private val isShowingShortSessionOptions
        get() = isShowingFragment(shortSessionFeedbackFragment)

    /**
     * Returns false when the field is null, e.g. after finishSession cleared playerFragment, even
     * if a fragment of that class is still in the container.
     */
    private fun isShowingFragment(fragment: Fragment?): Boolean {
        if (fragment == null)
            return false
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        return currentFragment?.javaClass == fragment.javaClass
    }

    /**
     * Back never calls super, so the back stack built by replaceFragment is never popped here;
     * back either ends the session, returns to the player or does nothing.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // With an empty container back does nothing at all; otherwise the action bar back button
        // is hidden first.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) {
            welrevikActionBar.setBackButtonVisibility(false)
            // On the player or survey screen back only hides the action bar back button and stays
            // put.
            if (!isShowingPlayer && !isShowingSurvey) {
                if (viewModel.isCurrentScreen(StreamingActivityScreen.FeedbackStart)) {
                    EventUtils.logEvent("short_session_feedback_click_back")
                }
                // Trace: on ThanksForFeedbackFragment the options check fails, the follow-up check
                // passes, so the session ends.
                if (isShowingShortSessionOptions) {
                    finishSession()
                } else if (isShowingShortSessionDeadEndFollowups) {
                    finishSession()
                } else if (AudioSessionManager.getInstance().isPlaying() && !AudioSessionManager.getInstance().isMuted()) {
                    showPlayerFragment()
                } else {
                    finishSession()
                }
            }
        }
    }

    /**
     * Overlay shown while quick-tune sync runs; it is cast to View without a null check when faded
     * in or out.
     */
    private var syncContainer: RelativeLayout? = null

    /**
     * Set when the location dialog is shown and cleared by the location loop once location is
     * back, so the 1500 ms loop opens the dialog only once per outage.
     */
    private var isShowingLocationDialog: Boolean = false

    private lateinit var viewModel: PlayerActivityViewModel

    companion object {
        /**
         * Request code passed to the location settings resolution and matched in onActivityResult.
         */
        const val REQUEST_HIGH_ACCURACY_LOCATION_HOME = 512
        /**
         * Both polling loops wait this long between checks, so a change in connectivity or
         * location is seen within about 1.5 seconds.
         */
        const val INTERNET_AUTO_DETECTION_LOOP_INTERVAL_MILLIS = 1500L
        const val LOCATION_AUTO_DETECTION_LOOP_INTERVAL_MILLIS = 1500L
    }

    /**
     * Receives the streaming service's notification actions through LocalBroadcastManager;
     * registered in onCreate and unregistered in onDestroy.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                "streaming.WelrevikService.stop" -> {
                    Log.i("welrevik-event                  ", "Notification stop button clicked")
                    viewModel.onPlayerStopButtonClicked()
                }

                "streaming.WelrevikService.mute" -> {
                    Log.i("welrevik-event                  ", "Notification mute button clicked")
                    viewModel.onMuteButtonClicked()
                }

                "streaming.WelrevikService.unmute" -> {
                    Log.i("welrevik-event                  ", "Notification unmute button clicked")
                    // Unmute from the notification is ignored unless the view model reports that
                    // connectivity and location requirements are met; stop and mute pass without a
                    // check.
                    if (viewModel.areConnectivityAndLocationRequirementsMet()) {
                        viewModel.onUnmuteButtonClicked()
                    }
                }
            }
        }
    }

    private var quickTuneBottomSheet: CoordinatorLayout? = null
    private var quickTuneBottomSheetBehavior: BottomSheetBehavior<ComposeView>? = null
    private var quickTuneBottomSheetContent: ComposeView? = null

    /**
     * Launcher handed to the location popup so it can start the system resolution screen; its
     * result is received but no action is taken.
     */
    private lateinit var resolutionForLocationResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private var locationDialog: Dialog? = null

    /**
     * Keeping track of whether the user rejected the 'High Accuracy' mode prompt.
     */
    private var highAccuracyRequestCanceled = false

    /**
     * Created once in onCreate and shown from onResume when power save mode is on; its button
     * opens the system battery saver settings.
     */
    private var batterySaverDialog: AlertDialog? = null

    /**
     * Sets up, in order: result launcher, view, action bar, dialogs, drawer listener, quick-tune
     * sheet, sync overlay, view model, flow collectors and broadcast receiver.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // registerForActivityResult must run before the activity is started, which is why it comes
        // first here.
        resolutionForLocationResultLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { activityResult ->
            val resultCode = activityResult.resultCode
            when (resultCode) {
                Activity.RESULT_OK -> {}
                Activity.RESULT_CANCELED -> {}
            }
        }
        // Channel data held by ChannelsRepository is cleared on every creation of this activity.
        ChannelsRepository.clear()
        mPlayingParams = AudioSessionManager.getInstance().getPlayingParams()
        // finish() only schedules the activity to close; the rest of onCreate still runs, so the
        // view and view model are still set up.
        if (mPlayingParams != null && !mPlayingParams!!.isPlaying) {
            Log.e("welrevik-runtime                ",
                WelrevikNonFatalException("Open home activity while no playing session.").toString())
            finish()
        }
        setContentView(R.layout.activity_streaming)
        welrevikActionBar.setupActionBar(this,
                object : WelrevikActionBar.CancelButtonClickListener {
                    override fun onCancelButtonClick() {}
                }, R.id.navigation_drawer, findViewById<DrawerLayout>(R.id.drawer_layout)!!
        )
        // The settings button launches the battery saver settings screen and dismisses the dialog.
        batterySaverDialog = DialogUtil.createBatterySaverDialog(this
        ) { dialog, _ ->
            startActivity(Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS))
            dialog.dismiss()
        }

        // Each time the drawer swaps in a fragment, a visible back button is installed on the
        // action bar.
        drawerHandler.replaceFragmentListener = {
            welrevikActionBar.setBackButtonVisibility(true)
            welrevikActionBar.setBackButtonListener(
                    object : WelrevikActionBar.BackButtonClickListener {
                        // Shows the player, runs the pending transaction so the container already
                        // holds it, then calls onBackPressed, which on the player only hides the
                        // back button again.
                        override fun onBackButtonClick() {
                            showPlayerFragment()
                            supportFragmentManager.executePendingTransactions()
                            onBackPressed()
                        }
                    }
            )
        }

        // The quick-tune sheet is set up before viewModel is assigned below; its Compose content
        // reads viewModel only when the content is composed.
        initQuickTuneBottomSheet()

        syncContainer = findViewById<RelativeLayout>(R.id.sync_container)
        syncContainer?.let {
            val syncText = findViewById<TextView>(R.id.sync_text)!!
            syncText.text = FirebaseCfg.getString("asset_quick_tune_syncing_text")
        }

        viewModel = ViewModelProvider(this).get(PlayerActivityViewModel::class.java)

        setupViewModelObservables()

        registerBroadcastReceiver()
    }

    /**
     * Both collectors run only while the activity is at least started and suspend when it stops,
     * so no fragment transaction or dialog is started from a stopped activity.
     */
    private fun setupViewModelObservables() {
        // One-off view model events mapped to UI actions such as share, haptics, dialogs and
        // navigation.
        lifecycleScope.launchWhenStarted {
            viewModel.events.collect { event ->
                when (event) {
                    PlayerViewModelEvent.Share -> showSharePopup()
                    PlayerViewModelEvent.QuickTune -> toggleQuickTuneState()
                    PlayerViewModelEvent.LocationRequirement -> showLocationDialog()
                    PlayerViewModelEvent.ScanScreen -> navigateToScan()
                    PlayerViewModelEvent.ScanScreenQuicktune -> navigateToScanOpenQuicktune()
                    PlayerViewModelEvent.LongHapticFeedback -> triggerLongHapticFeedback()
                    PlayerViewModelEvent.ShortHapticFeedback -> triggerShortHapticFeedback()
                    is PlayerViewModelEvent.ShowOfflineErrorDialog -> showChannelSyncNetworkErrorDialog(event.onCloseButtonClick)
                }
            }
        }

        // Maps each screen emitted by the view model to the method that shows it; UnmutedPlayer,
        // SyncingAnimation and Exit act on the session instead of only swapping fragments.
        lifecycleScope.launchWhenStarted {
            viewModel.currentScreen.collect { screen ->
                when(screen) {
                    StreamingActivityScreen.Player -> showPlayerFragment()
                    StreamingActivityScreen.Survey -> showSurveyFragment()
                    StreamingActivityScreen.UnmutedPlayer -> resumeAudioSession()
                    StreamingActivityScreen.SupportedChannels -> showSupportedChannelsFragment()
                    StreamingActivityScreen.FeedbackStart -> showShortSessionFeedbackFragment()
                    StreamingActivityScreen.FeedbackThanks -> showThanksForFeedbackFragment()
                    StreamingActivityScreen.FeedbackKeepListeningOrTryAgain -> showKeepListeningOrScanAgainFragment()
                    StreamingActivityScreen.FeedbackSomethingElse -> showIssueDescriptionFragment()
                    StreamingActivityScreen.FeedbackWrongChannel -> showWrongChannelFragment()
                    StreamingActivityScreen.FeedbackUnsupportedChannel -> showUnsupportedChannelFragment()
                    StreamingActivityScreen.SyncingAnimation -> showSyncingAnimationFragment()
                    StreamingActivityScreen.Exit -> finishSession()
                }
            }
        }
    }

    /**
     * The receiver stays registered for the whole created lifetime, so notification buttons still
     * reach the view model while the activity is in the background.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterBroadcastReceiver()
    }

    /**
     * Dialog from DialogUtil whose close button runs the callback carried by the view model event.
     */
    internal fun showChannelSyncNetworkErrorDialog(onCloseButtonClick: () -> Unit) {
        val offlineDialog = DialogUtil.createOfflineDialog(this, onCloseButtonClick)
        offlineDialog.show()
    }

    /**
     * The three action strings must match those in the receiver's when branches.
     */
    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("streaming.WelrevikService.stop")
        intentFilter.addAction("streaming.WelrevikService.mute")
        intentFilter.addAction("streaming.WelrevikService.unmute")
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.registerReceiver(broadcastReceiver, intentFilter)
    }

    private fun unregisterBroadcastReceiver() {
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Single exit path for the session: stops sync with a user reason, drops the player fragment,
     * sets the rating result, then picks the destination.
     */
    private fun finishSession(forceExitToScanScreen: Boolean = false) {
        val audioSessionManager = AudioSessionManager.getInstance()
        audioSessionManager.stopSyncWithReason(WelrevikService.SyncStopReason.USER)
        playerFragment = null
        // The result carries rating=true only when the view model judges the session long enough;
        // the caller receives it after finish.
        if (viewModel.isSessionEnoughForRating()) {
            setResult(Activity.RESULT_OK, Intent().putExtra("rating", true))
        }
        // Scan navigation passes true so the activity just finishes without the try-now mode
        // checks below.
        if (forceExitToScanScreen) {
            finish()
            return
        }
        // Trace: in try-now mode with the remote flag false, AuthenticationActivity is started
        // with NEW_TASK and CLEAR_TOP and this activity finishes; in any other case it just
        // finishes.
        if (!Prefs.isTryNowMode) {
            finish()
        }
        else if (FirebaseCfg.getBoolean("param_send_anonymous_user_to_scan_on_session_end")) {
            finish()
        } else {
            startActivity(Intent(this, AuthenticationActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }

    /**
     * Finds the sheet and its ComposeView and attaches a BottomSheetBehavior; with quick-tune
     * disabled the sheet is collapsed and no content is set.
     */
    private fun initQuickTuneBottomSheet() {
        quickTuneBottomSheet = findViewById(R.id.quick_tune_bottom_sheet_container)
        quickTuneBottomSheetContent = quickTuneBottomSheet?.findViewById(R.id.quick_tune_bottom_sheet_content)
        if (quickTuneBottomSheetContent != null) {
            quickTuneBottomSheetBehavior = BottomSheetBehavior.from(quickTuneBottomSheetContent!!)
        }
        if (!FeatureUtils.isQuickTuneEnabled()) {
            quickTuneBottomSheetBehavior?.let {
                collapse(it)
            }
            return
        }

        quickTuneBottomSheet = findViewById(R.id.quick_tune_bottom_sheet_container)
        // Content is set only when the feature is enabled; the composable drives quick tune
        // through the shared view model.
        quickTuneBottomSheetContent?.setContent {
            QuickTuneBottomSheetComposable(viewModel)
        }
    }

    override fun onNavigationDrawerItemSelected(viewId: Int) {
        drawerHandler.onNavigationDrawerItemSelected(viewId)
    }

    /**
     * Every screen change replaces the single container and is added to the back stack.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager : FragmentManager = supportFragmentManager
        val fragmentTransaction : FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.addToBackStack(null)
        // commitAllowingStateLoss lets flow collectors and callbacks commit even after state was
        // saved; such a transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Screen name comes from the current container fragment; an empty container or a fragment that
     * is not a BaseFragment gives an empty string, as the failed cast is caught.
     */
    override fun getScreenName(): String {
        try{
            return (supportFragmentManager.findFragmentById(R.id.container) as BaseFragment?)?.screenName ?: ""
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * With both location permissions granted, checks the device settings against a 500 ms
     * high-accuracy request; without them it falls back to the fine location permission request.
     */
    private fun createLocationRequest(requestCode: Int) {
        val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val hasAllPermissions = areAllPermissionsGranted(permissions)

        if (hasAllPermissions) {
            // A GoogleApiClient with the location API is built and connected for this one settings
            // check.
            val googleApiClient = GoogleApiClient.Builder(this).addApi(LocationServices.API).build()
            googleApiClient.connect()
            val locationRequest: LocationRequest = LocationRequest()
                .setInterval((500).toLong())
                .setFastestInterval((500).toLong())
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            val builder:LocationSettingsRequest.Builder  = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())

            result.setResultCallback(object : ResultCallback<LocationSettingsResult> {
                override fun onResult(locationSettingsResult: LocationSettingsResult) {
                    val status = locationSettingsResult.status
                    // Only RESOLUTION_REQUIRED is acted on, by starting the system resolution with
                    // requestCode; a cancel there is seen in onActivityResult, and other status
                    // codes are ignored.
                    when (status.statusCode) {
                        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                            status.startResolutionForResult(this@PlayerActivity, requestCode)
                        } catch (e: IntentSender.SendIntentException) {
                        } // Ignore the error.
                    }
                }
            })
        } else {
            checkLocationPermission()
        }
    }

    /**
     * Logs the grant and starts LocationProvider at most once per view model, using the view
     * model's flag, or asks for fine location with the request code matched below.
     */
    private fun checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            EventUtils.logEvent("location_permission_did_allow")
            if(!viewModel.isLocationProviderRunning){
                LocationProvider.run()
                viewModel.isLocationProviderRunning = true
            }

        } else {
            // Request the permission
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    10466)
        }
    }

    /**
     * Handles only the request code used in checkLocationPermission; a denial or empty result
     * array leaves the location provider stopped.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10466) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                EventUtils.logEvent("location_permission_did_allow")
                if(!viewModel.isLocationProviderRunning){
                    LocationProvider.run()
                    viewModel.isLocationProviderRunning = true
                }
            }
        }
    }

    /**
     * When the high-accuracy resolution for REQUEST_HIGH_ACCURACY_LOCATION_HOME is canceled,
     * records the refusal and shows an alert whose text comes from remote config.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_HIGH_ACCURACY_LOCATION_HOME && resultCode == RESULT_CANCELED) {
            highAccuracyRequestCanceled = true

            DialogUtil.showAlertDialog(this, FirebaseCfg.getString("asset_listen_audio_mute_text"))
        }
    }

    /**
     * Origin is refreshed from the launching intent on every start, with an empty string when the
     * extra is missing.
     */
    override fun onStart() {
        super.onStart()
        viewModel.setChannelOrigin(intent.getStringExtra("origin") ?: "")
        // Both loops are launched on each onStart and run inside lifecycleScope until the activity
        // is destroyed.
        startLocationAutoDetectionLoop()
        startInternetAvailabilityAutoDetectionLoop()
    }

    /**
     * Starts the location provider before super.onResume when location is granted and enabled; the
     * view model flag keeps it from starting twice.
     */
    override fun onResume() {
        if(LocationServiceHelper.isLocationGrantedAndEnabled(this))
            if(!viewModel.isLocationProviderRunning){
                LocationProvider.run()
                viewModel.isLocationProviderRunning = true
            }
        super.onResume()

        // The battery saver dialog appears on each resume while power save mode is on and the
        // alert feature is enabled, unless it is already showing.
        if (FeatureUtils.isPowerSaveAlertEnabled() && App.getInstance().isPowerSaveMode) {
            if (batterySaverDialog != null && !batterySaverDialog!!.isShowing) {
                batterySaverDialog!!.show()
            }
        }
    }

    /**
     * Shows the player, fades out the sync overlay over 300 ms, and unmutes on a background
     * dispatcher after a matching 300 ms delay so audio returns as the fade ends.
     */
    internal fun resumeAudioSession() {
        showPlayerFragment()

        AnimationUtils.fadeOut(syncContainer as View, 300)

        lifecycleScope.launch(Dispatchers.Default) {
            delay(300)
            AudioSessionManager.getInstance().unmuteSync()
        }
    }

    /**
     * Collapse and expand only set the behavior state; expand also logs the quicktune_screen event
     * each time.
     */
    private fun collapse(behavior: BottomSheetBehavior<ComposeView>) {
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    private fun expand(behavior: BottomSheetBehavior<ComposeView>) {
        EventUtils.logEvent("quicktune_screen")
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Shows the survey and collapses the quick-tune sheet so it does not cover it.
     */
    internal fun showSurveyFragment() {
        if (surveyFragment == null)
            surveyFragment = SurveyFragment()
        surveyFragment?.let { replaceFragment(it) }
        quickTuneBottomSheetBehavior?.let {
            collapse(it)
        }
    }

    /**
     * Hides the sync overlay before swapping in the player, so returning to the player from any
     * path removes the overlay.
     */
    internal fun showPlayerFragment() {
        hideSyncingAnimationFragment()
        if (playerFragment == null)
            playerFragment = PlayerFragment()
        playerFragment?.let { replaceFragment(it) }
        quickTuneBottomSheetBehavior?.let { collapse(it) }
    }

    /**
     * The feedback screen hides the quick-tune sheet entirely by making it hideable first; the
     * other show methods collapse it but leave isHideable as set here.
     */
    internal fun showShortSessionFeedbackFragment() {
        quickTuneBottomSheetBehavior?.let {
            it.isHideable = true
            it.state = BottomSheetBehavior.STATE_HIDDEN
        }
        if (shortSessionFeedbackFragment == null)
            shortSessionFeedbackFragment = ShortSessionFeedbackFragment()
        shortSessionFeedbackFragment?.let {replaceFragment(it) }
    }

    internal fun showThanksForFeedbackFragment() {
        if (thanksForFeedbackFragment == null) {
            thanksForFeedbackFragment = ThanksForFeedbackFragment()
        }
        thanksForFeedbackFragment?.let {replaceFragment(it) }
    }

    internal fun showKeepListeningOrScanAgainFragment() {
        if (keepListeningFragment == null) {
            keepListeningFragment = KeepListeningFragment()
        }
        keepListeningFragment?.let {replaceFragment(it) }
    }

    internal fun showIssueDescriptionFragment() {
        if (issueDescriptionFragment == null) {
            issueDescriptionFragment = IssueDescriptionFragment()
        }
        issueDescriptionFragment?.let {replaceFragment(it) }
    }

    internal fun showWrongChannelFragment() {
        if (channelQueryFragment == null) {
            channelQueryFragment = ChannelQueryFragment()
        }
        channelQueryFragment?.let {replaceFragment(it) }
    }

    internal fun showUnsupportedChannelFragment() {
        if (unsupportedChannelFragment == null) {
            unsupportedChannelFragment = UnsupportedChannelFragment()
        }
        unsupportedChannelFragment?.let {replaceFragment(it) }
    }

    /**
     * A new supported channels fragment is built on each call from the current session id; calling
     * it with no playing params would fail on that read.
     */
    internal fun showSupportedChannelsFragment() {
        val supportedChannelsFragment = SupportChannelFragment.newInstance("SupportedChannels", AudioSessionManager.getInstance().getPlayingParams().sessionId)
        replaceFragment(supportedChannelsFragment)
    }

    /**
     * No fragment is shown here: sets the Quicktune origin, starts unmuting sync, collapses the
     * sheet and fades in the sync overlay over 300 ms.
     */
    internal fun showSyncingAnimationFragment() {
        viewModel.setChannelOrigin(ChannelOriginEntity.Quicktune.key)
        AudioSessionManager.getInstance().unmuteSync()
        quickTuneBottomSheetBehavior?.let {
            collapse(it)
        }
        AnimationUtils.fadeIn(syncContainer as View, 300)
    }

    private fun hideSyncingAnimationFragment() {
        AnimationUtils.fadeOut(syncContainer as View, 300)
    }

    internal fun showSharePopup() {
        onShareClick()
    }

    /**
     * Toggles only between expanded and collapsed; a hidden, dragging or settling sheet is left as
     * it is, so after the feedback screen hid it this does nothing.
     */
    internal fun toggleQuickTuneState() {
        quickTuneBottomSheetBehavior?.apply {
            when (this.state) {
                BottomSheetBehavior.STATE_EXPANDED -> collapse(this)
                BottomSheetBehavior.STATE_COLLAPSED -> expand(this)
            }
        }
    }

    /**
     * Runs each loop tick while location is available: restarts an invalid provider, closes the
     * location dialog, fetches channels and marks the user located.
     */
    private fun handleLocationAvailableLoop() {
        // all ok
        if (!LocationProvider.isValid) {
            LocationProvider.run()
        }

        if (isShowingLocationDialog){
            hideLocationDialog()
        }
        isShowingLocationDialog = false

        // Channels are fetched on every tick while location is available, i.e. about every 1500
        // ms.
        viewModel.fetchChannelsAsync()
        viewModel.setLocated(true)
    }

    /**
     * Runs each tick without location: clears supported channels, marks the user not located and
     * opens the dialog only if it is not already showing.
     */
    private fun handleLocationUnavailableLoop() {
        viewModel.setSupportedChannels(ArrayList())
        viewModel.setLocated(false)

        if (!isShowingLocationDialog){
            showLocationDialog()
        }
    }

    /**
     * Online state is pushed to the view model on every tick, whether or not it changed.
     */
    private fun handleInternetAvailableLoop() {
        viewModel.setOnline(true)
    }

    private fun handleInternetUnavailableLoop() {
        viewModel.setOnline(false)
    }

    private fun hideLocationDialog() {
        locationDialog?.dismiss()
    }

    /**
     * Builds a fresh popup on each call and sets the flag the location loop reads; it is also
     * reached from the view model's LocationRequirement event.
     */
    internal fun showLocationDialog() {
        isShowingLocationDialog = true
        locationDialog = LocationServiceHelper.createAskToEnableSystemLocationPopup(this, resolutionForLocationResultLauncher)
        locationDialog?.show()
    }

    /**
     * Ends the session with the forced exit, so the activity finishes without the try-now mode
     * branches.
     */
    internal fun navigateToScan() {
        finishSession(true)
    }

    /**
     * Starts ScanActivity with the QUICKTUNE action in a new, cleared task before ending this
     * session with the forced exit.
     */
    internal fun navigateToScanOpenQuicktune() {
        val intent = Intent(this, ScanActivity::class.java).apply {
            action = "com.quanovia.quanovia.QUICKTUNE"
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        ContextCompat.startActivity(this, intent, null)
        finishSession(true)
    }

    /**
     * Fetches channels once, then polls location every
     * LOCATION_AUTO_DETECTION_LOOP_INTERVAL_MILLIS; the loop suspends while the activity is below
     * started.
     */
    private fun startLocationAutoDetectionLoop() {
        lifecycleScope.launchWhenStarted {
            viewModel.fetchChannelsAsync()

            while(true) {
                if (LocationServiceHelper.isLocationGrantedAndEnabled(this@PlayerActivity)) {
                    handleLocationAvailableLoop()
                } else {
                    handleLocationUnavailableLoop()
                }

                delay(LOCATION_AUTO_DETECTION_LOOP_INTERVAL_MILLIS)
            }
        }
    }

    /**
     * Polls ConnectivityUtil every INTERNET_AUTO_DETECTION_LOOP_INTERVAL_MILLIS and reports online
     * or offline to the view model.
     */
    private fun startInternetAvailabilityAutoDetectionLoop() {
        lifecycleScope.launchWhenStarted {
            while(true) {
                if (ConnectivityUtil.hasInternetAccess(this@PlayerActivity)) {
                    handleInternetAvailableLoop()
                } else {
                    handleInternetUnavailableLoop()
                }

                delay(INTERNET_AUTO_DETECTION_LOOP_INTERVAL_MILLIS)
            }
        }
    }

    /**
     * Long feedback vibrates for 100 ms and short for 50 ms, both at the default amplitude.
     */
    internal fun triggerLongHapticFeedback() {
        triggerHapticFeedback(this, 100)
    }

    internal fun triggerShortHapticFeedback() {
        triggerHapticFeedback(this, 50)
    }

    private fun triggerHapticFeedback(
        context: Context,
        durationMillis: Int = 100
    ) {
        // Android 12 (API 31) and newer get the default vibrator from VibratorManager; older
        // versions use the deprecated VIBRATOR_SERVICE.
        val vibratorService =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)
                        as VibratorManager).defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                context.getSystemService(Context.VIBRATOR_SERVICE)
                        as Vibrator
            }

        // Devices without a vibrator skip both the log line and the vibration.
        if (vibratorService.hasVibrator()) {
            Log.v(
                "welrevik-event                  ",
                "Haptic feedback triggered"
            )
            vibratorService.vibrate(
                VibrationEffect.createOneShot(
                    durationMillis.toLong(),
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        }
    }

}
