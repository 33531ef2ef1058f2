/*
 * Defines a camera that supplies a preview view, start and stop control, zoom, and callbacks for
 * frames and errors.
 */
package com.quanovia.quanovia.vision.camera

import io.fotoapparat.error.CameraErrorListener

interface Camera {

    fun setFrameListener(frameListener: FrameListener)
    fun setCameraErrorListener(cameraErrorListener: CameraErrorListener)

    val cameraView: CameraView

    fun start()
    fun stop()
    fun startScan()
    fun setZoom(progress: Float)
}
