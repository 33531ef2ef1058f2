/*
 * Runs camera preview frames through a pipeline that converts each NV21 frame to upright BGR, fits
 * it to the frame processor's model size, optionally runs the processor, and reports the TV
 * nearest the preview centre to a CaptureListener on the main thread. FramePreviewListener handles
 * one frame at a time, and frames that arrive while one is in progress are dropped through
 * canProcessNewFrame. After startScan, frames at least 200 ms apart are stored until eight are
 * held; then the camera stops and VideoCreator builds a clip from them. Early frames are timed to
 * decide whether processing is fast and stable enough to drive the UI, and that verdict gates both
 * inference and listener callbacks.
 */
package com.quanovia.quanovia.vision.capture

import android.graphics.PointF
import android.graphics.RectF
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.logging.LogAndroidCameraResolution
import com.quanovia.quanovia.logging.LogAndroidFastGpu
import com.quanovia.quanovia.logging.LogAndroidSlowGpu
import com.quanovia.quanovia.logging.LogAndroidSlowGpuFirstFrame
import com.quanovia.quanovia.utils.FirebaseCfg
import com.quanovia.quanovia.utils.GeometryUtil.centerPoint
import com.quanovia.quanovia.utils.GeometryUtil.findIndexOfClosestToOrNull
import com.quanovia.quanovia.utils.GeometryUtil.findIndexOfFirstContainedIn
import com.quanovia.quanovia.vision.camera.Camera
import com.quanovia.quanovia.vision.camera.CameraView
import com.quanovia.quanovia.vision.camera.FrameListener
import com.quanovia.quanovia.vision.capture.processor.FrameProcessor
import com.quanovia.quanovia.vision.entities.FrameResult
import com.quanovia.quanovia.vision.entities.VisionFrame
import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.parameter.Resolution
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * Tag used for every Log.i call in this class.
 */
private const val LOG_TAG = "welrevik-vision                 "

