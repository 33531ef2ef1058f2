/*
 * Stand-in for Fotoapparat 2.x (not served by any registry). There is no camera device here: its
 * one back lens sees the picture file (JPEG or PNG) named by the system property
 * `fotoapparat.picture`. Between start() and stop() a background thread shows that picture in the
 * renderer and hands the frame processor about 30 frames a second, each the picture as NV21 bytes
 * (ITU-R BT.601 video range) at the preview size, which is the picture's size rounded down to even
 * numbers (the only preview size and photo size it offers; 30 fps its only range), with rotation 0. With the property unset the camera delivers no frames; a picture that
 * can't be read, or a lens selector that refuses the back lens, reaches the error callback (on the
 * main thread) as a CameraException. setZoom stores the zoom level.
 */
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.ResolutionSelector
import io.fotoapparat.selector.FpsRangeSelector
import io.fotoapparat.selector.back
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.view.CameraRenderer
import java.io.FileInputStream

class Fotoapparat internal constructor(
    private val renderer: CameraRenderer?,
    private val lensPositionSelector: LensPositionSelector,
    private val photoResolutionSelector: ResolutionSelector,
    private val previewResolutionSelector: ResolutionSelector,
    private val previewFpsRangeSelector: FpsRangeSelector,
    private val logger: Logger,
    private val frameProcessor: FrameProcessor?,
    private val cameraErrorListener: CameraErrorListener?
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var worker: Thread? = null

    @Volatile
    private var zoomLevel = 0f

    fun start() {
        if (worker != null) return
        logger.log("Camera started")
        worker = Thread({ runCamera() }, "Fotoapparat camera").also { it.start() }
    }

    fun stop() {
        val thread = worker ?: return
        worker = null
        thread.interrupt()
        logger.log("Camera stopped")
    }

    fun setZoom(zoomLevel: Float) {
        this.zoomLevel = zoomLevel
        logger.log("Zoom level: $zoomLevel")
    }

    private fun runCamera() {
        val thread = Thread.currentThread()
        if (listOf(LensPosition.Back).lensPositionSelector() == null) {
            reportError(CameraException("No lens of this camera fits the lens position selector"))
            return
        }
        val path = System.getProperty(PICTURE_PROPERTY)
        if (path.isNullOrEmpty()) {
            logger.log("No picture named by $PICTURE_PROPERTY: the camera sees nothing")
            return
        }
        // Read through a stream: BitmapFactory.decodeFile closes its file through Android's
        // libcore, which a JVM without java.io opened to it refuses.
        val picture = runCatching { FileInputStream(path).use { BitmapFactory.decodeStream(it) } }.getOrNull()
        if (picture == null) {
            reportError(CameraException("Cannot read the camera picture $path"))
            return
        }
        val pictureSize = Resolution(picture.width and 1.inv(), picture.height and 1.inv())
        val previewSize = listOf(pictureSize).previewResolutionSelector() ?: pictureSize
        logger.log("Preview size: $previewSize, photo size: ${listOf(pictureSize).photoResolutionSelector()}, " +
            "fps range: ${listOf(FpsRange(FRAMES_PER_SECOND, FRAMES_PER_SECOND)).previewFpsRangeSelector()}")
        renderer?.setPreview(picture)
        val nv21 = toNv21(picture, previewSize)

        var nextFrameAt = System.nanoTime()
        while (worker === thread) {
            frameProcessor?.invoke(Frame(previewSize, nv21.copyOf(), 0))
            nextFrameAt += FRAME_INTERVAL_NANOS
            val waitMillis = (nextFrameAt - System.nanoTime()) / 1_000_000
            try {
                if (waitMillis > 0) Thread.sleep(waitMillis)
            } catch (e: InterruptedException) {
                return
            }
        }
    }

    private fun reportError(e: CameraException) {
        logger.log("Camera error: ${e.message}")
        mainHandler.post { cameraErrorListener?.onError(e) }
    }

    /**
     * NV21: the full-size Y plane, then one V,U byte pair for each 2x2 block of pixels.
     */
    private fun toNv21(picture: Bitmap, size: Resolution): ByteArray {
        val width = size.width
        val height = size.height
        val pixels = IntArray(width * height)
        picture.getPixels(pixels, 0, width, 0, 0, width, height)
        val nv21 = ByteArray(width * height * 3 / 2)
        for (i in pixels.indices) {
            val c = pixels[i]
            nv21[i] = (((66 * Color.red(c) + 129 * Color.green(c) + 25 * Color.blue(c) + 128) shr 8) + 16).toByte()
        }
        var uv = width * height
        for (y in 0 until height step 2) {
            for (x in 0 until width step 2) {
                var r = 0
                var g = 0
                var b = 0
                for (i in intArrayOf(y * width + x, y * width + x + 1, (y + 1) * width + x, (y + 1) * width + x + 1)) {
                    r += Color.red(pixels[i])
                    g += Color.green(pixels[i])
                    b += Color.blue(pixels[i])
                }
                r /= 4
                g /= 4
                b /= 4
                nv21[uv++] = (((112 * r - 94 * g - 18 * b + 128) shr 8) + 128).toByte()
                nv21[uv++] = (((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128).toByte()
            }
        }
        return nv21
    }

    companion object {
        /**
         * System property naming the picture file the camera sees.
         */
        const val PICTURE_PROPERTY = "fotoapparat.picture"

        private const val FRAMES_PER_SECOND = 30
        private const val FRAME_INTERVAL_NANOS = 1_000_000_000L / FRAMES_PER_SECOND

        fun with(context: Context) = FotoapparatBuilder()
    }
}

class FotoapparatBuilder internal constructor() {
    private var renderer: CameraRenderer? = null
    private var lensPositionSelector: LensPositionSelector = back()
    private var photoResolutionSelector: ResolutionSelector = highestResolution()
    private var previewResolutionSelector: ResolutionSelector = highestResolution()
    private var previewFpsRangeSelector: FpsRangeSelector = highestFps()
    private var logger: Logger = Logger { }
    private var frameProcessor: FrameProcessor? = null
    private var cameraErrorListener: CameraErrorListener? = null

    fun into(renderer: CameraRenderer) = apply { this.renderer = renderer }

    fun lensPosition(selector: LensPositionSelector) = apply { this.lensPositionSelector = selector }

    fun photoResolution(selector: ResolutionSelector) = apply { this.photoResolutionSelector = selector }

    fun previewResolution(selector: ResolutionSelector) = apply { this.previewResolutionSelector = selector }

    fun previewFpsRange(selector: FpsRangeSelector) = apply { this.previewFpsRangeSelector = selector }

    fun logger(logger: Logger) = apply { this.logger = logger }

    fun frameProcessor(frameProcessor: FrameProcessor) = apply { this.frameProcessor = frameProcessor }

    fun cameraErrorCallback(callback: CameraErrorListener) = apply { this.cameraErrorListener = callback }

    fun build() = Fotoapparat(
        renderer,
        lensPositionSelector,
        photoResolutionSelector,
        previewResolutionSelector,
        previewFpsRangeSelector,
        logger,
        frameProcessor,
        cameraErrorListener
    )
}
