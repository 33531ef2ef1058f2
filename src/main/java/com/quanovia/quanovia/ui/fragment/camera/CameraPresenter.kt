/*
 * Drives the camera screen. It registers a listener on the capture manager, forwards preview, zoom
 * and scan requests to it, and turns capture callbacks into View updates. Live TV detections are
 * cached, so that when scan is pressed the presenter can choose the deep TV or legacy animation
 * and log the detection details in the scan_start event. A finished video reaches the view only
 * after scan has been pressed.
 */
package com.quanovia.quanovia.ui.fragment.camera

import android.graphics.RectF
import android.os.Bundle
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.GeometryUtil
import com.quanovia.quanovia.vision.camera.CameraView
import com.quanovia.quanovia.vision.capture.Capture
import com.quanovia.quanovia.vision.entities.FrameResult
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class CameraPresenter(
    private val view: CameraContract.View,
    private var captureManager: Capture,
) : CameraContract.Presenter {

    /**
     * Makes scan one-shot: once set, later onScanClicked calls return early, and nothing in this
     * class clears it.
     */
    private var scanClicked = AtomicBoolean(false)
    /**
     * Latest detection from tvDetected. noTvDetected clears only the location, and the scores and
     * channel are read only while a non-empty location is stored.
     */
    private var lastTvLocation: RectF? = null
    private var lastTvScore: Int? = null
    private var lastLogoScore: Int? = null
    private var lastTvChannel: String? = null
    private var userChannel: String? = null

    override fun setUserChannel(name: String) {
        userChannel = name
    }

    init {
        // Registering in init means capture callbacks reach the presenter from construction on.
        captureManager.setListener(CaptureListener())
    }

    override fun onScanClicked() {
        Log.i("welrevik-vision                 ", "Scan started")
        if (scanClicked.get()) {
            return
        }
        scanClicked.set(true)
        view.showCancelButton()
        // A stored, non-empty TV box selects the deep TV animation and a detailed analytics event;
        // otherwise the legacy animation and a bare event are used.
        if (lastTvLocation != null && !lastTvLocation!!.isEmpty) {
            view.startScanAnimationDeepTvMode()
            val channel = lastTvChannel ?: ""
            // Area as a whole percentage of 409600, truncated: a box with area 204800 gives 50.
            val areaRatio =
                ((100 * (lastTvLocation?.let { with(GeometryUtil) { it.area() } } ?: 0f)) / 409600).toInt()

            val tvScore = lastTvScore ?: 0
            val logoScore = lastLogoScore ?: 0
            val params = Bundle()
            params.putString("model_channel", channel)
            params.putString("user_channel", userChannel)
            params.putInt("logo_score", logoScore)
            params.putInt("tv_score", tvScore)
            params.putInt("tv_area_ratio", areaRatio)
            EventUtils.logEvent("scan_start", params)
        } else {
            view.startScanAnimationLegacyMode()
            EventUtils.logEvent("scan_start")
        }
        // Capture starts only after the view and analytics have been updated.
        captureManager.startScan()
    }

    override fun onZoomChanged(progress: Float) {
        captureManager.setZoom(progress)
        Log.v("welrevik-vision                 ", "Zoom change: $progress")
    }

    override fun startCameraPreview() {
        captureManager.start()
        Log.i("welrevik-vision                 ", "Started camera preview")
    }

    override fun stopCameraPreview() {
        captureManager.stop()
        Log.i("welrevik-vision                 ", "Stopped camera preview")
    }

    override fun setupCameraView() {
        val cameraView: CameraView = captureManager.getCameraView()
        view.setupCameraView(cameraView)
    }

    private inner class CaptureListener : com.quanovia.quanovia.vision.capture.CaptureListener {

        override fun createVideoStarted() {
            view.hideCameraContainer()
        }

        override fun onVideoCreated(
            videoFile: File,
            frames: ArrayList<FrameResult>,
            timestamp: Long,
        ) {
            Log.d("welrevik-vision                 ", "Video created: " + videoFile.name)
            Log.v("welrevik-vision                 ", "    Video frame model results: $frames")
            // Videos that arrive before scan is pressed are logged but not passed on.
            if (scanClicked.get()) {
                view.onVideoCreated(
                    videoFile.absolutePath,
                    frames,
                    timestamp
                )
            }
        }

        override fun onError(error: String) {
            Log.e("welrevik-vision                 ", "Scan error: $error")
            view.showErrorMessage(error)
        }

        override fun tvDetected(
            tvLocation: RectF,
            tvScore: Int,
            logoScore: Int,
            channelName: String,
        ) {
            lastTvLocation = tvLocation
            lastTvScore = tvScore
            lastTvChannel = channelName
            lastLogoScore = logoScore
            view.setLiveDetectionTvBoxLocation(tvLocation)
            view.setLiveDetectionChannelName(channelName)
        }

        /**
         * The empty channel name clears the live label along with the box.
         */
        override fun noTvDetected() {
            lastTvLocation = null
            view.clearLiveDetectionTvBoxLocation()
            view.setLiveDetectionChannelName("")
        }

        override fun onDeepTvMode() {
            view.setDeepTvMode()
        }
    }
}