class CaptureManager private constructor(
    private val camera: Camera,
    private val frameProcessor: FrameProcessor,
    private val videoCreator: VideoCreator
) : Capture {

    private val errorListener = ErrorListener()

    private val frameListener = FramePreviewListener()

    /**
     * Frames kept for the video, each sized to the model input; filled in step with
     * frameResultListForUi so the same index in both lists refers to the same captured frame.
     */
    internal val framesList = ArrayList<VisionFrame>()

    internal val frameResultListForUi = ArrayList<FrameResult>()

    /**
     * Set by startScan and cleared once the eighth stored frame triggers video creation, which
     * stops further frames from entering handleFrameDuringScan.
     */
    private val isScanning = AtomicBoolean(false)

    /**
     * Becomes true only when the benchmark finds processing stable and under the millisecond
     * threshold; it gates the tvDetected and noTvDetected callbacks and, after benchmarking,
     * whether the interpreter runs at all.
     */
    private var isAllowedToUpdateUi = false

    /**
     * Cleared when a frame starts processing and set again on both exit paths of onFrameReceived,
     * so frames delivered meanwhile are skipped rather than queued.
     */
    private val canProcessNewFrame = AtomicBoolean(true)

    /**
     * Starts true so the interpreter runs from the first frame and its cost can be timed; no code
     * here sets it back to true once it is false.
     */
    private var isBenchmarkingPerformance = true

    internal var listener: CaptureListener? = null

    private var timestampOfLastFrameUsedForVideo: Long = 0

    /**
     * The large starting value makes the first variation close to 1, for example 80 ms gives 1 -
     * 80/100000 = 0.9992.
     */
    private var lastTotalProcessingTimeMillis: Long = 100000

    /**
     * Used only to log camera properties on the first benchmarked frame.
     */
    private var frameNumber = 1

    /**
     * Once benchmarking ends with a slow verdict, this is false and frames get a result carrying
     * only the timestamp instead of running the processor.
     */
    private val shouldRunInterpreter: Boolean
        get() = frameProcessor.isDeepTvEnabled && (isBenchmarkingPerformance || isAllowedToUpdateUi)

    init {
        // Registered at construction so frames and errors reach this class as soon as start is
        // called.
        camera.setFrameListener(frameListener)
        camera.setCameraErrorListener(errorListener)
    }

    override fun getCameraView(): CameraView = camera.cameraView

    override fun start() {
        camera.start()
    }

    override fun stop() {
        camera.stop()
    }

    override fun setZoom(progress: Float) {
        camera.setZoom(progress)
    }

    /**
     * Frames are collected from the next received frame once the flag is set.
     */
    override fun startScan() {
        camera.startScan()
        isScanning.set(true)
    }

    override fun setListener(captureListener: CaptureListener) {
        this.listener = captureListener
    }

    private inner class ErrorListener : CameraErrorListener {
        override fun onError(e: CameraException) {
            // Forwards only the exception message to the listener.
            listener?.onError(e.message!!)
        }
    }

    /**
     * Called only together with addFrameResultToListForUi, which keeps the two lists the same
     * length.
     */
    private fun addFrameToListForVideo(frame: VisionFrame) {
        // Deep-copy the image buffer so the stored frame keeps its own pixels
        framesList.add(frame.copy(
            image = frame.image.clone()
            // all other fields use default copy() value
        ))
    }

    private fun addFrameResultToListForUi(frameResult: FrameResult) {
        frameResultListForUi.add(frameResult)
    }

    private suspend fun handleFrameDuringScan(frameForVideo: VisionFrame,
                                              frameForUi: FrameResult,
                                              capturedFrame: VisionFrame,
                                              videoWidth: Int,
                                              videoHeight: Int) {

        // The first frame of a scan is always taken and starts the 200 ms spacing clock.
        if (framesList.isEmpty()) {
            frameForUi.useFrame = true
            timestampOfLastFrameUsedForVideo = capturedFrame.timestamp
        } else {
            val nowTimestamp = capturedFrame.timestamp
            // Example: last used frame at 1000 ms; a frame at 1150 ms is skipped (150 < 200) and
            // one at 1210 ms is taken and becomes the new reference.
            frameForUi.useFrame = nowTimestamp - timestampOfLastFrameUsedForVideo >= MILLISECONDS_BETWEEN_VIDEO_FRAMES
            if (frameForUi.useFrame) {
                timestampOfLastFrameUsedForVideo = nowTimestamp
            }
        }

        // The size check runs before the current frame is added, so the video is built on the
        // first frame that arrives after eight have been stored.
        if (framesList.size == TOTAL_FRAMES_TO_INCLUDE_IN_VIDEO) {
            isScanning.set(false)
            withContext(Dispatchers.Main) { listener?.createVideoStarted() }
            // Stopping the camera before encoding stops new frames from arriving while framesList
            // is being read.
            camera.stop()
            val result = videoCreator.createVideo(framesList, videoWidth, videoHeight)
            if (!result.created) {
                withContext(Dispatchers.Main) { listener?.onError("Video creation failed") }
            } else {
                // Passes the per-frame results and the timestamp of the first stored frame along
                // with the file.
                withContext(Dispatchers.Main) { listener?.onVideoCreated(result.getVideoFile(), frameResultListForUi, framesList.first().timestamp) }
            }
            // The frame that triggered video creation is not added to either list.
            frameForUi.useFrame = false
        }
        if (frameForUi.useFrame) {
            addFrameToListForVideo(frameForVideo)
            addFrameResultToListForUi(frameForUi)
        }
    }

    /**
     * Decides whether deep TV mode drives the UI from the total time spent on one frame.
     */
    private fun runTotalFrameProcessingTimeBenchmark(currentTotalProcessingTimeMillis: Long,
                                                     frame: VisionFrame) {
        // The first-frame threshold check below runs on every call, not only on the first frame.
        if (frameNumber == 1) {
            val cameraPropertiesMessage = "Size=" + frame.size + "    Rotation=" + frame.rotation
            Log.i(LOG_TAG, "Camera properties: $cameraPropertiesMessage")
            FirebaseCrashlytics.getInstance().recordException(LogAndroidCameraResolution(cameraPropertiesMessage))
        }
        frameNumber++

        if (currentTotalProcessingTimeMillis > TOTAL_FIRST_FRAME_PROCESSING_TIME_MAX_MILLIS_FOR_ENABLING_DEEP_TV) {

            // A slow verdict ends benchmarking and turns off UI updates, so shouldRunInterpreter
            // becomes false for later frames; lastTotalProcessingTimeMillis is left unchanged on
            // this path.
            isBenchmarkingPerformance = false
            isAllowedToUpdateUi = false

            Log.i(LOG_TAG, "Slow GPU, first frame processing time above threshold: " +
                    "$$currentTotalProcessingTimeMillis ms > $TOTAL_FIRST_FRAME_PROCESSING_TIME_MAX_MILLIS_FOR_ENABLING_DEEP_TV ms")
            FirebaseCrashlytics.getInstance().recordException(LogAndroidSlowGpuFirstFrame("$currentTotalProcessingTimeMillis ms"))

        } else {

            // Relative change from the previous time, taken in either direction: 100 ms then 110
            // ms gives 0.1, and 100 ms then 90 ms also gives 0.1.
            val absoluteProcessingTimeVariation =
                    if (lastTotalProcessingTimeMillis >= currentTotalProcessingTimeMillis)
                        1F - (currentTotalProcessingTimeMillis.toFloat() / lastTotalProcessingTimeMillis.toFloat())
                    else
                        (currentTotalProcessingTimeMillis.toFloat() / lastTotalProcessingTimeMillis.toFloat()) - 1F
            val isProcessingTimeStable = absoluteProcessingTimeVariation <= TOTAL_PROCESSING_TIME_MAX_PERCENTAGE_VARIATION_FOR_STOPPING_LIVE_BENCHMARK
            // Benchmarking continues until two successive times are within the allowed variation.
            isBenchmarkingPerformance = !isProcessingTimeStable
            // Stability alone is not enough; the time must also be at or below the millisecond
            // threshold before UI updates are allowed.
            isAllowedToUpdateUi = isProcessingTimeStable && (currentTotalProcessingTimeMillis <= TOTAL_PROCESSING_TIME_MAX_MILLIS_FOR_ENABLING_DEEP_TV)

            if (isProcessingTimeStable)
                if (isAllowedToUpdateUi) {
                    Log.i(LOG_TAG, "Fast GPU, processing time below threshold: " +
                            "$currentTotalProcessingTimeMillis ms < $TOTAL_PROCESSING_TIME_MAX_MILLIS_FOR_ENABLING_DEEP_TV ms")
                    FirebaseCrashlytics.getInstance().recordException(LogAndroidFastGpu("$currentTotalProcessingTimeMillis ms"))
                } else {
                    Log.i(LOG_TAG, "Slow  GPU, processing time above threshold: " +
                            "$currentTotalProcessingTimeMillis ms > $TOTAL_PROCESSING_TIME_MAX_MILLIS_FOR_ENABLING_DEEP_TV ms")
                    FirebaseCrashlytics.getInstance().recordException(LogAndroidSlowGpu("$currentTotalProcessingTimeMillis ms"))
                }

            lastTotalProcessingTimeMillis = currentTotalProcessingTimeMillis
        }
    }

    private inner class FramePreviewListener : FrameListener {

        /**
         * Runs the whole per-frame pipeline and, while benchmarking, times it from conversion
         * through listener dispatch and scan handling, including video creation on the frame that
         * triggers it.
         */
        override suspend fun onFrameReceived(frame: VisionFrame) {

            if (!canProcessNewFrame.get()) return
            canProcessNewFrame.set(false)

            val startTimeMillis = System.currentTimeMillis()

            val frameBgra8888 = convertYuvNv21ToBgr888(frame)
            // The model size is used both for the processor input and as the video frame size
            // passed to handleFrameDuringScan.
            val modelAndVideoFrameWidth = frameProcessor.modelAndVideoFrameWidth
            val modelAndVideoFrameHeight = frameProcessor.modelAndVideoFrameHeight
            val shapedFrame = shapeFrameForModelInput(frameBgra8888.image,
                    frameBgra8888.size.width, frameBgra8888.size.height,
                    modelAndVideoFrameWidth, modelAndVideoFrameHeight)

            // The frame sent to the processor and stored for the video keeps the converted frame's
            // timestamp and zero rotation, but carries the shaped pixels and model size.
            val frameForProcessing = frameBgra8888.copy(
                size = Resolution(modelAndVideoFrameWidth, modelAndVideoFrameHeight),
                image = shapedFrame
                // all other fields use default copy() value
            )

            val frameResult = if (shouldRunInterpreter) frameProcessor.process(frameForProcessing) else FrameResult(frame.timestamp)

            val previewSize = RectF(0F, 0F, getCameraView().width.toFloat(), getCameraView().height.toFloat())
            val previewCenterPreviewCoords = previewSize.centerPoint()
            // A single width ratio scales both axes; example: preview 1080 px wide, model 300 px
            // gives 0.2778, so centre (540, 960) maps to about (150, 266.7).
            val xyScale = modelAndVideoFrameWidth.toFloat() / previewSize.width()
            val previewCenterModelCoords = PointF(
                previewCenterPreviewCoords.x * xyScale,
                previewCenterPreviewCoords.y * xyScale
            )

            val indexOfTv = frameResult.tvLocations.findIndexOfClosestToOrNull(previewCenterModelCoords)
            // The index is checked for both null and negative values before it is used.
            val tvLocation = if (indexOfTv != null && indexOfTv >= 0) frameResult.tvLocations[indexOfTv] else null
            if (tvLocation != null && isAllowedToUpdateUi) {

                frameResult.mainTvLocation = tvLocation

                val indexOfLogo = frameResult.logoLocations.findIndexOfFirstContainedIn(tvLocation)
                // The channel is the classification of the first logo contained in the chosen TV
                // box, or an empty string when none is.
                frameResult.mainTvChannel = if (indexOfLogo > -1)
                                                frameResult.logoClassifications[indexOfLogo]
                                            else
                                                ""
                // Scores are truncated to Int for the listener; tvScore falls back to 0 only when
                // there is no index.
                val tvScore = if (indexOfTv != null) (frameResult.tvScores[indexOfTv]).toInt() else 0
                val logoScore = if (indexOfLogo >= 0) (frameResult.logoScores[indexOfLogo]).toInt() else 0

                withContext(Dispatchers.Main) { listener?.tvDetected(tvLocation, tvScore, logoScore, frameResult.mainTvChannel) }

            } else if (isAllowedToUpdateUi) {
                // Without a TV, the UI hears about it only after deep TV mode has been enabled.
                withContext(Dispatchers.Main) { listener?.noTvDetected() }
            }

            //---------------- PROCESSING ------------------------

            if (isScanning.get()) {
                handleFrameDuringScan(frameForProcessing, frameResult, frame,
                        modelAndVideoFrameWidth, modelAndVideoFrameHeight)
            }

            //----------------------------------------------------

            if (!isBenchmarkingPerformance) {
                // Once benchmarking is over, the timing and benchmark steps are skipped for every
                // later frame.
                canProcessNewFrame.set(true)
                return
            }

            val endTimeMillis = System.currentTimeMillis()
            val totalProcessingTimeMillis = endTimeMillis - startTimeMillis

            // With deep TV disabled, one timed frame is enough to stop benchmarking, and the UI is
            // never enabled.
            if (!frameProcessor.isDeepTvEnabled)
                isBenchmarkingPerformance = false
            else {
                runTotalFrameProcessingTimeBenchmark(totalProcessingTimeMillis, frameBgra8888)
                if (!isAllowedToUpdateUi) {
                    Log.i(LOG_TAG, "Vision mode set to: legacy")
                } else {
                    Log.i(LOG_TAG, "Vision mode set to: deep TV")
                    // Reached at most once, because an allowed verdict also ends benchmarking and
                    // later frames return early.
                    withContext(Dispatchers.Main) { listener?.onDeepTvMode() }
                }
            }

            canProcessNewFrame.set(true)
        }

        private fun convertYuvNv21ToBgr888(frame: VisionFrame): VisionFrame {

            // Converts the NV21 camera frame to BGR888 and rotates it upright

            val frameNv21 = Mat(frame.size.height + frame.size.height / 2,
                    frame.size.width, CvType.CV_8UC1)
            frameNv21.put(0, 0, frame.image)
            //TODO Consider avoiding conversion and directly generate byte array in  BGR888
            val frameBgr = Mat()
            Imgproc.cvtColor(frameNv21, frameBgr, Imgproc.COLOR_YUV2BGR_NV21, 3)

            var frameOriented = Mat()
            // Rotation 90 turns counterclockwise and 270 turns clockwise; any other value leaves
            // the image as it is.
            when (frame.rotation) {
                90 -> Core.rotate(frameBgr, frameOriented, Core.ROTATE_90_COUNTERCLOCKWISE)
                180 -> Core.rotate(frameBgr, frameOriented, Core.ROTATE_180)
                270 -> Core.rotate(frameBgr, frameOriented, Core.ROTATE_90_CLOCKWISE)
                else -> frameOriented = frameBgr.clone()
            }

            val byteArray = ByteArray(frameOriented.cols() * frameOriented.rows() * frameOriented.channels())
            // Pixels are copied into the array before the Mats are released, so the returned frame
            // does not depend on native memory.
            frameOriented.get(0, 0, byteArray)

            frameNv21.release()
            frameBgr.release()
            frameOriented.release()

            // A quarter turn swaps width and height, so 640x480 at rotation 90 becomes 480x640;
            // the returned frame reports rotation 0.
            val reverseSize = frame.rotation == 90 || frame.rotation == 270

            return VisionFrame(
                    Resolution(if (reverseSize) frame.size.height else frame.size.width,
                            if (reverseSize) frame.size.width else frame.size.height),
                    byteArray,
                    0,
                    frame.timestamp
            )
        }

        private fun shapeFrameForModelInput(inputRgb888: ByteArray,
                                            captureWidth: Int, captureHeight: Int,
                                            modelWidth: Int, modelHeight: Int): ByteArray {

            val inputFrame = Mat(captureHeight, captureWidth, CvType.CV_8UC3)
            inputFrame.put(0, 0, inputRgb888)

            val normalizedSize = Size(modelWidth.toDouble(), modelHeight.toDouble())
            val modelInputImage = Mat(normalizedSize, CvType.CV_8UC3)

            // A frame that fits inside the model size is padded with black on the bottom and right
            // only; example: 200x150 into 300x300 adds 150 rows and 100 columns.
            if (captureWidth <= modelWidth && captureHeight <= modelHeight) {
                Core.copyMakeBorder(inputFrame, modelInputImage,
                        0, Math.max(0, modelHeight - captureHeight),
                        0, Math.max(0, modelWidth - captureWidth),
                        Core.BORDER_CONSTANT, Scalar(0.0, 0.0, 0.0, 0.0))
            } else {
                // A larger frame keeps only its top-left square with side equal to the shorter
                // dimension; for example, 480x640 keeps the top 480x480 region before it is
                // resized.
                val frameWidth = Math.min(captureWidth, captureHeight)
                val croppedForResizing = Mat(inputFrame, Rect(0, 0, frameWidth,frameWidth))
                val resizedForModelInput = Mat()
                // Resizing to normalizedSize gives exactly the model size, so the copy below fills
                // all of modelInputImage.
                Imgproc.resize(croppedForResizing, resizedForModelInput, normalizedSize)
                resizedForModelInput.copyTo(modelInputImage.submat(0, resizedForModelInput.rows(), 0, resizedForModelInput.cols()))
                croppedForResizing.release()
                resizedForModelInput.release()
            }

            val inputImage = ByteArray(modelInputImage.rows() * modelInputImage.cols() * modelInputImage.channels())
            modelInputImage.get(0, 0, inputImage)

            inputFrame.release()
            modelInputImage.release()

            return inputImage
        }

    }

    companion object {

        fun newInstance(camera: Camera,
                        frameProcessor: FrameProcessor,
                        videoCreator: VideoCreator): CaptureManager {
            return CaptureManager(camera, frameProcessor, videoCreator)
        }

        /**
         * Eight frames spaced at least 200 ms apart span at least 1.4 s of capture (seven gaps of
         * 200 ms).
         */
        private const val TOTAL_FRAMES_TO_INCLUDE_IN_VIDEO = 8
        private const val MILLISECONDS_BETWEEN_VIDEO_FRAMES = 200

        /**
         * These thresholds are read from FirebaseCfg once, when the companion object is
         * initialised, not each time a frame is benchmarked.
         */
        private val TOTAL_FIRST_FRAME_PROCESSING_TIME_MAX_MILLIS_FOR_ENABLING_DEEP_TV =
                FirebaseCfg.getDouble("param_first_frame_max_total_processing_millis_for_enabling_deep_tv")
        private val TOTAL_PROCESSING_TIME_MAX_PERCENTAGE_VARIATION_FOR_STOPPING_LIVE_BENCHMARK =
                FirebaseCfg.getDouble("param_max_frame_total_processing_percentage_variation_for_stopping_live_benchmark")
        private val TOTAL_PROCESSING_TIME_MAX_MILLIS_FOR_ENABLING_DEEP_TV =
                FirebaseCfg.getInt("param_max_frame_total_processing_millis_for_enabling_deep_tv")
    }

}
