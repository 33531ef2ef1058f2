/*
 * Thins a frame stream by timestamp: the first frame is always kept, and each later one only when
 * it is at least 200 ms after the last kept frame. Dropped frames do not move the reference
 * timestamp.
 */
package com.welrevik.video.capture.processor

import android.util.Log
import com.welrevik.video.entities.Frame
import com.welrevik.video.entities.FrameResult

class DefaultFrameProcessor : FrameProcessor {
    private var lastFrameTimestamp: Long? = null

    override fun process(frame: Frame): FrameResult {
        val result = FrameResult()
        if (isFirstFrame()) {
            Log.d("VideoCreator", "First frame")
            result.useFrame = true
            lastFrameTimestamp = frame.timestamp
        } else {
            // Keep at most one frame per 200 ms
            result.useFrame = frame.timestamp - lastFrameTimestamp!! >= 200

            if (result.useFrame) {
                Log.d("VideoCreator", "Add frame")
                lastFrameTimestamp = frame.timestamp
            }
        }
        return result
    }

    private fun isFirstFrame(): Boolean = lastFrameTimestamp == null
}
