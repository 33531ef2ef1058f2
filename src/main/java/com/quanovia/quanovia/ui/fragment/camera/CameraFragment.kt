/*
 * Runs the camera scanning screen: it hosts the camera view the presenter provides, gates the
 * camera preview behind the camera permission and the scan button behind location and connectivity
 * checks, and plays one of two scan animations. It also runs an optional "wrong channel" flow,
 * where the user types a channel name, picks from suggestions filtered against the host activity's
 * supported channels, and confirms it. State shared across callbacks is the nullable view binding,
 * the presenter, the deepTv flag and the live-update switch. Launchers are registered in onCreate
 * and onCreateView, the presenter and listeners are wired in onViewCreated, and onStart and onStop
 * start and stop the preview.
 */
package com.quanovia.quanovia.ui.fragment.camera

import android.Manifest
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.databinding.FragmentCameraBinding
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.show
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.ConnectivityUtil
import com.quanovia.quanovia.utils.DialogUtil
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FeatureUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.GeometryUtil
import com.quanovia.quanovia.utils.LocationServiceHelper
import com.quanovia.quanovia.utils.PermissionUtils
import com.quanovia.quanovia.vision.Vision
import com.quanovia.quanovia.vision.camera.CameraView
import com.quanovia.quanovia.vision.entities.FrameResult
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the view side of CameraContract; the presenter drives it through the overridden
 * callbacks lower in the class.
 */
class CameraFragment : Fragment(), CameraContract.View {

    /**
     * Launcher handed to the system-location popup helper; its result callback currently takes no
     * action even on RESULT_OK.
     */
    private lateinit var resolutionForLocationResultLauncher: ActivityResultLauncher<IntentSenderRequest>
    private lateinit var cameraPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Holds a value only between onCreateView and onDestroyView; every access goes through the
     * nullable getter with ?. so late callbacks silently do nothing.
     */
    private var _binding: FragmentCameraBinding? = null
    private val binding get() = _binding
    private var presenter: CameraPresenter? = null
    private lateinit var cameraOverlayDrawable: CameraOverlayDrawable
    /**
     * Main-looper handler used for the delayed scan-button setup; its pending callbacks are
     * cleared in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set to true only by setDeepTvMode and never reset, then forwarded with each created video.
     */
    private var deepTv = false

    /**
     * Starts true and is set to false once the user confirms a channel; nothing sets it back, so
     * live channel names stop updating for the rest of this fragment instance.
     */
    private var isAllowedToLiveUpdateDetectedChannelName: AtomicBoolean = AtomicBoolean(true)

