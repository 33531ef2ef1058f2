/*
 * Callbacks for reporting errors, TV detection with location, scores and channel name, or its
 * absence, a switch to deep TV mode, and video creation start and finish.
 */
package com.quanovia.quanovia.vision.capture

import android.graphics.RectF

import com.quanovia.quanovia.vision.entities.FrameResult

import java.io.File
import java.util.ArrayList

interface CaptureListener {

    fun onError(error: String)

    fun tvDetected(tvLocation: RectF, tvScore: Int, logoScore: Int, channelName: String)
    fun noTvDetected()

    fun onDeepTvMode()

    fun createVideoStarted()
    fun onVideoCreated(videoFile: File, frames: ArrayList<FrameResult>, timestamp: Long)
}
