/*
 * Runs one detection round for a recorded video and returns the outcome to the caller through
 * setResult. The launching intent names a recording, which is converted with FFmpeg on an IO
 * coroutine into a small, silent, square clip. The clip is then uploaded as multipart form data
 * together with timestamp, frames, zoom, device and optional location parts. A 202 answer that is
 * not final starts a loop that polls the session status every three seconds under a thirty-second
 * timeout. A final answer ends the session in one of three ways: a single candidate audio channel
 * is confirmed by PATCH, several are offered in a picker dialog, and no list goes straight to the
 * result. All timers share mHandler, and removeCallbacks stops them whenever a final answer, an
 * error or the picker dialog takes over.
 */
package com.quanovia.quanovia.detection

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.authentication.AuthenticationActivity
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.HttpError
import com.quanovia.quanovia.data.model.api.requests.PatchSyncStatusRequestBody
import com.quanovia.quanovia.data.model.api.responses.DetectStatusResult
import com.quanovia.quanovia.data.model.api.responses.Notification
import com.quanovia.quanovia.data.model.api.responses.ServerError
import com.quanovia.quanovia.data.network.WelrevikApi
import com.quanovia.quanovia.data.network.model.AudioChannel
import com.quanovia.quanovia.databinding.ActivityDetectingBinding
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.managers.AudioSessionManager
import com.quanovia.quanovia.scaffold.NavigationDrawerFragment
import com.quanovia.quanovia.scaffold.WelrevikActionBar
import com.quanovia.quanovia.streaming.PlayingParams
import com.quanovia.quanovia.streaming.WelrevikService
import com.quanovia.quanovia.ui.dialog.AlternativeChannelsListFragment
import com.quanovia.quanovia.ui.dialog.ChannelsObject
import com.quanovia.quanovia.ui.dialog.OnChannelSelectedListener
import com.quanovia.quanovia.ui.dialog.OnDismissListener
import com.quanovia.quanovia.utils.ConnectivityUtil
import com.quanovia.quanovia.utils.DeviceIdFetcher
import com.quanovia.quanovia.utils.DialogUtil
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FilesUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.JsonUtils
import com.quanovia.quanovia.utils.KillAbleTimerRunnable
import com.quanovia.quanovia.utils.NotificationDialogBuilder
import com.quanovia.quanovia.utils.TokenUtils
import com.quanovia.quanovia.utils.Welrevik
import com.quanovia.quanovia.utils.ffmpeg.FFmpegBuilder
import com.quanovia.quanovia.utils.ffmpeg.FFmpegInputBuilder
import com.quanovia.quanovia.utils.ffmpeg.FFmpegOutputBuilder
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * Besides hosting the detection screen, it receives location callbacks, which are used only when
 * the server requires location. It also receives cancel-button and drawer callbacks from the
 * shared action bar, and the end of the sync animation from DetectionFragment.
 */
