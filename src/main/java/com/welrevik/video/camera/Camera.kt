/*
 * Contract for a camera source that owns its view, streams frames to a listener and reports
 * errors.
 */
package com.welrevik.video.camera

import io.fotoapparat.error.CameraErrorListener

interface Camera {
    val cameraView: CameraView
    fun setFrameListener(frameListener: FrameListener)

    fun start()

    fun stop()

    fun setZoom(progress: Float)

    fun setCameraErrorListener(cameraErrorListener: CameraErrorListener)

    fun startScan()
}
