/*
 * Defines the two sides of the camera screen's view–presenter pair. The presenter takes user
 * actions such as scan, zoom and preview start or stop. It answers through View calls that switch
 * the scan animation, move the live detection box, report errors and hand over a finished video.
 */
package com.quanovia.quanovia.ui.fragment.camera

import android.graphics.RectF
import com.quanovia.quanovia.vision.camera.CameraView
import com.quanovia.quanovia.vision.entities.FrameResult

interface CameraContract {
    interface View {

        fun showCancelButton()

        fun scanEnabled(enabled: Boolean)

        fun setupCameraView(camera: CameraView)

        fun hideCameraContainer()

        fun onVideoCreated(videoPath: String, frames: ArrayList<FrameResult>, initTs: Long)

        fun closeScreen()

        fun showErrorMessage(error: String)

        fun showLocationRationale()

        fun startScanAnimationDeepTvMode()

        fun startScanAnimationLegacyMode()

        fun setLiveDetectionTvBoxLocation(tvLocation: RectF)

        fun setLiveDetectionChannelName(name: String)

        /**
         * Called when no TV is detected, together with an empty channel name.
         */
        fun clearLiveDetectionTvBoxLocation()

        fun setDeepTvMode()
    }


    interface Presenter {

        fun setUserChannel(name: String)

        fun onScanClicked()

        fun onZoomChanged(progress: Float)

        fun startCameraPreview()

        fun stopCameraPreview()

        fun setupCameraView()
    }
}
