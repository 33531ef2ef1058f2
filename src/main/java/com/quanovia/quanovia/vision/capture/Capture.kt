/*
 * Declares what a capture pipeline offers: a listener, zoom, start and stop, starting a scan, and
 * its camera view.
 */
package com.quanovia.quanovia.vision.capture

import com.quanovia.quanovia.vision.camera.CameraView

interface Capture {

    fun setListener(captureListener: CaptureListener)
    fun setZoom(progress: Float)

    fun start()
    fun stop()
    fun startScan()

    fun getCameraView(): CameraView
}
