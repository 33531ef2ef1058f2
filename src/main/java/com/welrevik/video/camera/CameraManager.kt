/*
 * Wraps a Fotoapparat camera that previews the back lens into a CameraView at the highest frame
 * rate and resolution. The camera is built once, at construction. Each preview frame passes
 * through FotoapparatFrameListener, which timestamps it, copies its image and hands it to the
 * registered FrameListener. Camera errors pass through ErrorListener to the registered
 * CameraErrorListener. Either listener may be set at any time, and until it is, frames or errors
 * are dropped. Instances come only from the companion's newInstance methods.
 */
package com.welrevik.video.camera

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import com.instacart.library.truetime.TrueTimeRx
import com.quanovia.quanovia.R
import io.fotoapparat.Fotoapparat
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.logcat
import io.fotoapparat.log.loggers
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.back
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution

/**
 * The private constructor forces creation through newInstance, which always passes the application
 * context.
 */
open class CameraManager private constructor(context: Context, override val cameraView: CameraView) : Camera {
    /**
     * Built before any listener is set; the frame processor and error callback reach the listeners
     * through the fields below when each event arrives.
     */
    private var fotoapparat: Fotoapparat = createFotoapparat(cameraView, context.applicationContext)
    /**
     * While null, incoming frames are copied and then discarded.
     */
    private var frameListener: FrameListener? = null
    private var cameraErrorListener: CameraErrorListener? = null


    private fun createFotoapparat(cameraView: CameraView, context: Context): Fotoapparat {
        return Fotoapparat.with(context)
                .previewFpsRange(highestFps())
                .into(cameraView)
                .lensPosition(back())
                .previewResolution(highestResolution())
                .logger(loggers(
                        logcat()
                ))
                .frameProcessor(FotoapparatFrameListener())
                .cameraErrorCallback(ErrorListener())
                .build()
    }

    override fun setFrameListener(frameListener: FrameListener) {
        this.frameListener = frameListener
    }

    override fun start() {
        fotoapparat.start()
    }

    override fun stop() {
        fotoapparat.stop()
    }

    override fun setZoom(progress: Float) {
        fotoapparat.setZoom(progress)
    }

    override fun setCameraErrorListener(cameraErrorListener: CameraErrorListener) {
        this.cameraErrorListener = cameraErrorListener
    }

    override fun startScan() {

    }

    private inner class FotoapparatFrameListener : (Frame) -> Unit {
        override fun invoke(frame: Frame) {
            // Timestamp frames with NTP time when available, otherwise fall back to the local clock
            val time = if (TrueTimeRx.isInitialized()) TrueTimeRx.now().time else System.currentTimeMillis()
            // Reads TrueTime a second time, so the logged value can differ slightly from the stamp
            // used.
            if (TrueTimeRx.isInitialized()) Log.d("CameraManager", "Using NTP" + TrueTimeRx.now().time) else Log.d("CameraManager", "Using SystemClock" + SystemClock.currentThreadTimeMillis())
            // The camera reuses the image buffer once this returns, so the listener gets a copy.
            frameListener?.onFrameReceived(com.welrevik.video.entities.Frame.create(frame.copy(image = frame.image.copyOf()), time))
        }
    }

    private inner class ErrorListener : CameraErrorListener {
        override fun onError(e: CameraException) {
            // Errors arriving before a listener is set are silently lost.
            cameraErrorListener?.onError(e)
        }

    }

    companion object {
        fun newInstance(context: Context, cameraView: CameraView): Camera {
            return CameraManager(context.applicationContext, cameraView)
        }

        fun newInstance(context: Context): Camera {
            val applicationContext = context.applicationContext
            // Used when the caller has no view of its own; the caller reaches it through the
            // cameraView property.
            val cameraView = createCameraView(applicationContext)
            return CameraManager(applicationContext, cameraView)
        }

        private fun createCameraView(context: Context): CameraView {
            // The cast throws ClassCastException unless the camera layout's root is a CameraView.
            val inflate = LayoutInflater.from(context).inflate(R.layout.camera, null)
            return inflate as CameraView
        }
    }
}
