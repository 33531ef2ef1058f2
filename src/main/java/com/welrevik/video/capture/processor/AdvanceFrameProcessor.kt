/*
 * Runs the classifier on each frame, timing the call in the log, and copies the first
 * recognition's box, score, size, blur and brightness values into a FrameResult. Every frame is
 * marked usable, whether or not anything was recognized.
 */
package com.welrevik.video.capture.processor

import android.os.SystemClock
import android.util.Log
import com.welrevik.video.deep.Classifier
import com.welrevik.video.entities.Frame
import com.welrevik.video.entities.FrameResult

class AdvanceFrameProcessor(private val classifier: Classifier) : FrameProcessor {

    override fun process(frame: Frame): FrameResult {
        val startTime = SystemClock.elapsedRealtime()
        val recognitions = classifier.recognizeImage(frame, frame.size)
        val elapsedTime = SystemClock.elapsedRealtime() - startTime
        Log.d("VideoCreator", "result=$recognitions|elapsed_time=$elapsedTime")
        val result = FrameResult()
        if (recognitions.isNotEmpty()) {
            // Only the first recognition is used
            result.tvLocation = recognitions[0].box
            result.detectionScore = recognitions[0].score
            // The !! calls throw a NullPointerException if the recognition left any of these flags
            // null.
            result.isTvSmall = recognitions[0].smallBoxDecision()!!
            result.isBlur = recognitions[0].isBlur!!
            result.blurTvScore = recognitions[0].boxBlurValue
            result.blurFrameScore = recognitions[0].frameBlurValue
            result.isTvBright = recognitions[0].isTvBright!!
            result.isTvDark = recognitions[0].isTvDark!!
        }

        // Set unconditionally, so this processor drops no frames, unlike the timestamp-based one.
        result.useFrame = true
        return result
    }
}
