/*
 * Callbacks a capture session sends its owner: a detection result for each frame, changes in
 * detector state, errors, and the start and result of building a video.
 */
package com.welrevik.video.capture

import android.graphics.RectF

import com.welrevik.video.entities.FrameResult
import com.welrevik.video.entities.TvDetectorState

import java.io.File
import java.util.ArrayList

interface CaptureListener {

    fun onError(error: String)

    fun noTvDetected()

    fun tvDetected(tvLocation: RectF)

    fun onTvDetectorStatusChange(newTvDetectorState: TvDetectorState)

    fun onVideoCreated(videoFile: File, frames: ArrayList<FrameResult>, timestamp :Long)

    fun createVideoStarted()
}
