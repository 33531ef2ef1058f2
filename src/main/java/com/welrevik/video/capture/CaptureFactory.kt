/*
 * Builds a Capture by pairing a camera with a frame processor and a video creator, all made from
 * the same context. The useDeepTv flag goes only to FrameProcessorFactory, so it picks just the
 * frame processor.
 */
package com.welrevik.video.capture

import android.content.Context

import com.welrevik.video.camera.Camera
import com.welrevik.video.camera.CameraManager
import com.welrevik.video.camera.CameraView
import com.welrevik.video.capture.processor.FrameProcessor
import com.welrevik.video.capture.processor.FrameProcessorFactory

object CaptureFactory {

    /**
     * CameraManager builds the camera here without a view from the caller.
     */
    fun createCaptureManager(context: Context, useDeepTv: Boolean): Capture {
        val camera: Camera = CameraManager.newInstance(context)
        val frameProcessor: FrameProcessor = FrameProcessorFactory.createFrameProcessor(context, useDeepTv)
        val videoCreator: VideoCreator = VideoCreator(context)
        return CaptureManager.newInstance(camera, frameProcessor, videoCreator)
    }

    /**
     * This differs from the overload above only in passing cameraView on to CameraManager.
     */
    fun createCaptureManager(context: Context, cameraView: CameraView, useDeepTv: Boolean): Capture {
        val camera: Camera = CameraManager.newInstance(context, cameraView)
        val frameProcessor: FrameProcessor = FrameProcessorFactory.createFrameProcessor(context, useDeepTv)
        val videoCreator: VideoCreator = VideoCreator(context)
        return CaptureManager.newInstance(camera, frameProcessor, videoCreator)
    }
}
