/*
 * Runs the scan screen: it hosts a camera fragment, turns each recorded scan video and its
 * per-frame detections into a JSON array, and hands both to DetectingActivity, whose result leads
 * either to the player or to a failure dialog. A Compose quick-tune bottom sheet is driven by
 * flows and events from ScanViewModel. The view model also holds state shared across the screen:
 * the supported-channel list, the located flag and the location-provider running flag. While the
 * activity is started, a loop polls location availability every 250 ms, starts or stops
 * LocationProvider and refetches quick-tune channels. Tutorial and detection results come back
 * through onActivityResult by request code, and player results through a registered launcher that
 * recreates the activity.
 */
package com.quanovia.quanovia.scan

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.RectF
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.ui.platform.ComposeView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.play.core.review.ReviewManagerFactory
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.data.prefs.Prefs
import com.quanovia.quanovia.detection.DetectingActivity
import com.quanovia.quanovia.detection.DetectingActivityResult
import com.quanovia.quanovia.detection.UnSuccessDetectionDialog
import com.quanovia.quanovia.domain.entities.ChannelOriginEntity
import com.quanovia.quanovia.helpers.logEvent
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.player.PlayerActivity
import com.quanovia.quanovia.scaffold.BaseFragmentActivity
import com.quanovia.quanovia.scaffold.NavigationDrawerFragment
import com.quanovia.quanovia.scaffold.NavigationDrawerHandler
import com.quanovia.quanovia.scaffold.OnBackButtonClick
import com.quanovia.quanovia.scaffold.WelrevikActionBar
import com.quanovia.quanovia.tips.TipsActivity
import com.quanovia.quanovia.tutorial.TutorialActivity
import com.quanovia.quanovia.ui.dialog.LocationPermissionRequestFragment
import com.quanovia.quanovia.ui.dialog.LocationPermissionRequestListener
import com.quanovia.quanovia.ui.fragment.camera.CameraFragment
import com.quanovia.quanovia.ui.fragment.camera.CameraFragmentActivityListener
import com.quanovia.quanovia.ui.quicktune.QuickTuneBottomSheetComposable
import com.quanovia.quanovia.utils.AnimationUtils
import com.quanovia.quanovia.utils.DialogUtil
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.GeometryUtil
import com.quanovia.quanovia.utils.LocationServiceHelper
import com.quanovia.quanovia.utils.PermissionUtils
import com.quanovia.quanovia.utils.location.LocationProvider
import com.quanovia.quanovia.vision.entities.FrameResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The camera fragment reports through CameraFragmentActivityListener: recorded videos, the
 * user-chosen channel, scan button clicks and requests for the cancel button. Drawer selections
 * are passed to NavigationDrawerHandler.
 */
