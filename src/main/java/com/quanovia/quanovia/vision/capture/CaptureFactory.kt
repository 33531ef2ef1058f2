/*
 * Builds a Capture by creating a camera bound to the given coroutine scope, a frame processor and
 * a video creator, then handing all three to CaptureManager. The frame width and height serve both
 * the model and the video frames, and the deep TV flag, optional output row and column counts and
 * optional interpreter go only to the frame processor.
 */
package com.quanovia.quanovia.vision.capture

import android.content.Context

import com.quanovia.quanovia.vision.camera.Camera
import com.quanovia.quanovia.vision.camera.CameraManager
import com.quanovia.quanovia.vision.capture.processor.FrameProcessor
import com.quanovia.quanovia.vision.capture.processor.FrameProcessorFactory

import kotlinx.coroutines.CoroutineScope

import org.tensorflow.lite.InterpreterApi

@Suppress("INACCESSIBLE_TYPE")
object CaptureFactory {

    fun createCaptureManager(
        context: Context,
        coroutineScope: CoroutineScope,
        modelAndVideoFrameWidth: Int,
        modelAndVideoFrameHeight: Int,
        useDeepTv: Boolean,
        numberOfOutputRows: Int?,
        numberOfOutputColumns: Int?,
        interpreterApi: InterpreterApi?
    ): Capture {
        val camera: Camera = CameraManager.newInstance(context, coroutineScope)
        // The nullable output counts and interpreter are passed on unchanged; how null is handled
        // is left to FrameProcessorFactory.
        val frameProcessor: FrameProcessor = FrameProcessorFactory.createFrameProcessor(
            modelAndVideoFrameWidth,
            modelAndVideoFrameHeight,
            useDeepTv,
            numberOfOutputRows,
            numberOfOutputColumns,
            interpreterApi
        )
        val videoCreator = VideoCreator(context)
        return CaptureManager.newInstance(camera, frameProcessor, videoCreator)
    }
}