    /**
     * Non-null only while attached to an activity implementing the listener interface; otherwise
     * every call through it is skipped.
     */
    private var cameraFragmentActivityListener: CameraFragmentActivityListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CameraFragmentActivityListener) {
            cameraFragmentActivityListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        cameraFragmentActivityListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate because activity-result launchers must be registered before the
        // fragment reaches STARTED.
        resolutionForLocationResultLauncher = this.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult())
        { result ->
            when (result.resultCode) {
                Activity.RESULT_OK -> {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentCameraBinding.inflate(inflater, container, false)
        // On grant, starts the preview and hides the permission view; on denial, shows the
        // rationale dialog if the system says one should be shown, else shows the permission view.
        cameraPermissionLauncher = registerForCameraPermission(
            onGranted = {
                startCameraPreview()
                binding?.permissionView?.hide()
                EventUtils.logEvent("camera_permission_did_allow")
            },
            onDenied = {
                // Explain to the user why the camera permission is needed
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    showCameraPermissionRationale()
                } else {
                    binding?.permissionView?.show()
                    EventUtils.logEvent("camera_permission_did_deny")

                }
            }
        )
        return binding?.root

    }

    /**
     * Wraps the RequestPermission contract and routes its boolean result to one of the two
     * callbacks.
     */
    private fun registerForCameraPermission(onGranted: () -> Unit, onDenied: () -> Unit): ActivityResultLauncher<String> {
        return registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                onGranted()
            } else {
                onDenied()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.isReadyForScan?.text = FirebaseCfg.getString("asset_capture_screen_align_tv_text")
        binding?.textTapToScan?.text = FirebaseCfg.getString("asset_capture_screen_tap_scan_text")
        binding?.userChannelNameEdit?.hint = FirebaseCfg.getString("asset_scan_channel_name")

        // The presenter is created only when a context is available; if it is not, presenter stays
        // null and all presenter calls become no-ops.
        context?.let {
            val scanManager = Vision.createCaptureManager(it, this.lifecycleScope)
            presenter = CameraPresenter(view = this, captureManager = scanManager,)
            presenter?.setupCameraView()
        }

        binding?.zoomSeekBar?.setOnSeekBarChangeListener(SeekBarChangeListener())
        // activity!! throws if the fragment is not attached to an activity at this point.
        cameraOverlayDrawable = CameraOverlayDrawable(activity!!)
        // Alpha is on the 0 to 255 scale, so 200 leaves the overlay partly transparent.
        cameraOverlayDrawable.setAlpha(200)
        binding?.cameraAnimationView?.background = cameraOverlayDrawable

        setupDeepLogoFeedbackAccess()
        // A tap on the camera area dismisses the channel-name editor and the keyboard.
        binding?.cameraContainer?.setOnClickListener {
            onCancelUserChannelNameEditing()
        }

        // The scan button has no click listener until 2500 ms after view creation; at that moment
        // the ready text is cleared and recolored.
        val scanButtonDelay = 2500L
        handler.postDelayed({
            binding?.isReadyForScan?.text = ""
            binding?.isReadyForScan?.setTextColor(resources.getColor(R.color.welrevik_blue_new))
            binding?.scanButton?.setOnClickListener {
                // Decision order: with location granted and enabled, check internet and then
                // notify the activity before the presenter; otherwise, if system location is on,
                // show the rationale or open this app's settings page, and if it is off, ask to
                // enable it.
                if (LocationServiceHelper.isLocationGrantedAndEnabledForContext(requireContext())) {
                    if (!ConnectivityUtil.hasInternetAccess(context = requireContext())) {
                        DialogUtil.createOfflineDialog(requireContext()).show()
                    } else {
                        cameraFragmentActivityListener?.onScanButtonClicked()
                        presenter?.onScanClicked()
                    }
                } else {
                    if (LocationServiceHelper.isSystemLocationEnabled()) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                            showLocationRationale()
                        } else {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            val uri = Uri.fromParts("package", requireActivity().packageName, null)
                            intent.data = uri
                            context?.startActivity(intent)
                        }
                    } else {
                        showAskToEnableSystemLocationPopup()
                    }
                }
            }
        }, scanButtonDelay)
        }


    /**
     * With the feature off, the live-detection labels are hidden and none of the editor listeners
     * are installed.
     */
    private fun setupDeepLogoFeedbackAccess() {
        if (!FeatureUtils.isDeepLogoFeedbackEnabled()) {
            binding?.liveDetectionChannelName?.hide()
            binding?.liveDetectionWrongChannel?.hide()
            return
        }
        binding?.liveDetectionWrongChannel?.setOnClickListener {
            val eventProps = Bundle()
            eventProps.putString("channel", binding?.liveDetectionChannelName?.text.toString())
            EventUtils.logEvent("click_wrong_channel_logo_detector", eventProps)
            binding?.userChannelNameInputRootLayout?.show()
            binding?.userChannelNameEdit?.requestFocus()
            showVirtualKeyboard()
            binding?.userChannelOverlayLayout?.show()
        }
        binding?.userChannelNameInputRootLayout?.setOnClickListener {
            onCancelUserChannelNameEditing()
        }

        binding?.userChannelNameEdit?.setOnTouchListener(wrongChannelEditTextDrawableTouchListener)

        binding?.userChannelNameEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke clears the old suggestions and their padding; empty text leaves
                // the list empty without changing its visibility.
                binding?.userChannelFilteredList?.let { layout ->
                    layout.removeAllViews()
                    layout.setPadding(0, 0, 0, 0)
                    if (!s.isNullOrEmpty()) {
                        // Case-insensitive substring match, capped at three in supportedChannels
                        // order; typing "ne" against News, Neon, One, Net gives News, Neon, One
                        // and drops Net.
                        val channelsList = cameraFragmentActivityListener?.supportedChannels.orEmpty()
                            .filter { it.name.contains(s.toString(), ignoreCase = true) }
                            .take(3)
                        channelsList.forEach { channel ->
                            TextView(activity).apply {
                                text = channel.name
                                textSize = 20.0f
                                setPadding(25, 25,25, 25)
                                // setText refires this watcher, which rebuilds and shows the list;
                                // the removeAllViews and hide that follow run afterwards, so the
                                // list ends up hidden.
                                setOnClickListener {
                                    binding?.userChannelNameEdit?.setText(channel.name)
                                    layout.removeAllViews()
                                    layout.hide()
                                    hideVirtualKeyboard()
                                }
                                layout.addView(this)
                            }
                        }
                        if (channelsList.isEmpty()) {
                            binding?.userChannelFilteredList?.hide()
                        } else {
                            binding?.userChannelFilteredList?.let {
                                it.setPadding(20, 20,20, 20)
                                it.show()
                            }
                        }
                    }
                }
            }

            // Updates the Done icon after every edit.
            override fun afterTextChanged(s: Editable?) {
                onWrongChannelEditTextChanged(s)
            }
        })
    }

    /**
     * No-op when the feature is off; otherwise hides the editor root and the keyboard.
     */
    private fun onCancelUserChannelNameEditing() {
        if (!FeatureUtils.isDeepLogoFeedbackEnabled()) {
            return
        }
        (binding?.userChannelNameInputRootLayout as RelativeLayout).hide()
        hideVirtualKeyboard()
    }

    private fun onWrongChannelEditTextChanged(s: Editable?) {
        if (!FeatureUtils.isDeepLogoFeedbackEnabled()) {
            return
        }
        // Whitespace-only text counts as empty; both branches start disabled, and the icon is
        // enabled only for an exact, case-sensitive match, so "news" against "News" stays
        // disabled.
        val isEmpty = s?.trim()?.isEmpty() == true
        var drawableEndId = if (isEmpty) {
            R.drawable.ic_check_button_disabled
        } else {
            R.drawable.ic_check_button_disabled
        }
        if (!isEmpty) {
            val isValidChannelName = cameraFragmentActivityListener?.supportedChannels?.let { channels ->
                channels.any { channelname ->
                    channelname.name == s.toString()
                } == true
            }
            if (isValidChannelName == true) {
                drawableEndId = R.drawable.ic_check_button_enabled
            }
        }
        // set Done (check) button
        binding?.userChannelNameEdit?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawableEndId, 0)
    }

    private fun showVirtualKeyboard() {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(binding?.userChannelNameEdit, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideVirtualKeyboard() {
        // Uses the nullable context and window token, so it does nothing once the fragment is
        // detached or has no view.
        val inputMethodManager: InputMethodManager? = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        view?.windowToken?.let { windowToken ->
            inputMethodManager?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * Treats an ACTION_UP touch over the end compound drawable as a press of the Done button.
     */
    private val wrongChannelEditTextDrawableTouchListener = View.OnTouchListener { view, event ->
        if (!FeatureUtils.isDeepLogoFeedbackEnabled()) {
            return@OnTouchListener false
        }
        val editText = view as EditText
        // Index 2 of the relative compound drawables is the end drawable, which is the one set in
        // onWrongChannelEditTextChanged.
        val drawable = editText.compoundDrawablesRelative[2]
        if (drawable != null) {
            val drawableWidth = drawable.bounds.width()
            // LTR example: right 1000, drawable width 60, paddingRight 20 gives a boundary of 920,
            // and a touch with rawX at or past 920 counts as on the drawable.
            val drawableX = if (editText.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                editText.left + drawableWidth + editText.paddingLeft
            } else {
                editText.right - drawableWidth - editText.paddingRight
            }
            val isDrawableClick = if (editText.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                event.rawX <= drawableX
            } else {
                event.rawX >= drawableX
            }
            // Any ACTION_UP over the drawable is consumed even when the name is invalid; other
            // touches return false so the EditText handles them normally.
            if (event.action == MotionEvent.ACTION_UP && isDrawableClick) {
                // DONE drawable clicked
                cameraFragmentActivityListener?.supportedChannels?.let { channels ->
                    if (channels.isNotEmpty()) {
                        val isValidChannelName = channels.any { channel ->
                            channel.name == editText.text.toString()
                        }
                        if (isValidChannelName) {
                            editText.performClick()
                            onWrongChannelEditDoneButtonClicked(editText.text.toString())
                        }
                    }
                }
                return@OnTouchListener true
            }
        }
        return@OnTouchListener false
    }

    /**
     * Stops live updates before clearing the labels so later detection callbacks cannot refill
     * them, then notifies the activity once the editor is closed.
     */
    private fun onWrongChannelEditDoneButtonClicked(userChannelName: String) {
        if (!FeatureUtils.isDeepLogoFeedbackEnabled()) {
            return
        }
        val eventProps = Bundle()
        eventProps.putString("user_ch_input", userChannelName)
        EventUtils.logEvent("click_done_edit_logo_detector", eventProps)

        presenter?.setUserChannel(userChannelName)
        // stop live updates of the detected channel name
        this.isAllowedToLiveUpdateDetectedChannelName.set(false)
        binding?.liveDetectionChannelName?.text = ""
        binding?.liveDetectionWrongChannel?.text = ""
        binding?.userChannelNameInputRootLayout?.hide()
        binding?.userChannelFilteredList?.let { userChannelFilteredListLayout ->
            userChannelFilteredListLayout.removeAllViews()
            userChannelFilteredListLayout.hide()
        }
        cameraFragmentActivityListener?.onUserChannelSet(userChannelName)
        hideVirtualKeyboard()
    }

    /**
     * Result is delivered to the launcher's onGranted and onDenied callbacks set up in
     * onCreateView.
     */
    private fun requestCameraPermission() {
        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }

    /**
     * OK asks for the permission again; Cancel only dismisses the dialog.
     */
    private fun showCameraPermissionRationale() {
        AlertDialog.Builder(context)
            .setTitle(FirebaseCfg.getString("asset_camera_permission_title_text"))
            .setMessage(FirebaseCfg.getString("asset_camera_permission_description_text"))
            .setPositiveButton("OK") { _, _ ->
                requestCameraPermission()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    /**
     * Returns the permission state and toggles the permission view; when the permission is
     * missing, it also wires the turn-on button to the permission request.
     */
    private fun checkCameraPermission(): Boolean {
        return if (hasCameraPermission()) {
            binding?.permissionView?.hide()
            true
        } else {
            binding?.permissionView?.show()
            binding?.permissionTurnOnButton?.setOnClickListener {
                requestCameraPermission()
            }
            false
        }

    }

    private fun startCameraPreview() {
        if (hasCameraPermission()) {
            presenter?.startCameraPreview()
        }
    }

    private fun hasCameraPermission(): Boolean {
        return with(PermissionUtils) { isCameraPermissionGranted() }
    }

    /**
     * The preview starts only when the permission is already held; otherwise the permission view
     * is left visible.
     */
    override fun onStart() {
        super.onStart()
        if (checkCameraPermission()) {
            startCameraPreview()
        }
    }

    /**
     * Stops the preview only when the permission is held, which matches the condition under which
     * onStart started it.
     */
    override fun onStop() {
        super.onStop()
        if (hasCameraPermission()) {
            presenter?.stopCameraPreview()
        }
    }

    /**
     * Pending scan-button setup is removed before the binding is dropped, so it cannot run against
     * a destroyed view.
     */
    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
        _binding = null
    }

    override fun closeScreen() {
        // no-op
    }

    /**
     * Index 0 places the camera view beneath the container's other children.
     */
    override fun setupCameraView(camera: CameraView) {
        binding?.cameraContainer?.addView(camera, 0)
    }

    /**
     * Shared by both modes: it fills the progress bar to 100 over 2000 ms, the same duration as
     * each mode's overlay animation.
     */
    private fun startScanAnimationCommon() {
        binding?.run {
            isReadyForScan.text = FirebaseCfg.getString("asset_scanning_text")
            circularProgressBar.show()
            circularProgressBar.setProgressWithAnimation(100f, 2000)
        }
        cameraFragmentActivityListener?.showActionBarCancelButton()
    }

    /**
     * Legacy mode re-shows the circle and overlay, then animates the drawable's "completion"
     * property from 0 to 0.978 over 2000 ms through a property animator.
     */
    override fun startScanAnimationLegacyMode() {
        Log.i("welrevik-vision                 ", "Start scanning animation, legacy mode")
        setLegacyTvMode()
        startScanAnimationCommon()
        val anim = ObjectAnimator.ofFloat(cameraOverlayDrawable, "completion", 0.0f, 0.978f)
        anim.duration = 2000
        anim.start()
    }

    /**
     * Deep TV mode instead drives the animation view's progress from 0 to 1 with deceleration over
     * 2000 ms.
     */
    override fun startScanAnimationDeepTvMode() {
        Log.i("welrevik-vision                 ", "Start scanning animation, deep TV mode")
        startScanAnimationCommon()
        val anim = ValueAnimator.ofFloat(0.0f, 1.0f)
        anim.duration = 2000
        anim.interpolator = DecelerateInterpolator()
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Float
            binding?.cameraAnimationView?.setProgress(value)
        }
        anim.start()
    }



    /**
     * Passes zoom to the presenter as a fraction of the bar's max; progress 50 of max 100 gives
     * 0.5.
     */
    inner class SeekBarChangeListener : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Normalize the progress to the range 0.0 to 1.0
            val normalizedValue = progress.toFloat() / seekBar.max
            presenter?.onZoomChanged(normalizedValue)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    override fun showErrorMessage(error: String) {
        // no op
    }

    /**
     * Forwards the video to the host activity together with the deepTv flag recorded for this
     * fragment.
     */
    override fun onVideoCreated(videoPath: String, frames: ArrayList<FrameResult>, initTs: Long) {
        cameraFragmentActivityListener?.onVideoCreated(videoPath, frames, initTs, deepTv)
    }

    private fun showAskToEnableSystemLocationPopup() = LocationServiceHelper.createAskToEnableSystemLocationPopup(requireActivity(), resolutionForLocationResultLauncher).show()

    /**
     * Requests both coarse and fine location through the activity with code 10466, so the result
     * arrives at the activity rather than this fragment.
     */
    override fun showLocationRationale() {
        DialogUtil.createLocationPermissionRequestDialog(requireActivity(), {
            activity?.let {
                ActivityCompat.requestPermissions(it, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 10466)
            }
        }).show()
    }

    override fun scanEnabled(enabled: Boolean) { }

    override fun showCancelButton() {
        cameraFragmentActivityListener?.showActionBarCancelButton()
    }

    /**
     * Scales the box by root width over 640; a 1080-pixel-wide root gives a factor of 1.6875.
     * Returns early when the binding is gone.
     */
    override fun setLiveDetectionTvBoxLocation(tvLocation: RectF) {
        val targetWidth = (binding?.root?.width ?: return).toFloat()
        val location = with(GeometryUtil) { tvLocation.scaled(targetWidth / 640) }
        binding?.cameraAnimationView?.setLocation(location)
    }

    override fun clearLiveDetectionTvBoxLocation() {
        binding?.cameraAnimationView?.clear()
    }

    /**
     * Legacy mode shows the centre circle and overlay; setDeepTvMode hides both and also sets
     * deepTv.
     */
    private fun setLegacyTvMode() {
        binding?.centerCircle?.show()
        cameraOverlayDrawable.show()
    }

    override fun setDeepTvMode() {
        deepTv = true
        binding?.centerCircle?.hide()
        cameraOverlayDrawable.hide()
    }

    override fun hideCameraContainer() {
        // no op
    }

    // Shows the live-detected channel name unless the user has already set a channel
    override fun setLiveDetectionChannelName(name: String) {
        if (!isAllowedToLiveUpdateDetectedChannelName.get()) {
            return
        }
        binding?.liveDetectionChannelName?.text = name
        // A non-empty name fills the remote-config format string with it; an empty name clears
        // both labels.
        binding?.liveDetectionWrongChannel?.text =
            if (name.isNotEmpty()) {
                String.format(FirebaseCfg.getString("asset_not_channel"), name)
            } else {
                ""
            }
    }
}