class DetectingActivity : FragmentActivity(),
    DetectionFragment.SyncingAnimationListener,
    GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
    LocationListener,
    WelrevikActionBar.CancelButtonClickListener,
    NavigationDrawerFragment.NavigationDrawerCallbacks {
    private lateinit var binding: ActivityDetectingBinding
    var welrevikActionBar = WelrevikActionBar()
    /**
     * Counts failed status polls. It is reset only in onCreate, so it keeps adding up across the
     * whole session.
     */
    var mRequestsErrorCounter = 0

    /**
     * One handler carries the upload, polling and timeout runnables. Handler() binds to the looper
     * of the thread that builds the activity, so all of them run on that thread.
     */
    private val mHandler = Handler()
    private var detectionFragment: DetectionFragment? = null
    /**
     * The timer runnables are created once and reused. allowStart() supplies what is posted to
     * start one, and kill() is used when removing it.
     */
    private val detectionStatusRequest = DetectionStatusRequest()
    private val detectionTimeout = DetectionTimeout()
    private val startDetect: Runnable = StartDetect()
    private val detectUpload = DetectUpload()
    private val detectStatusCallback = DetectStatusCallback()

    private val detectCallback = DetectCallback()

    /**
     * Points at the raw recording first. After a successful conversion it is switched to
     * detection.mov, and recordedMimeType is switched with it; DetectUpload reads whichever pair
     * is set.
     */
    private var recordedFile: File? = null
    private var recordedMimeType: String? = null
    private var frames: String? = null
    private var sessionId: String? = null
    private var welrevikApi: WelrevikApi? = null

    private var convertedDir: File? = null

    private var currentPhase: String? = null
    private var zoomFactor: Double = 0.0
    private var deepTv: Boolean = false

    private var mockResult = false

    /**
     * Selects the analytics events and the server cancel that cancelDetection sends. It moves from
     * UPLOADING to DETECTING on the first non-final 202 from the upload call, and to SYNC in
     * startAudio.
     */
    private var status = DetectionFragment.SyncStatus.UPLOADING
    /**
     * Holds the latest server answer. Both callbacks overwrite it, and it is patched in place
     * after a channel is confirmed; startAudio reads it to decide success.
     */
    private var detectResult: DetectStatusResult? = null
    private var detectingActivityResult: DetectingActivityResult? = null

    /**
     * Set when the sync animation ends while the app is in the background. onStart then finishes
     * with RESULT_OK.
     */
    private var isSyncComplete = false
    /**
     * A value of -1 marks a missing intent extra and makes startUpload fail.
     */
    private var captureTsNtp = 0L
    private var mGoogleApiClient: GoogleApiClient? = null
    private var mLastAccurateLocation: Location? = null
    /**
     * The largest Location.accuracy that is accepted. onLocationChanged drops fixes with a larger
     * value.
     */
    private var mMinAccuracy = 0f
    private var mLocationRequired = false
    /**
     * Latches the first final status answer, so later poll replies cannot open a second dialog or
     * send a second PATCH.
     */
    private var scanDetected = false

    /**
     * Sets up the screen and decides whether live location updates are needed. It then starts the
     * conversion and upload chain at once; nothing waits for a location fix.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRequestsErrorCounter = 0
        binding = DataBindingUtil.setContentView(this, R.layout.activity_detecting)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        replaceFragment(DetectionFragment().also { detectionFragment = it })
        val drawerLayout: DrawerLayout = findViewById(R.id.drawer_layout)
        welrevikActionBar.setupActionBar(this, this, R.id.navigation_drawer, drawerLayout)
        welrevikActionBar.setCancelButtonVisibility(true)
        welrevikActionBar.setNavDrawerEnabled(false)

        mockResult = false

        mLocationRequired = ServerAccess.getInstance().isLocationRequired()
        val limit = ServerAccess.getInstance().getDistanceLimit()
        // A missing distance limit turns location off even when the server flags it as required.
        // Otherwise mMinAccuracy is copied from the limit.
        if (limit == null) {
            mLocationRequired = false
        }

        if (mLocationRequired) {
            mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()

            mMinAccuracy = 0f
            if (limit != null) {
                mMinAccuracy = limit.minAccuracy
            }
        } else {
            // Without location, a placeholder fix at 0,0 with accuracy 1 and the current time is
            // stored, and the threshold is set to the same accuracy.
            mLastAccurateLocation = Location("").apply {
                latitude = 0.0
                longitude = 0.0
                time = System.currentTimeMillis()
                accuracy = 1f
            }
            mMinAccuracy = 1f
        }

        startUpload()
    }

    override fun onCancelButtonClick() {
        onCloseButtonClicked()
    }

    /**
     * Shared by the action-bar cancel button, the back press and dismissal of the channel picker.
     * It reports the cancellation to analytics and the server, stops the audio sync with a user
     * reason and returns RESULT_CANCELED.
     */
    private fun onCloseButtonClicked() {
        cancelDetection()
        AudioSessionManager.getInstance().stopSyncWithReason(WelrevikService.SyncStopReason.USER)
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onNavigationDrawerItemSelected(viewId: Int) {
    }

    /**
     * With clearTop, the target starts in a fresh task that replaces the current one, and this
     * activity finishes. Without it, this activity stays on the back stack. In both cases the
     * target gets CalledFromSync=true and no transition animation.
     */
    private fun nextActivity(nextActivity: Class<*>, clearTop: Boolean) {
        val intent = Intent(this, nextActivity)
        val intentFlags = Intent.FLAG_ACTIVITY_NO_ANIMATION

        intent.flags = intentFlags or (
                if (clearTop)
                    (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                else
                    0
                )
        intent.putExtra("CalledFromSync", true)
        startActivity(intent)

        if (clearTop)
            finish()
    }

    @SuppressLint("MissingPermission")
    override fun onConnected(dataBundle: Bundle?) {
        try {
            // LOCATION
            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            locationRequest.interval = 1000L

            mGoogleApiClient?.let {
                val lastLocation = LocationServices.FusedLocationApi.getLastLocation(it)
                if (lastLocation != null) {
                    onLocationChanged(lastLocation)
                }
                LocationServices.FusedLocationApi.requestLocationUpdates(it, locationRequest, this)
            }
        } catch (ex: Exception) {
            Log.e("welrevik-location               ", "Location error: $ex")
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        // no op
    }

    override fun onLocationChanged(location: Location) {
        val now = System.currentTimeMillis()
        // Fixes older than 120000 ms (two minutes) are dropped. For example, a cached fix taken
        // 150 s ago returns here without changing anything.
        if (now - location.time > 120000L) {
            Log.v("welrevik-location               ", "stored location too old. ignore")
            return
        }

        // Accuracy is a radius, so a larger value is worse. With mMinAccuracy 50, a fix of 80 is
        // ignored and a fix of 30 replaces mLastAccurateLocation. A value equal to the threshold
        // is accepted.
        if (location.accuracy > mMinAccuracy) {
            Log.v("welrevik-location               ", "New location not accurate enough. ignore")
        } else {
            mLastAccurateLocation = location
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // no op
    }

    /**
     * In the background the finish is put off until onStart via isSyncComplete; in the foreground
     * the result is returned at once.
     */
    override fun onSyncAnimationComplete(isAppInBackground: Boolean) {
        EventUtils.logEvent("sync_stop")
        if (isAppInBackground) {
            isSyncComplete = true
        } else {
            finishWithResultOK()
        }
    }

    /**
     * Returns the stored DetectingActivityResult, if any, under DETECTING_RESULT. When none exists
     * yet, the caller still gets RESULT_OK with an intent that lacks this extra.
     */
    private fun finishWithResultOK() {
        val intent = Intent()
        detectingActivityResult?.let { result ->
            intent.putExtra(DETECTING_RESULT, result)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * During UPLOADING no session exists yet, so neither events nor a server cancel are sent.
     * DETECTING logs both the detect and the sync cancellation, and SYNC logs only the latter.
     */
    private fun cancelDetection() {
        val bundle = Bundle()
        bundle.putString("session_id", sessionId)
        bundle.putString("reason", "user_tap")

        when (status) {
            DetectionFragment.SyncStatus.DETECTING -> {
                EventUtils.logEvent("detect_canceled", bundle)
                EventUtils.logEvent("sync_canceled", bundle)
                sendCancelDetectToServer()
            }

            DetectionFragment.SyncStatus.SYNC -> {
                EventUtils.logEvent("sync_canceled", bundle)
                sendCancelDetectToServer()
            }

            else -> {}
        }
    }

    /**
     * Fire-and-forget: the outcome is only logged and does not hold up the closing activity. A
     * null or empty sessionId sends no request.
     */
    private fun sendCancelDetectToServer() {
        if (!TextUtils.isEmpty(sessionId)) {
            ServerAccess.getInstance().api.cancelDetection(sessionId).enqueue(object : Callback<DetectStatusResult>() {
                override fun success(result: DetectStatusResult?, response: Response<DetectStatusResult>?) {
                    // Only status 200 counts as success. Any other code, including other 2xx
                    // codes, is logged as a cancellation error.
                    if (response != null && response.code() == 200) {
                        Log.i("welrevik-detection              ", "Detection cancellation successful for $sessionId")
                    } else {
                        Log.i("welrevik-detection              ", "Detection cancellation error for $sessionId")
                    }
                }

                override fun failure(callError: CallError) {
                    Log.e("welrevik-detection              ", "Detection cancellation error for $sessionId: ${ServerAccess.parseError(callError)}")
                }
            })
        }
    }

    private fun handleNotificationAndMessage(
        notificationObject: Notification,
        message: String?,
        postNotification: Runnable?
    ) {
        NotificationDialogBuilder(this, postNotification).showNotificationOrMessage(
            notificationObject,
            message
        )
    }

    /**
     * Returns true only when the error is an HttpError whose server error carries a notification.
     * That notification is then shown, and postNotification is handed to the dialog builder. In
     * every other case, including a null error, postNotification runs at once and false is
     * returned.
     */
    fun handleNotificationInError(
        error: CallError?,
        postNotification: Runnable?
    ): Boolean {
        val httpError = error as? HttpError
        val serverError = httpError?.serverError
        val notification = serverError?.notification
        return notification?.let {
            handleNotificationAndMessage(it, null, postNotification)
            true
        } ?: run {
            postNotification?.run()
            false
        }
    }

    /**
     * Stops all timers, then shows an error dialog whose callback reports a failed sync and closes
     * with RESULT_CANCELED. A call made while finishing only logs, so failures that arrive after
     * the screen closes do nothing.
     */
    private fun onError(msg: String) {
        Log.e("welrevik-detection              ", "Detection failed: $msg")
        if (isFinishing) return

        removeCallbacks()
        val callback = {
            if (isFinishing.not()) {
                failedSync()
                finish()
            }
        }

        // provide user feedback that there is no internet
        if (ConnectivityUtil.hasInternetAccess(this).not()) {
            // When offline, the offline dialog is shown in addition to the default error dialog,
            // and both share the callback. Its isFinishing check keeps a second dismissal from
            // running failedSync again.
            DialogUtil.createOfflineDialog(this, callback).show()
        }

        DialogUtil.createDefaultErrorDialog(
            this,
            FirebaseCfg.getString("asset_detecting_failed_text"),
            msg,
            callback
        ).show()
    }

    private fun failedSync() {
        EventUtils.logEvent("sync_failed")
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun removeCallbacks() {
        // Each timer runnable is killed first and its return value is used as the token. The final
        // null call then clears every pending callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(detectionStatusRequest.kill())
        mHandler.removeCallbacksAndMessages(detectionTimeout.kill())
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Reads the launch extras. A missing file name, MIME type or capture timestamp, or a file that
     * is missing or zero-length, ends in the conversion-failed error. Otherwise leftover FFmpeg
     * outputs are cleared and conversion starts. ZOOM_FACTOR defaults to -1.0 and DEEP_TV to false
     * when absent.
     */
    private fun startUpload() {
        convertedDir = filesDir
        val intent = intent
        currentPhase = "Converting"
        status = DetectionFragment.SyncStatus.UPLOADING

        val recordedFileName = intent.getStringExtra(FILENAME)
        frames = intent.getStringExtra(FRAMES)
        recordedMimeType = intent.getStringExtra(MIME_TYPE)
        captureTsNtp = intent.getLongExtra(CAPTURE_TS_NTP, -1L)
        zoomFactor = intent.getDoubleExtra(ZOOM_FACTOR, -1.0)
        deepTv = intent.getBooleanExtra(DEEP_TV, false)

        if (recordedFileName == null || recordedMimeType == null || captureTsNtp == -1L) {
            val failedStr = getString(R.string.detecting_conversion_failed)
            onError(failedStr)
            Log.e("welrevik-vision                 ", "conversion failed. filename=$recordedFileName, recordedMimeType=$recordedMimeType, captureTsNtp=$captureTsNtp")
            return
        }

        val file = File(recordedFileName)
        recordedFile = file
        if (!file.exists() || file.length() == 0L) {
            val failedStr = getString(R.string.detecting_conversion_failed)
            onError(failedStr)
            Log.e("welrevik-vision                 ", "Upload failed. recordedFile: $recordedFileName doesn't exist!")
            return
        }

        deleteOldFFmpegVersions()
        extractAndConvert(file.absolutePath)
    }

    /**
     * FFmpeg.execute blocks the calling thread, so this is called from the IO dispatcher in
     * extractAndConvert. The output name is fixed, so an earlier detection.mov is deleted first;
     * otherwise a stale file could pass the existence check.
     */
    internal fun convertToMov(): Boolean {
        val outputFile = File(convertedDir, "detection.mov")
        FilesUtils.deleteFileIfExist(outputFile)
        val ffmpegCommand: String = getFfmpegExecutionCommand(recordedFile, outputFile)
        return executeFfmpegCommand(outputFile, ffmpegCommand)
    }

    /**
     * Success needs both RETURN_CODE_SUCCESS and a non-empty output file. The
     * WelrevikNonFatalException objects are built only as log text and are not thrown here. Every
     * failure path returns false.
     */
    private fun executeFfmpegCommand(fDestFile: File, ffmpegCommand: String): Boolean {
        var rc: Int = FFmpeg.execute(ffmpegCommand)
        return when (rc) {
            RETURN_CODE_SUCCESS -> {
                // Command execution completed successfully.
                if (fDestFile.exists()) {
                    val length = fDestFile.length()
                    if (length != 0L) {
                        Log.d("welrevik-vision                 ", "Video file converted by FFmpeg to: ${fDestFile.name}")
                        true
                    } else {
                        var exception = WelrevikNonFatalException("${fDestFile.absolutePath}is empty file")
                        Log.e("welrevik-vision                 ", "FFMpeg error: $exception")
                        false
                    }
                } else {
                    var exception = WelrevikNonFatalException("${fDestFile.absolutePath}wasn't created!")
                    Log.e("welrevik-vision                 ", "FFMpeg error: $exception")
                    false
                }
            }
            RETURN_CODE_CANCEL -> {
                // Command execution cancelled by user.
                var exception = WelrevikNonFatalException("FFMPEG command execution cancelled by user.")
                Log.e("welrevik-vision                 ", "FFMpeg error: $exception")
                false
            }
            else -> {
                // Command execution failed.
                var exception = WelrevikNonFatalException(
                    String.format(
                        Locale.ENGLISH,
                        "FFMPEG failed! Command execution failed with rc=%d and the output below.",
                        rc
                    )
                )
                Log.e("welrevik-vision                 ", "FFMpeg error: $exception")
                // For unexpected return codes the last FFmpeg command output is logged as well and
                // printed, so the cause of the failure is visible.
                Log.d("welrevik-vision                 ", "FFMpeg error: ${Config.getLastCommandOutput()}")
                Config.printLastCommandOutput(4)
                false
            }
        }
    }

    /**
     * Builds a command that drops audio and passes frame timestamps through unchanged. The filter
     * rotates 90° clockwise unless the input is already portrait, scales to 640 px wide keeping
     * the aspect ratio, keeps the bottom 640x640 square and resamples to 5 fps. For example, a
     * 1920x1080 frame becomes 1080x1920, then about 640x1138, and the crop starts near y=498.
     */
    private fun getFfmpegExecutionCommand(inputFile: File?, outputFile: File): String {
        (application as App).shouldUseDeepTv()
        return FFmpegBuilder()
            .overrideOutputFiles(true)
            .setVerbosity(FFmpegBuilder.Verbosity.DEBUG)
            .addInput(FFmpegInputBuilder().setFile(inputFile ?: File("")))
            .addOutput(FFmpegOutputBuilder().setFile(outputFile).disableAudio(true).setVideoFilter("transpose=1:portrait,scale=640:-1,crop=640:640:0:in_h-640,fps=fps=5")
            .setVideoSyncMethod(FFmpegOutputBuilder.VideoSyncMethod.passthrough)).build()
    }

    private fun deleteOldFFmpegVersions() {
        // Deletes any files in filesDir whose names are listed in DETECTION_FFMPEG_OLD_FILENAMES.
        for (fileName in Welrevik.DETECTION_FFMPEG_OLD_FILENAMES) {
            val file = File(filesDir, fileName)
            FilesUtils.deleteFileIfExist(file)
        }
    }

    /**
     * Finalises the session. The playing params default to just the session id. When the result
     * says synced, they are replaced by the result id, the selected channel and the tuner. Success
     * is decided only by a non-empty detectResult.channel, independent of the synced flag.
     */
    private fun startAudio() {
        var params = PlayingParams(sessionId)
        detectResult?.let { result: DetectStatusResult ->
            if (result.synced) {
                val selectedChannel = result.selectedAudioChannel
                params = PlayingParams.Builder()
                    .setSessionId(result.id)
                    .setChannel(selectedChannel)
                    .build().apply {
                        tunerId = result.tuner
                    }
            }
        }

        // If the server didn't assign a channel, the session has failed
        val channel = detectResult?.channel
        val sessionSuccess = TextUtils.isEmpty(channel).not()

        // Success returns at once. On failure, the result with its failureReason is only stored;
        // it is returned later by finishWithResultOK from onSyncAnimationComplete or onStart.
        if (sessionSuccess) {
            Log.i("welrevik-detection              ", "Detection succeeded")
            detectingActivityResult = DetectingActivityResult(true, false, params, null)
        } else {
            Log.d("welrevik-detection              ", "Detection failed")
            detectingActivityResult = DetectingActivityResult(false, true, null, detectResult?.failureReason)
        }

        // Timers are stopped before the SYNC status is shown, so the thirty-second timeout cannot
        // raise an error over the final screen.
        removeCallbacks()
        detectionFragment?.setStatus(
            FirebaseCfg.getString("asset_state_sync_text"),
            DetectionFragment.SyncStatus.SYNC,
            detectResult
        )
        status = DetectionFragment.SyncStatus.SYNC

        if (sessionSuccess) finishWithResultOK()
    }

    /**
     * Confirms the chosen channel with a PATCH on the current session id. A synced reply copies
     * the channel, its name and its latency into detectResult, so startAudio sees a non-empty
     * channel and reports success. A failure shows any server notification and then goes through
     * onError.
     */
    private fun sendDetectionSessionStatus(selectedAudioChannel: AudioChannel) {
        val call = welrevikApi?.patchStatus(detectResult?.id, PatchSyncStatusRequestBody(selectedAudioChannel.id))
        val callback: Callback<DetectStatusResult> = object : Callback<DetectStatusResult>() {
            override fun success(result: DetectStatusResult?, response: Response<DetectStatusResult>?) {
                if (result != null && result.synced) {
                    try {
                        // An exception while copying is only logged. startAudio still runs with
                        // whatever fields were set before it.
                        detectResult?.selectedAudioChannel = selectedAudioChannel
                        detectResult?.channel = selectedAudioChannel.name
                        detectResult?.latency = selectedAudioChannel.latency
                        Log.d("welrevik-detection              ", "Sync latency = " + detectResult?.latency)
                    } catch (exception: Exception) {
                        Log.e("welrevik-detection              ", "Error while sync pach: $exception")
                    }
                    startAudio()
                }
            }

            override fun failure(callError: CallError) {
                handleNotificationInError(callError, null)
                onError(ServerAccess.parseError(callError))
            }
        }
        call?.enqueue(callback)
    }

    private fun replaceFragment(fragment: Fragment) {
        // commitAllowingStateLoss lets the replacement happen even after the activity state was
        // saved; the transaction may then be lost if that state is restored.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_main_container, fragment)
            .commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        // onCloseButtonClicked already sets RESULT_CANCELED and calls finish. The super call then
        // runs the default back handling.
        onCloseButtonClicked()
        super.onBackPressed()
    }

    /**
     * Without an auth token, the user is sent to AuthenticationActivity in a new task and this
     * activity finishes. A sync that completed in the background is finished here. The location
     * client connects on every start and disconnects in onStop.
     */
    override fun onStart() {
        super.onStart()

        if (!TokenUtils.hasAuthToken()) {
            nextActivity(AuthenticationActivity::class.java, true)
        }

        if (isSyncComplete) {
            finishWithResultOK()
        }

        // Location
        if (mLocationRequired) {
            mGoogleApiClient?.connect()
        }
    }

    override fun onStop() {
        // Location
        if (mLocationRequired) {
            mGoogleApiClient?.disconnect()
        }
        super.onStop()
    }

    private fun extractAndConvert(filePath: String?) {
        // The coroutine belongs to lifecycleScope, so it is cancelled with the activity.
        // Conversion runs on Dispatchers.IO, and the rest resumes on the main thread.
        lifecycleScope.launch {
            val success = withContext(Dispatchers.IO) {
                if (!convertToMov()) {
                    Log.e("welrevik-vision                 ", "Failed to convert mp4 to mov using FFMpeg")
                    false
                } else {
                    true
                }.also { converted ->
                    // The input recording is deleted only after a successful conversion.
                    val file = filePath?.takeIf { converted }?.let { File(it) }
                    file?.apply {
                        if (!delete()) {
                            Log.d("welrevik-detection              ", "Unable to delete ${file.absolutePath}")
                        }
                    }
                }
            }

            // If the user closed the screen during conversion, no upload starts.
            if (isFinishing) {
                return@launch
            }

            // Detection goes ahead either way. On success the converted mov replaces the
            // recording; on failure the original file and MIME type are uploaded as they are.
            if (success) {
                recordedMimeType = "video/mov"
                recordedFile = File(convertedDir, "detection.mov")
                startDetect.run()

            } else {
                startDetect.run()
            }
        }
    }

    /**
     * Offers the candidate channels. Picking one sends it to the server through
     * sendDetectionSessionStatus and logs user_selected_channel; dismissing closes the detection
     * as a user cancel. Callers stop all timers before showing it, so no timeout fires while the
     * user chooses.
     */
    private fun showACRDialog(channelsObject: ChannelsObject) {
        val fragment = AlternativeChannelsListFragment.newInstance(channelsObject)
        fragment.onChannelSelectedListener = object : OnChannelSelectedListener {
            override fun onChannelSelected(channel: AudioChannel) {
            sendDetectionSessionStatus(channel)
            EventUtils.logEvent("user_selected_channel")
            }
        }
        fragment.onDismissListener = object : OnDismissListener {
            override fun onDismiss() {
            onCloseButtonClicked()
            }
        }
        fragment.show(supportFragmentManager, null)
    }

    /**
     * Handles the reply to the upload request. A 202 that is not synced, syncing or failed means
     * the server is still working: the first such reply stores the session id, shows DETECTING and
     * starts polling. Any other reply is final and is resolved at once, without the scanDetected
     * latch used for polls.
     */
    private inner class DetectCallback : Callback<DetectStatusResult>() {
        override fun success(result: DetectStatusResult?, response: Response<DetectStatusResult>?) {
            try {
                detectResult = result
                // Details are logged only when the reply cannot be used: the activity is
                // finishing, or the result or response is null. Processing still continues
                // afterwards.
                if (isFinishing || result == null || response == null) {
                    var url: String = ""
                    try {
                        url = response?.raw()?.request?.url.toString()
                    }
                    catch (_: Exception) {}
                    Log.d(
                        "welrevik-detection              ", "Detection success: " +
                                "   url = $url" +
                                "    status = ${response?.code()}" +
                                "    result = $result"
                    )
                }

                // For example, a 202 with synced, sync and failed all false keeps detection going.
                // A 200, or a 202 with failed=true, falls into the final branch.
                if (response?.code() == 202 &&
                    (result == null || !result.synced) &&
                    (result == null || !result.sync) &&
                    (result == null || !result.failed) &&
                    !mockResult
                ) {
                    if (sessionId == null) {
                        detectionFragment?.setStatus(FirebaseCfg.getString("asset_state_detect_text"), DetectionFragment.SyncStatus.DETECTING, result)
                        status = DetectionFragment.SyncStatus.DETECTING
                        sessionId = result?.id
                        mHandler.post(detectionStatusRequest.allowStart())
                    }
                } else {
                    // Channel handling needs a synced or syncing result with a non-null candidate
                    // list. Otherwise startAudio decides from the current channel field.
                    if (result != null &&
                        (result.synced || result.sync) &&
                        result.possibleAudioChannels != null
                    ) {
                        // user should choose his channel or deny it
                        val possibleAudioChannels = result.possibleAudioChannels
                        // More than one candidate requires a user choice, so the timers stop
                        // before the dialog. A single candidate is confirmed directly.
                        if ((possibleAudioChannels?.size ?: 0) > 1) {
                            removeCallbacks()
                            showACRDialog(ChannelsObject(result.possibleAudioChannels ?: emptyList()))
                        }
                        else {
                            val selectedAudioChannel = result.possibleAudioChannels?.get(0) ?: AudioChannel()
                            sendDetectionSessionStatus(selectedAudioChannel)
                        }
                    } else {
                        startAudio()
                    }
                }
            } catch (exception: Exception) {
                // Any exception stops the timers but shows no dialog, so the screen stays on its
                // current status.
                exception.printStackTrace()
                removeCallbacks()
            }
        }

        /**
         * Upload failures end the session at once, unlike status polls, which tolerate several
         * failures.
         */
        override fun failure(callError: CallError) {
            if (!handleNotificationInError(callError, null)) {
                Log.e("welrevik-detection              ", "Upload error")
            }
            onError(ServerAccess.parseError(callError))
        }
    }

    /**
     * Handles each status poll. While the server still answers 202 without a final flag, polling
     * continues on its own schedule. The first final answer is processed once, guarded by
     * scanDetected, and for a single candidate it also logs channel_selected.
     */
    private inner class DetectStatusCallback : Callback<DetectStatusResult>() {
        override fun success(result: DetectStatusResult?, response: Response<DetectStatusResult>?) {
            try {
                detectResult = result
                if (response?.code() == 202 &&
                    (result == null || !result.synced) &&
                    (result == null || !result.sync) &&
                    (result == null || !result.failed) &&
                    !mockResult
                ) {
                    // sessionId is normally set by DetectCallback before polling starts, so this
                    // applies only if it was still null.
                    if (sessionId == null) {
                        sessionId = result?.id
                        mHandler.post(detectionStatusRequest.allowStart())
                    }
                } else {
                    if (scanDetected) return
                    scanDetected = true

                    if (result != null &&
                        (result.synced || result.sync) &&
                        result.possibleAudioChannels != null
                    ) {
                        // user should choose his channel or deny it
                        val possibleAudioChannels = result.possibleAudioChannels
                        if ((possibleAudioChannels?.size ?: 0) > 1) {
                            removeCallbacks()
                            showACRDialog(ChannelsObject(result.possibleAudioChannels ?: emptyList()))
                        }
                        else {
                            val params = Bundle()
                            params.putString("channel_id", result.possibleAudioChannels?.get(0)?.id)
                            EventUtils.logEvent("channel_selected", params)
                            val selectedAudioChannel = result.possibleAudioChannels?.get(0) ?: AudioChannel()
                            sendDetectionSessionStatus(selectedAudioChannel)
                        }
                    } else {
                        startAudio()
                    }
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                removeCallbacks()
            }
        }

        override fun failure(callError: CallError) {
            // Failures are tolerated until the counter passes 5. The first five are ignored while
            // polling keeps re-posting itself; the sixth and later ones stop everything, cancel
            // all requests and show the error. Even then, a failure whose message equals
            // "canceled" (ignoring case) is skipped.
            mRequestsErrorCounter++
            if (mRequestsErrorCounter > 5) {
                if (CANCELED.equals(callError.message, ignoreCase = true)) {
                    return
                }
                removeCallbacks()
                ServerAccess.getInstance().cancelAllRequests()
                handleNotificationInError(callError, null)
                onError(ServerAccess.parseError(callError))
            }
        }
    }

    /**
     * Builds the multipart detection request and sends it once. Location parts are included only
     * when the fused provider has a usable last fix; they are left out otherwise, including when
     * the lookup fails. Both paths use detectCallback.
     */
    internal inner class DetectUpload : KillAbleTimerRunnable() {
        override fun performRun() {
            if (isFinishing) return
            val fp = ServerAccess.getFilePart("capture", recordedMimeType, recordedFile, "capture.bin")
            val timestamp: Long = getNormalizedCaptureTs()
            val featurePassFlags: String = JsonUtils.objectToJson(FirebaseCfg.getAllFeaturePassFlags())

            val timestampPart: RequestBody = createNumericalPart(timestamp)
            // Missing frames are sent as an empty JSON-typed part instead of being omitted.
            val framesPart: RequestBody = (frames ?: "").toRequestBody("application/json".toMediaTypeOrNull())
            // The length comes from whichever file is current, or is 0 when none is set.
            val fileLengthPart: RequestBody = createNumericalPart(recordedFile?.length() ?: 0L)
            val isAdPart: RequestBody = createBooleanPart(false)
            val deviceId: RequestBody = createStringPart(DeviceIdFetcher.getLastFetchedDeviceId())
            val zoomFactorPart: RequestBody = createNumericalPart(zoomFactor)
            val deepTvPart: RequestBody = createBooleanPart(deepTv)
            val featurePassPart: RequestBody = createStringPart(featurePassFlags)
            Log.v("welrevik-detection              ", "Sync request form data: timestamp=$timestamp, deep_tv=${deepTv}, zoom_factor=$zoomFactor, videosize=${recordedFile?.length()}, feature_pass=$featurePassFlags, frames=$frames")
            // The lookup is asynchronous and its listeners are bound to this activity, so the
            // request goes out only after a location answer arrives.
            LocationServices.getFusedLocationProviderClient(this@DetectingActivity)
                .getLastLocation()
                .addOnSuccessListener(this@DetectingActivity, OnSuccessListener<Location?> { location: Location? ->
                    if (location != null && isLocationValid(location.latitude, location.longitude)) {
                        val lat: RequestBody = createNumericalPart(location.latitude)
                        val long: RequestBody = createNumericalPart(location.longitude)
                        val accuracy: RequestBody = createNumericalPart(location.accuracy)
                        var altitude: RequestBody = createNumericalPart(location.altitude)
                        var verticalAccuracy: RequestBody = createNumericalPart(location.verticalAccuracyMeters)
                        welrevikApi?.let {
                            // isAdPart fills two parameters, so both carry false.
                            it.detect(
                                timestampPart,
                                framesPart,
                                fileLengthPart,
                                lat,
                                long,
                                accuracy,
                                altitude,
                                verticalAccuracy,
                                isAdPart,
                                isAdPart,
                                deviceId,
                                zoomFactorPart,
                                deepTvPart,
                                featurePassPart,
                                fp
                            )?.enqueue(detectCallback
                            )
                        }
                    } else {
                        // Allow detection without location
                        welrevikApi?.let {
                            it.detect(
                                timestampPart,
                                framesPart,
                                fileLengthPart,
                                null,
                                null,
                                null,
                                null,
                                null,
                                isAdPart,
                                isAdPart,
                                deviceId,
                                zoomFactorPart,
                                deepTvPart,
                                featurePassPart,
                                fp
                            )
                            ?.enqueue(detectCallback)
                        }
                    }
                })
                .addOnFailureListener {
                    // Allow detection without location
                    welrevikApi?.let {
                        it.detect(
                            timestampPart,
                            framesPart,
                            fileLengthPart,
                            null,
                            null,
                            null,
                            null,
                            null,
                            isAdPart,
                            isAdPart,
                            deviceId,
                            zoomFactorPart,
                            deepTvPart,
                            featurePassPart,
                            fp
                        )
                        ?.enqueue(detectCallback)
                    }
                }

            // Armed 30000 ms after the location lookup starts, so the budget covers the lookup,
            // the upload and the polling. Only removeCallbacks clears it; that runs from
            // startAudio, onError, the picker paths and the callbacks' exception handlers.
            mHandler.postDelayed(detectionTimeout.allowStart(), 30000L)
        }

        private fun createStringPart(value: String): RequestBody {
            return value.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        }

        private fun createBooleanPart(value: Boolean): RequestBody {
            return value.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        }

        /**
         * Plain-text parts carry Kotlin's toString form; for example, 1.5 becomes "1.5" and true
         * becomes "true".
         */
        private fun createNumericalPart(value: Number): RequestBody {
            return value.toString().toRequestBody("text/plain".toMediaTypeOrNull())
        }

        /**
         * The capture timestamp from the intent is sent unchanged.
         */
        private fun getNormalizedCaptureTs() = captureTsNtp
        /**
         * A fix counts as valid only if both coordinates differ from exactly 0.0, so the 0,0
         * placeholder is never sent as a location.
         */
        private fun isLocationValid(longitude: Double, latitude: Double): Boolean =
            latitude != 0.0 && longitude != 0.0
    }

    private inner class DetectionStatusRequest : KillAbleTimerRunnable() {
        /**
         * Polls the session status with the current time in ms. It re-posts itself every 3000 ms,
         * whatever the reply, until removeCallbacks clears the handler or the activity is
         * finishing. For example, about ten polls fit inside the 30 s timeout when polling starts
         * right after the upload.
         */
        override fun performRun() {
            if (isFinishing) return
            welrevikApi?.let {
                it.DetectStatus(
                    sessionId,
                    System.currentTimeMillis()
                )?.enqueue(detectStatusCallback)
            }
            mHandler.postDelayed(detectionStatusRequest, 3000L)
        }
    }


    private inner class DetectionTimeout : KillAbleTimerRunnable() {
        /**
         * Fires when no final answer stopped the timers within 30 s of the upload. Polling is
         * stopped, and onError shows the timeout text, which leads to RESULT_CANCELED.
         */
        override fun performRun() {
            if (isFinishing) return
            mHandler.removeCallbacksAndMessages(detectionStatusRequest.kill())
            val timeoutText = FirebaseCfg.getString("asset_detection_timeout_text")
            onError(timeoutText)
        }
    }

    private inner class StartDetect : Runnable {
        /**
         * Called on the main thread after conversion. It stores the API instance from
         * ServerAccess, which the upload and polling runnables read, and then posts the upload.
         */
        override fun run() {
            if (isFinishing) return

            currentPhase = "Upload"
            welrevikApi = ServerAccess.getInstance().api
            currentPhase = "Detect"
            mHandler.post(detectUpload.allowStart())
        }
    }

    /**
     * Holds the intent extra keys for the launch parameters and the returned result. CANCELED is
     * compared with a failed call's message so that cancelled polls can be skipped.
     */
    companion object {
        private const val CANCELED = "canceled"

        const val FILENAME = "DetectingActivity.fileName"
        const val FRAMES = "DetectingActivity.frames"
        const val MIME_TYPE = "DetectingActivity.mimeType"
        const val CAPTURE_TS_NTP = "DetectingActivity.captureTsNtp"
        const val ZOOM_FACTOR = "DetectingActivity.zoomFactor"
        const val DEEP_TV = "DetectingActivity.deepTv"
        const val DETECTING_RESULT = "detecting_result"

        /**
         * Starts activity for result.
         * @see Activity.onActivityResult
         */
        fun startForResult(activity: Activity, videoPath: String?, frames: String?, mimeType: String?,
                           initTs: Long, deepTv: Boolean, requestCode: Int) {
            // Sets every launch extra except ZOOM_FACTOR, so activities started this way upload a
            // zoom factor of -1.0.
            val intent = Intent(activity, DetectingActivity::class.java)
            intent.putExtra(FILENAME, videoPath)
            intent.putExtra(FRAMES, frames)
            intent.putExtra(MIME_TYPE, mimeType)
            intent.putExtra(CAPTURE_TS_NTP, initTs)
            intent.putExtra(DEEP_TV, deepTv)
            intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
