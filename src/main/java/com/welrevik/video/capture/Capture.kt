/*
 * Contract for a capture session: starting, stopping and zooming the camera, scanning, and a
 * result listener.
 */
package com.welrevik.video.capture

import com.welrevik.video.camera.CameraView

interface Capture {

    val cameraView: CameraView

    fun start()

    fun stop()

    fun setZoom(progress: Float)

    fun startScan()

    fun setListener(captureListener: CaptureListener)
}
