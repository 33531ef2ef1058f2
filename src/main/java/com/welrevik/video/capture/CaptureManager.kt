/*
 * Runs each camera preview frame through the frame processor and turns the result into listener
 * callbacks, posted through a Handler. Frames arrive through FramePreviewListener, and only one is
 * processed at a time on a coroutine. Frames that arrive meanwhile overwrite a single cached slot,
 * so only the newest of them is handled next. After startScan, usable frames and their results are
 * collected; once eight are stored, the camera is stopped and VideoCreator builds a video,
 * reported through onVideoCreated or onError. Camera errors reach the listener through
 * ErrorListener.
 */
package com.welrevik.video.capture

import android.os.Build
import android.os.Handler
import android.os.Looper

import com.welrevik.video.camera.Camera
import com.welrevik.video.camera.CameraView
import com.welrevik.video.camera.FrameListener
import com.welrevik.video.capture.processor.FrameProcessor
import com.welrevik.video.entities.Frame
import com.welrevik.video.entities.FrameResult
import com.welrevik.video.entities.TvDetectorState

import io.fotoapparat.error.CameraErrorListener
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.log.logcat

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CaptureManager private constructor(
    private val camera: Camera,
    private val frameProcessor: FrameProcessor,
    private val videoCreator: VideoCreator
) : Capture {

    companion object {
        fun newInstance(
            camera: Camera,
            frameProcessor: FrameProcessor,
            videoCreator: VideoCreator
        ) = CaptureManager(camera, frameProcessor, videoCreator)
    }

    private var listener: CaptureListener? = null
    @Volatile
    private var isFrameReady: Boolean = true
    @Volatile
    private var startScan: Boolean = false

    /**
     * Holds copies of the frames kept during a scan and is passed to VideoCreator once it holds
     * eight; frameResultList gets the matching results in the same order.
     */
    private val framesList = arrayListOf<Frame>()
    private val frameResultList = arrayListOf<FrameResult>()
    private val errorListener = ErrorListener()
    private val frameListener = FramePreviewListener()
    /**
     * Built with no looper argument, so posted callbacks run on the thread that constructed this
     * manager, not on the coroutine's worker thread.
     */
    private val handler = Handler()

    @Volatile
    private var cachedFrame: Frame? = null

    override val cameraView: CameraView
        get() = camera.cameraView

    /**
     * Registers both listeners once, so frames and errors reach this manager from the moment the
     * camera starts.
     */
    init {
        camera.setFrameListener(frameListener)
        camera.setCameraErrorListener(errorListener)
    }

    override fun start() {
        camera.start()
    }

    override fun stop() {
        camera.stop()
    }

    override fun setZoom(progress: Float) {
        camera.setZoom(progress)
    }

    override fun startScan() {
        camera.startScan()
        startScan = true
    }

    override fun setListener(captureListener: CaptureListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            logcat().log("IsMainThread: ${Looper.getMainLooper().isCurrentThread}")
        }
        this.listener = captureListener
    }

    inner class FramePreviewListener : FrameListener {

        @Volatile
        private var lastTvDetectorState: TvDetectorState? = null

        override fun onFrameReceived(frame: Frame) {
            if (!isFrameReady) {
                cachedFrame = frame
                return
            }

            isFrameReady = false
            cachedFrame = null

            // Processing runs in a coroutine, so onFrameReceived returns to the camera at once.
            GlobalScope.launch {
                val frameResult = frameProcessor.process(frame)
                val newTvDetectorState = parseTvDetectorState(frameResult)
                // The state is reported only when it differs from the last one posted; because
                // that starts as null, the first processed frame always reports.
                if (newTvDetectorState != lastTvDetectorState) {
                    lastTvDetectorState = newTvDetectorState
                    handler.post {
                        listener?.onTvDetectorStatusChange(newTvDetectorState)
                    }
                }

                // Every processed frame gives exactly one of tvDetected or noTvDetected, depending
                // on whether the processor found a location.
                handler.post {
                    frameResult.tvLocation?.apply {
                        listener?.tvDetected(this)
                    } ?: run {
                        listener?.noTvDetected()
                    }
                }

                if (startScan) {
                    // Video is built once 8 frames are collected
                    if (framesList.size == 8) {
                        startScan = false
                        handler.post {
                            listener?.createVideoStarted()
                        }

                        // The camera is stopped before the build, and the build runs synchronously
                        // in this coroutine.
                        camera.stop()

                        val videoResult = videoCreator.createVideo(framesList)
                        if (videoResult.created) {
                            handler.post {
                                // The timestamp reported is that of the first collected frame.
                                listener?.onVideoCreated(
                                    videoResult.getVideoFile(),
                                    frameResultList,
                                    framesList.get(0).timestamp
                                )
                            }
                        } else {
                            handler.post {
                                listener?.onError("create video failed")
                            }
                        }
                        isFrameReady = true

                        // No need to add latest frame to video
                        frameResult.useFrame = false
                    }
                    // Only frames the processor marks as usable are kept, each together with its
                    // result.
                    if (frameResult.useFrame) {
                        addFrameToList(frame)
                        frameResultList.add(frameResult)
                    }
                }
                // The gate reopens before the cache is checked, so the call below is processed
                // instead of being cached again.
                isFrameReady = true

                // Take last frame to frame stack. All others are ignored
                cachedFrame?.let {
                    onFrameReceived(it)
                }
            }
        }

        /**
         * Copies the image array so that the stored frame does not share its bytes with the frame
         * the camera delivered.
         */
        private fun addFrameToList(frame: Frame) {
            framesList.add(
                Frame(
                frame.size,
                frame.image.copyOf(),
                frame.rotation,
                frame.timestamp
            ))
        }

        /**
         * A small TV gives SMALL_TV, and any other result gives READY.
         */
        private fun parseTvDetectorState(frameResult: FrameResult): TvDetectorState {
            return if (frameResult.isTvSmall) {
                TvDetectorState.SMALL_TV
            } else {
                TvDetectorState.READY
            }
        }
    }

    private inner class ErrorListener : CameraErrorListener {
        override fun onError(e: CameraException) {
            // This call is not posted through the handler, so it runs on whichever thread the
            // camera reports errors on.
            listener?.onError(e.message!!)
        }
    }
}