class ScanActivity :
    BaseFragmentActivity(),
    NavigationDrawerFragment.NavigationDrawerCallbacks,
    CameraFragmentActivityListener {
    /**
     * Both action bar helpers are built in the init block during construction, so the handler
     * receives this activity before onCreate runs.
     */
    private val welrevikActionBar: WelrevikActionBar
    private val navigationDrawerHandler: NavigationDrawerHandler;

    // view model
    private val scanViewModel: ScanViewModel by viewModels()

    /**
     * The quick-tune views stay null when the layout lacks them, and their uses go through safe
     * calls. They are set by initQuickTuneBottomSheet.
     */
    private var quickTuneBottomSheet: CoordinatorLayout? = null
    private var quickTuneBottomSheetContent: ComposeView? = null
    private var quickTuneBottomSheetBehavior: BottomSheetBehavior<ComposeView>? = null
    /**
     * Set in onCreate; the syncing text is filled in only when this container is found.
     */
    private var syncContainer : RelativeLayout? = null

    companion object {
        /**
         * Request codes compared in onActivityResult: 135 marks the tutorial result and 137 the
         * detection result.
         */
        const val REQUEST_CODE_HOME_ACTIVITY = 1
        const val REQUEST_CODE_TUTORIAL = 135
        const val REQUEST_CODE_DETECTING = 137

        /**
         * With location available, an iteration waits this long inside handleLocationAvailableLoop
         * and again after it, so channels are refetched about every 500 ms plus work time.
         * Otherwise the check repeats every 250 ms.
         */
        const val LOCATION_AUTO_DETECTION_LOOP_INTERVAL_MILLIS = 250L
    }

    init {
        welrevikActionBar = WelrevikActionBar()
        navigationDrawerHandler = NavigationDrawerHandler(this)
    }

    /**
     * Holds the initTs of the last recorded video. The same value is also saved to Prefs under
     * "scan_start_millis_timestamp".
     */
    private var scanStartMillisTimestamp : Long = 0L

    /**
     * Assigned in onCreate. The Activity Result API requires registration before the activity
     * reaches STARTED, and requestLocationPermissions fails if it runs before this is set.
     */
    private lateinit var locationPermissionLauncher: ActivityResultLauncher<Array<String>>

    //=========================================================================================
    // OVERRIDDEN FUNCTIONS
    //=========================================================================================
    override fun getScreenName(): String {
        // The same screen name is passed to EventUtils.setCurrentScreen in onCreate.
        return "scan_screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Seeds the language preference. A missing key reads as "", so both missing and empty
        // values get the default language code, written asynchronously by apply.
        val sharedPreferences = getSharedPreferences("Welrevik_Environment", Context.MODE_PRIVATE)
        val languageCodePrefKey = getString(R.string.pref_key_language)
        if (sharedPreferences.getString(languageCodePrefKey, "")?.isEmpty() == true) {
            sharedPreferences.edit().putString(languageCodePrefKey, getString(R.string.default_language_code)).apply()
        }

        // The layout must be inflated before any findViewById call below.
        setContentView(R.layout.activity_scan)
        // analytics
        EventUtils.setCurrentScreen("scan_screen")
        EventUtils.logEvent("scan_screen")

        // set custom action bar
        val drawerLayout: View = findViewById(R.id.drawer_layout)
        // The drawer_layout view must be a DrawerLayout, or the cast throws ClassCastException.
        welrevikActionBar.setupActionBar(this, onCancelButtonClickListener, R.id.navigation_drawer, drawerLayout as DrawerLayout)

        // show live tv scan be default
        showCameraFragment()

        // Always true, so every creation checks whether audio is already playing and, if so, goes
        // straight to the player with origin Scan.
        if (needToMoveIfPlaying()) {
            checkIfPlaying()
        }
        // Always true, but TutorialActivity starts only while Prefs.isTutorialWasShown is false.
        if (needToCheckTutorial()) {
            checkIfNeedToShowTutorial()
        }

        // add callback for nav draw
        navigationDrawerHandler.replaceFragmentListener = {
            welrevikActionBar.setBackButtonVisibility(true)
            welrevikActionBar.setBackButtonListener(OnBackButtonClick { onBackPressed() })
        }

        // Must run before the intent-action dispatch below, because the QUICKTUNE shortcut expands
        // quickTuneBottomSheetBehavior, which stays null until this call.
        initQuickTuneBottomSheet()

        syncContainer = findViewById<RelativeLayout>(R.id.sync_container)
        if (syncContainer != null) {
            // The syncing label comes from the remote config key rather than from a string
            // resource.
            findViewById<TextView>(R.id.sync_text).setText(FirebaseCfg.getString("asset_quick_tune_syncing_text"));
        }

        lifecycleScope.launchWhenStarted {
            // Each emitted value starts its own nested launchWhenStarted, so the collector keeps
            // receiving values while the UI change waits for STARTED.
            scanViewModel.quicktuneAnimationFlow.collect { show ->
                lifecycleScope.launchWhenStarted {
                    if (show) {
                        // Showing the sync animation first collapses the sheet, then fades the
                        // container in over 300 ms; false fades it out over 300 ms.
                        quickTuneBottomSheetBehavior?.let {collapse(it)}
                        showSyncingAnimationFragment()
                    } else {
                        hideSyncingAnimationFragment()
                    }
                }
            }
        }

        lifecycleScope.launchWhenStarted {
            // Only true opens the player, with origin Quicktune; false values are ignored.
            scanViewModel.quicktunePlayFlow.collect { play ->
                if (play) {
                    lifecycleScope.launchWhenStarted {
                        openPlayerActivity(ChannelOriginEntity.Quicktune)
                    }
                }
            }
        }

        // ask for notifications permissions
        if(!with(PermissionUtils) { isNotificationPermissionGranted() })
        {
            // The same request code 12468 is matched in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 12468)
        }

        // Registered here in onCreate, which satisfies the rule that launchers be registered
        // before STARTED.
        locationPermissionLauncher = registerForLocationPermissions()

        // Started once per creation. The loop inside suspends while the activity is below STARTED.
        startLocationAutoDetectionLoop()

        lifecycleScope.launchWhenStarted {
            // ToggleQuickTune flips the sheet between expanded and collapsed; the network-error
            // event shows the offline dialog.
            scanViewModel.events.collect { event ->
                when (event) {
                    is ScanViewModel.ScanViewModelEvent.ToggleQuickTune -> toggleQuickTuneState()
                    is ScanViewModel.ScanViewModelEvent.ShowQuicktuneSyncNetworkErrorDialog -> showChannelSyncNetworkErrorDialog()
                }
            }
        }
        // Dispatches launcher shortcut actions; a null or unknown action matches no branch. The
        // scan shortcut only logs, because showCameraFragment has already run, and the account
        // shortcut opens the et_profile drawer item.
        when (intent?.action) {
            "com.quanovia.quanovia.QUICKTUNE" -> {
                Log.i(
                    "welrevik-launcher               ",
                    "Handling QuickTune shortcut selection in Scan screen"
                )
                quickTuneBottomSheetBehavior?.let { expand(it) }
            }
            "com.quanovia.quanovia.SCAN_ACTION_SHORTCUT" -> {
                Log.i(
                    "welrevik-launcher               ",
                    "Handling Scan shortcut selection in Scan screen"
                )
            }
            "com.quanovia.quanovia.ACCOUNT" -> {
                Log.i("welrevik-launcher               ", "Handling My Account shortcut selection in Scan screen")
                onNavigationDrawerItemSelected(R.id.et_profile)
            }
        }
    }

    /**
     * Empties the view model's supported-channel list, which the supportedChannels property
     * exposes to the camera fragment.
     */
    override fun onPause() {
        super.onPause()

        // remove all previously supported channels
        clearSupportedChannels()
        clearSupportedChannels()
    }

    internal fun showChannelSyncNetworkErrorDialog() {
        val dialog = DialogUtil.createOfflineDialog(this)
        dialog.show()
    }

    /**
     * An empty value means no channel was chosen; toJsonArray adds "userchannel" to frames only
     * when this is non-empty.
     */
    private var userChannel = ""

    /**
     * Removes all supported channels
     */
    private fun clearSupportedChannels() {
        // Replaces the list with a new empty one. handleLocationUnavailableLoop does the same when
        // location is lost.
        scanViewModel.setSupportedChannels(java.util.ArrayList())
    }

    private fun needToCheckTutorial(): Boolean {
        return true
    }

    private fun checkIfNeedToShowTutorial() {
        // On RESULT_OK the tutorial returns with code 135 to onActivityResult, which then offers
        // the location permission dialog if permission is missing.
        if (!Prefs.isTutorialWasShown) {
            // show tutorial for first time
            Log.i("welrevik-runtime                ", "Show tutorial for first time")
            val tutorialIntent = Intent(this, TutorialActivity::class.java)
            startActivityForResult(tutorialIntent, REQUEST_CODE_TUTORIAL)
        }
    }

    private fun needToMoveIfPlaying(): Boolean {
        return true
    }

    private fun checkIfPlaying() {
        val audioSessionManager = AudioSessionManager.getInstance()
        // AudioSessionManager is a process-wide instance, so playback started elsewhere is seen
        // here.
        if (audioSessionManager.getPlayingParams().isPlaying) {
            // we have already playing, move immediately
            openPlayerActivity(ChannelOriginEntity.Scan)
        }
    }

    /**
     * Shows "rate us in the marker" pop-up
     */
    private fun showRatingPopup() {
        // Play In-App Review: requestReviewFlow is asynchronous, and only a successful request
        // yields the ReviewInfo that launchReviewFlow needs. Both result paths call this when the
        // returned intent carries rating=true.
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo = task.result
                val flow = manager.launchReviewFlow(this, reviewInfo)
                flow.addOnCompleteListener { _ ->
                    // The flow has finished. The API does not indicate whether the user
                    // reviewed or not, or even whether the review dialog was shown. Thus, no
                    // matter the result, we continue our app flow.
                }
            } else {
                // There was some problem, continue regardless of the result.
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.container)
        // A fragment in R.id.container, such as a drawer screen, is removed before any default
        // back handling. The removal waits for STARTED, and an IllegalStateException from commit
        // is caught, so nothing else happens then.
        if (fragment != null) {
            lifecycleScope.launchWhenStarted {
                try {
                    supportFragmentManager
                        .beginTransaction()
                        .remove(fragment)
                        .commit()
                    welrevikActionBar.setBackButtonVisibility(false)
                } catch (e: IllegalStateException) {
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    //=========================================================================================
// WELREVIK ACTION BAR
//=========================================================================================
    private val onCancelButtonClickListener: WelrevikActionBar.CancelButtonClickListener =
        object : WelrevikActionBar.CancelButtonClickListener {
            // Cancel hides the cancel button and swaps in a fresh CameraFragment through
            // resetScreen.
            override fun onCancelButtonClick() {
                resetScreen()
            }
        }

    /**
     * The camera fragment calls this with the channel the user picked; the value is then copied
     * into every serialized frame.
     */
    override fun onUserChannelSet(name: String) {
        userChannel = name
    }

    /**
     * Shows UnSuccessDetectionDialog with a listener. Its cancel and checkQuicktune actions do
     * nothing, scan-again only logs, view-channels opens the et_channel drawer item, and tips
     * starts TipsActivity.
     */
    private fun showUnsuccessfulDetectionMsg(failureReason: String) {
        // show dialog

        val listener: UnSuccessDetectionDialog.UnSuccessDetectionListener = object : UnSuccessDetectionDialog.UnSuccessDetectionListener {
            override fun cancel() {
            }

            override fun checkQuicktune() {
            }

            override fun scanAgainAction() {
                logEvent("first_scan_fail_click")
            }

            override fun viewAvailableChannelsAction() {
                onNavigationDrawerItemSelected(R.id.et_channel)
            }

            override fun startTipsScreen() {
                startActivity(Intent(this@ScanActivity, TipsActivity::class.java))
            }

        }

        val dialog = UnSuccessDetectionDialog(
            this@ScanActivity,
            failureReason,
            listener
        )
        dialog.show()

        // For any reason other than "ERR_NO_TV", channels are refetched and the sheet is expanded
        // after 1000 ms plus the 312 ms in openQuicktuneBottomSheetAfterScanFailed, so about 1312
        // ms after the dialog appears.
        if (failureReason != "ERR_NO_TV") {
            lifecycleScope.launch {
                scanViewModel.fetchQuicktuneChannelsAsync()
            }

            lifecycleScope.launch {
                delay(1000)
                openQuicktuneBottomSheetAfterScanFailed();
            }
        }
        logEvent("first_scan_fail_click")
    }

    private fun openQuicktuneBottomSheetAfterScanFailed() {
        lifecycleScope.launch {
            // This delay adds to the caller's 1000 ms. The expand call also logs
            // "quicktune_screen".
            delay(312)
            quickTuneBottomSheetBehavior?.let { expand(it) }
        }
    }

    /**
     * Each call creates a new CameraFragment that replaces whatever is in cameraFragmentContainer.
     * The commit waits for STARTED, and an IllegalStateException is logged instead of thrown.
     */
    private fun showCameraFragment(){
        val cameraFragment = CameraFragment()
        lifecycleScope.launchWhenStarted {
            try {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.cameraFragmentContainer, cameraFragment)
                    .commit()
            } catch (e: IllegalStateException) {
                Log.e("welrevik-runtime                ", "Exception while trying to show camera: $e")
            }
        }
    }

    /**
     * Read from the view model on every access, so it reflects clearing and location-loop updates
     * at once.
     */
    override val supportedChannels: List<ChannelsResponse>
        get() = scanViewModel.getSupportedChannels()

    override fun onNavigationDrawerItemSelected(viewId: Int) {
        navigationDrawerHandler.onNavigationDrawerItemSelected(viewId)
    }

    /**
     * The timestamp goes into both the field and Prefs. The frames become a JSON string for
     * DetectingActivity, started with "video/mp4" and request code 137. resetScreen leaves a fresh
     * camera fragment ready for the return.
     */
    override fun onVideoCreated(videoPath: String, frames: ArrayList<FrameResult>, initTs: Long, deepTv: Boolean) {
        scanStartMillisTimestamp = initTs

        Prefs.getInstance().putLong(
            "scan_start_millis_timestamp",
            scanStartMillisTimestamp
        )

        val framesJson = toJsonArray(frames).toString()

        DetectingActivity.startForResult(this, videoPath, framesJson, "video/mp4", initTs, deepTv, REQUEST_CODE_DETECTING)

        resetScreen()
    }

    /**
     * Each frame becomes an object with "time", optional "userchannel", and "tvs" and "logos"
     * arrays added only when their lists are non-empty and match their score lists in size. For
     * example, 2 TVs with 2 scores and 1 logo with 1 score give a tvs array of 2 and a logos array
     * of 1.
     */
    private fun toJsonArray(frames: ArrayList<FrameResult>): JSONArray {
        val arr1 = JSONArray()

        for (frame in frames) {

            val frameObj = JSONObject(mapOf(Pair("time", frame.time)))

            if (userChannel.isNotEmpty()) {
                frameObj.put("userchannel", userChannel)
            }

            addTvsObject(
                frameObj,
                tvLocations = frame.tvLocations,
                tvScores = frame.tvScores,
                focusTvLocation = frame.mainTvLocation,
                logoLocations = frame.logoLocations,
                logoClassifications = frame.logoClassifications
            )
            addLogosObject(
                frameObj,
                logoLocations = frame.logoLocations,
                tvScores = frame.logoScores,
                focusTvLocation = frame.mainTvLocation,
                logoClassifications = frame.logoClassifications
            )

            arr1.put(frameObj)
        }

        return arr1
    }

    private fun addTvsObject(
        parent: JSONObject,
        tvLocations: List<RectF>,
        tvScores: List<Int>,
        focusTvLocation: RectF = RectF(),
        logoLocations: List<RectF>,
        logoClassifications: List<String>

    ) {
        // When the list is empty or the scores do not match the locations in size, the frame gets
        // no "tvs" key at all.
        if (tvLocations.isNotEmpty() && tvScores.size == tvLocations.size) {
            val json = JSONArray()
            // Index of the TV matched against the focus rectangle by GeometryUtil. Any value not
            // above -1 is treated as no focused TV.
            val indexOfFocusTv = with(GeometryUtil) { tvLocations.findIndexOfFirstContainedIn(focusTvLocation) }

            for ((index, tv) in tvLocations.withIndex()) {

                // Coordinates are truncated by toInt. RectF(10.7, 20.2, 110.9, 80.0) gives Xmin
                // 10, Ymin 20, w 100 from 100.2 and h 59 from 59.8.
                val origBox = JSONObject(mapOf(
                    Pair("Xmin", tv.left.toInt()),
                    Pair("Ymin", tv.top.toInt()),
                    Pair("w", tv.width().toInt()),
                    Pair("h", tv.height().toInt())
                ))

                // The first logo matched against this TV supplies its channel. No match gives -1
                // and an empty classification.
                val logoIndex =
                    with(GeometryUtil) { logoLocations.findIndexOfFirstContainedIn(tv) }

                val channelClassification = if (logoIndex > -1)
                    logoClassifications[logoIndex] else ""

                val tvObj = JSONObject().apply {
                    put("origBox", origBox)
                    // Sizes were already checked equal, so the 0 fallback only guards the lookup.
                    put("score", tvScores.getOrNull(index) ?: 0)
                    // True for the focused TV itself and for any TV whose rectangle contains it.
                    put("focus", indexOfFocusTv > -1 && tv.contains(tvLocations[indexOfFocusTv]))
                    // The "channel" key is left out when no logo matched or its classification is
                    // empty.
                    if (channelClassification.isNotEmpty()) put("channel", channelClassification)
                }
                json.put(tvObj)
            }

            parent.put("tvs", json)
        }
    }

    /**
     * The tvScores parameter receives frame.logoScores here. The output has the same box, score
     * and focus shape as the TV objects.
     */
    private fun addLogosObject(
        parent: JSONObject,
        logoLocations: List<RectF>,
        tvScores: List<Int>,
        focusTvLocation: RectF = RectF(),
        logoClassifications: List<String>

    ) {
        // As with TVs, the "logos" key is left out when the list is empty or the scores differ in
        // size.
        if (logoLocations.isNotEmpty() && tvScores.size == logoLocations.size) {
            val json = JSONArray()
            val indexOfFocusTv =
                with(GeometryUtil) { logoLocations.findIndexOfFirstContainedIn(focusTvLocation) }

            for ((index, logo) in logoLocations.withIndex()) {
                val origBox = JSONObject(mapOf(
                    Pair("Xmin", logo.left.toInt()),
                    Pair("Ymin", logo.top.toInt()),
                    Pair("w", logo.width().toInt()),
                    Pair("h", logo.height().toInt())
                ))
                val logoObj = JSONObject().apply {
                    put("origBox", origBox)
                    put("score", tvScores.getOrNull(index) ?: 0)
                    put(
                        "focus",
                        indexOfFocusTv > -1 && logo.contains(logoLocations[indexOfFocusTv])
                    )
                    // Always written, so logoClassifications must be at least as long as
                    // logoLocations, or the indexing throws.
                    put("channel", logoClassifications[index])
                }
                json.put(logoObj)
            }

            parent.put("logos", json)
        }
    }

    /**
     * Shared by the cancel button and onVideoCreated.
     */
    private fun resetScreen() {
        welrevikActionBar.setCancelButtonVisibility(false)
        showCameraFragment()
    }

    //=========================================================================================
// HANDLE ACTIVITY RESULT
//=========================================================================================
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every returning result, whatever its request code, triggers a channel refetch 1000 ms
        // later.
        lifecycleScope.launch {
            delay(1000)
            scanViewModel.fetchQuicktuneChannelsAsync()
        }

        // check if needed to request rating
        if (requestCode == REQUEST_CODE_HOME_ACTIVITY && resultCode == RESULT_OK && data != null) {
            val needToShowRating = data.getBooleanExtra("rating", false)
            if (needToShowRating) {
                showRatingPopup()
            }
        }

        // handle possible detection results
        if (requestCode == REQUEST_CODE_DETECTING) {
            // Only RESULT_OK is handled; missing data or a missing "detecting_result" parcel ends
            // the method early.
            when (resultCode) {
                RESULT_OK -> {
                    val data = data ?: return
                    val result = data.getParcelableExtra<DetectingActivityResult>("detecting_result") ?: return
                    Log.d("welrevik-detection              ", "Detection result: $result")
                    if (result.detectionSuccess) {
                        openPlayerActivity(ChannelOriginEntity.Scan)
                    } else {
                        // On failure the supported channels are cleared. The dialog appears only
                        // when the result asks for it and a failure reason is present.
                        clearSupportedChannels()
                        val failureReason = result.failureReason
                        if (result.showNotDetectedDialog && failureReason != null) {
                            showUnsuccessfulDetectionMsg(failureReason)
                        }

                    }
                }
            }
        }

        // handle tutorial: check if needed to show location permission dialog
        if (requestCode == REQUEST_CODE_TUTORIAL && resultCode == RESULT_OK) {
            // After the tutorial finishes with RESULT_OK, an explanatory dialog appears first, and
            // its Next button launches the system permission request.
            if (!PermissionUtils.isLocationPermissionGranted()) {
                showLocationPermissionRequestDialog()
            }
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 12468) {

            // Only a grant is logged; a denial or an empty result, as happens when the request is
            // interrupted, leads to no action.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(
                    "welrevik-runtime-permisssions   ",
                    "Got user permission for posting notifications"
                )
            }
        }

    }

    private fun registerForLocationPermissions(): ActivityResultLauncher<Array<String>> {
        return registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions: Map<String, Boolean> ->
            val permissionsGranted = permissions.filter { it.value }.keys.toList()
            val requiredLocationPermissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            if (permissionsGranted.containsAll(requiredLocationPermissions)) {
                Log.i("welrevik-runtime-permisssions   ", "Permissions granted: $requiredLocationPermissions")

                EventUtils.logEvent("first_location_permission_popup_did_allow")

                // start location provider
                if (!scanViewModel.isLocationProviderRunning) {
                    // The view-model flag is shared with the location loop, so whichever path runs
                    // first starts LocationProvider and the other skips it.
                    runOnUiThread { LocationProvider.run() }
                    scanViewModel.isLocationProviderRunning = true
                }

            } else {
                Log.i("welrevik-runtime-permisssions   ", "Permissions denied: $requiredLocationPermissions")

                EventUtils.logEvent("first_location_permission_popup_did_cancel")
            }
        }
    }

    private fun requestLocationPermissions() {
        // The popup event is logged before the system dialog opens, so it counts requests even
        // when the user then denies.
        EventUtils.logEvent("first_location_permission_popup")

        locationPermissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    private fun showLocationPermissionRequestDialog() {
        val dialog = LocationPermissionRequestFragment.newInstance()
        // The listener is set after newInstance, so only this instance has the Next action.
        dialog.listener = (object : LocationPermissionRequestListener {
            override fun onNextButtonClick() {
                requestLocationPermissions()
            }
        })
        dialog.show(supportFragmentManager, null)
    }

    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // PlayerActivity comes back here, not through request code 1: its rating flag is read here
        if (it.resultCode == RESULT_OK && it.data?.getBooleanExtra("rating", false) == true) {
            showRatingPopup()
        }
        // Every return from the player recreates the activity, which reruns onCreate, including
        // the playing check that reopens the player if audio is still playing.
        recreate()
    }

    private fun openPlayerActivity(origin: ChannelOriginEntity) {
        quickTuneBottomSheetBehavior?.let {collapse(it)}

        val playerIntent = Intent(this@ScanActivity, PlayerActivity::class.java)
        // The origin key lets PlayerActivity tell scan starts from quick-tune starts. The sheet is
        // collapsed first so it is closed on return.
        playerIntent.putExtra("origin", origin.key)
        activityResultLauncher.launch(playerIntent)
    }

    /**
     * Starting a scan closes the quick-tune sheet so it does not cover the camera.
     */
    override fun onScanButtonClicked() {
        quickTuneBottomSheetBehavior?.let {collapse(it)}
    }

    override fun showActionBarCancelButton() {
        welrevikActionBar.setCancelButtonVisibility(true)
    }

    private fun collapse(sheet: BottomSheetBehavior<ComposeView>) {
        sheet.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Every expand, whether from a shortcut, a toggle or a failed scan, logs "quicktune_screen".
     */
    private fun expand(sheet: BottomSheetBehavior<ComposeView>) {
        EventUtils.logEvent("quicktune_screen")

        sheet.state = BottomSheetBehavior.STATE_EXPANDED
    }

    internal fun showSyncingAnimationFragment() {
            // Fade in and fade out both run for 300 ms on the same container.
            AnimationUtils.fadeIn(syncContainer as View, 300)
    }

    internal fun hideSyncingAnimationFragment() {
        AnimationUtils.fadeOut(syncContainer as View, 300)
    }

    private fun initQuickTuneBottomSheet() {

        // The first pass caches the container, the content view and its behavior, so collapse and
        // toggle work even when quick tune is disabled.
        var b = findViewById<CoordinatorLayout?>(R.id.quick_tune_bottom_sheet_container)
        if (b != null) {
            val s = b.findViewById<ComposeView?>(R.id.quick_tune_bottom_sheet_content)
            if (s != null) {
                quickTuneBottomSheetBehavior = BottomSheetBehavior.from(s)
            }
            quickTuneBottomSheetContent = s
        }
        quickTuneBottomSheet = b

        // With quick tune disabled, the sheet is collapsed and no Compose content is set, so it
        // stays empty.
        if (!FeatureUtils.isQuickTuneEnabled()) {
            quickTuneBottomSheetBehavior?.let {collapse(it)}
            return
        }

        b = findViewById<CoordinatorLayout?>(R.id.quick_tune_bottom_sheet_container)
        if (b != null) {
            val s = b.findViewById<ComposeView?>(R.id.quick_tune_bottom_sheet_content)
            if (s != null) {
                // BottomSheetBehavior.from finds the behavior already attached to the same view,
                // so this callback is added to the one cached above.
                BottomSheetBehavior.from(s).addBottomSheetCallback(object :
                    BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {}

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
            }
        }
        quickTuneBottomSheet = b


        // The composable gets the shared view model, which is also the source of the toggle events
        // and flows collected in onCreate.
        quickTuneBottomSheetContent?.setContent {


            QuickTuneBottomSheetComposable(scanViewModel)
        }
    }

    internal fun toggleQuickTuneState() {
        // Without a behavior the toggle does nothing. Dragging, settling, hidden and half-expanded
        // states are also left unchanged.
        val sheet = quickTuneBottomSheetBehavior?: return
        when(sheet.state) {
            BottomSheetBehavior.STATE_EXPANDED -> {
                collapse(sheet)
            }
            BottomSheetBehavior.STATE_COLLAPSED -> {
                expand(sheet)
            }
        }
    }

    /**
     * One iteration of the location loop: starts the location provider if needed
     * and fetches quicktune channels.
     */
    internal suspend fun handleLocationAvailableLoop() {
        // check if location services are enabled
        if (!LocationServiceHelper.isLocationGrantedAndEnabled(this)) {
            // Even when LocationProvider reports availability, a missing permission or disabled
            // location services end the iteration, and the outer loop waits 250 ms before checking
            // again.
            return
        }

        // here we are sure location permission is granted and services are enabled
        scanViewModel.setLocated(true)

        // start location provider
        if (!scanViewModel.isLocationProviderRunning) {
            // start only here if needed
            withContext(Dispatchers.Main) { LocationProvider.run() }
            // The flag is set only after the provider has started on the main dispatcher.
            scanViewModel.isLocationProviderRunning = true
        }

        // This wait is on top of the outer loop's 250 ms delay, so fetches are spaced about 500 ms
        // apart.
        delay(LOCATION_AUTO_DETECTION_LOOP_INTERVAL_MILLIS)

        // The fetch repeats on every iteration while location is available.
        scanViewModel.fetchQuicktuneChannelsAsync()
    }

    /**
     * Runs in a loop and monitors location availability
     */
    internal suspend fun handleLocationUnavailableLoop() {
        // Losing location marks the view model as not located and empties the channel list before
        // the provider is stopped.
        scanViewModel.setLocated(false)
        scanViewModel.setSupportedChannels(ArrayList())
        withContext(Dispatchers.Main) {
            // stop location provider
            if (scanViewModel.isLocationProviderRunning) {
                LocationProvider.stop()
            }
            // The flag is cleared on Main even when the provider was not running, so the next
            // available iteration starts it again.
            scanViewModel.isLocationProviderRunning = false
        }
    }

    private fun startLocationAutoDetectionLoop() {
        // One fetch runs at launch, whatever the location state, before the lifecycle-bound loop
        // begins.
        lifecycleScope.launch {
            scanViewModel.fetchQuicktuneChannelsAsync()

            // update on lifecycle start to avoid significant work on background
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // begin busy loop
                while (true) {
                    // repeatOnLifecycle cancels this endless loop at ON_STOP and restarts it from
                    // the top at each ON_START. The loop ends only through cancellation, which the
                    // delays honor.
                    if (LocationProvider.isLocationAvailable()) {
                        handleLocationAvailableLoop()
                    } else {
                        handleLocationUnavailableLoop()
                    }
                    // wait for next interation
                    delay(LOCATION_AUTO_DETECTION_LOOP_INTERVAL_MILLIS)
                }
            }
        }
    }
}
