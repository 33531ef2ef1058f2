/*
 * Runs the back-lens camera through Fotoapparat behind the Camera interface, with the preview
 * drawn into a CameraView that the factory inflates from a layout. Each preview frame is copied
 * and passed to the current FrameListener as a VisionFrame. This happens on a new IO coroutine in
 * the given scope. The frame is stamped with TrueTime when it is available and with the device
 * clock otherwise. Camera errors go to the current error listener. Both listeners are read at
 * delivery time, so they may be set before or after start, and while a listener is unset its
 * frames or errors are dropped.
 */
package com.quanovia.quanovia.vision.camera

import android.content.Context
import android.view.LayoutInflater

import com.instacart.library.truetime.TrueTimeRx
import com.quanovia.quanovia.R
import com.quanovia.quanovia.vision.entities.VisionFrame

import io.fotoapparat.Fotoapparat
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.loggers
import io.fotoapparat.log.logcat
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.selector.back

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor is private so that instances come only from newInstance, which supplies the
 * inflated preview view that Fotoapparat renders into.
 */
class CameraManager private constructor(
    context: Context,
    override val cameraView: CameraView,
    private val coroutineScope: CoroutineScope
) : Camera {

    private var cameraErrorListener: CameraErrorListener? = null
    private var frameListener: FrameListener? = null

    /**
     * This is built during construction, after both listener fields are initialized to null; the
     * inner adapters read those fields on every call rather than capturing them here.
     */
    private var fotoapparat = createFotoapparat(cameraView, context.applicationContext)

    /**
     * Replaces any earlier listener; frames whose coroutine has not yet read the field go to the
     * new one.
     */
    override fun setFrameListener(frameListener: FrameListener) {
        this.frameListener = frameListener
    }

    override fun setCameraErrorListener(cameraErrorListener: CameraErrorListener) {
        this.cameraErrorListener = cameraErrorListener
    }

    override fun start() {
        // Opens the camera and begins preview and frame delivery; stop must follow to release the
        // device.
        fotoapparat.start()
    }

    override fun stop() {
        fotoapparat.stop()
    }

    override fun setZoom(progress: Float) = fotoapparat.setZoom(progress)

    override fun startScan() {
    }

    private fun createFotoapparat(cameraView: CameraView, context: Context): Fotoapparat {
        // Uses the back lens only. The resolution selector runs over the camera's supported photo
        // resolutions and takes the first entry of its preference list that matches. For example,
        // 1280x720 wins over 4000x3000 when both are supported because it is listed earlier. If
        // nothing matches, it takes the largest area, and it yields null only for an empty list.
        return Fotoapparat.with(context)
            .into(cameraView)
            .lensPosition(back())
            .photoResolution(createFotoapparatCustomResolution())
            .logger(loggers(logcat()))
            .frameProcessor(FotoapparatFrameListener())
            .cameraErrorCallback(ErrorListener())
            .build()
    }

    /**
     * Forwards Fotoapparat errors to whichever listener is set when the error arrives; with none
     * set, the error is dropped.
     */
    private inner class ErrorListener : CameraErrorListener {
        override fun onError(e: CameraException) {
            cameraErrorListener?.onError(e)
        }
    }

    private inner class FotoapparatFrameListener : FrameProcessor {
        override fun invoke(frame: Frame) {
            // Each frame is handed off to a new IO coroutine, so the processor thread is not held;
            // listener calls may run concurrently and finish out of order.
            // The camera reuses the image buffer once this returns, so the coroutine works on a copy.
            val frameCopy = Frame(
                size = frame.size,
                image = frame.image.copyOf(),
                rotation = frame.rotation
            )
            // The listener is read when the coroutine runs, not when the frame arrived, so a
            // listener set in between still receives this frame.
            coroutineScope.launch(Dispatchers.IO) {
                // With no listener set, the coroutine returns Unit and the frame copy is
                // discarded.
                return@launch frameListener?.onFrameReceived(
                    VisionFrame.create(
                        frame = frameCopy,
                        timestamp = getCurrentTime()
                    )
                ) ?: Unit
            }
        }

        /**
         * This is called inside the coroutine, so the timestamp marks when processing begins, not
         * capture. TrueTime's now() can throw, hence the device-clock fallback, and stamps from
         * the two clocks may not agree.
         */
        private fun getCurrentTime(): Long =
            if (TrueTimeRx.isInitialized()) {
                try {
                    TrueTimeRx.now().time
                } catch (runtimeException: RuntimeException) {
                    System.currentTimeMillis()
                }
            } else {
                System.currentTimeMillis()
            }
    }

    companion object {
        fun newInstance(
            context: Context,
            coroutineScope: CoroutineScope,
        ): Camera {
            // The view is inflated with the caller's context, while Fotoapparat is built with the
            // application context.
            return CameraManager(
                context = context,
                cameraView = createCameraView(context),
                coroutineScope = coroutineScope,
            )
        }

        /**
         * Inflated with no parent; the cast throws ClassCastException if the layout root is not a
         * CameraView.
         */
        private fun createCameraView(context: Context) =
            LayoutInflater.from(context).inflate(R.layout.vision_camera, null) as CameraView

        /**
         * Picks the first preferred resolution the camera supports,
         * falling back to the supported resolution with the largest area.
         */
        private fun createFotoapparatCustomResolution(): Iterable<Resolution>.() -> Resolution? = {
            val preferredResolution =
                listOf(
                    Resolution(960, 720),
                    Resolution(1280, 720),

                    Resolution(1088, 1088),
                    Resolution(1440, 1080),
                    Resolution(1920, 824),
                    Resolution(1920, 912),
                    Resolution(1920, 1080),

                    Resolution(2288, 1080),
                    Resolution(2336, 1080),
                    Resolution(2400, 1080),

                    Resolution(1920, 1440),
                    Resolution(2048, 1536),
                    Resolution(2560, 1280),
                    Resolution(2560, 1440),
                    Resolution(1920, 1920),
                    Resolution(2688, 1512),
                    Resolution(2560, 1920),
                    Resolution(3264, 1836),
                    Resolution(4000, 1716),
                    Resolution(4032, 1728),
                    Resolution(4000, 1848),
                    Resolution(4032, 1908),

                    Resolution(3264, 2448),
                    Resolution(4000, 2000),
                    Resolution(3840, 2160),

                    Resolution(2992, 2992),
                    Resolution(4000, 2252),
                    Resolution(3024, 3024),
                    Resolution(4032, 2268),
                    Resolution(3648, 2736),
                    Resolution(4000, 3000),
                    Resolution(4032, 3024),
                    Resolution(4080, 3060),
                    Resolution(4080, 3072)
                ).firstOrNull { preferred ->
                    any { it == preferred }
                }

            preferredResolution ?: maxByOrNull { it.area }
        }

    }
}
