/*
 * Throttles frames by timestamp without any model. The first frame is always used, and later ones
 * only once enough time has passed since the last used frame, which is tracked in a single field
 * across calls.
 */
package com.quanovia.quanovia.vision.capture.processor

import com.quanovia.quanovia.vision.entities.FrameResult
import com.quanovia.quanovia.vision.entities.VisionFrame

open class NaiveFrameProcessor(
    override val modelAndVideoFrameWidth: Int,
    override val modelAndVideoFrameHeight: Int,
) : FrameProcessor {
    private var lastFrameTimestamp: Long? = null

    override val isDeepTvEnabled: Boolean
        get() = false

    override fun process(frame: VisionFrame): FrameResult {
        val frameResult =
            FrameResult()
        if (isFirstFrame()) {
            frameResult.useFrame = true
            lastFrameTimestamp = frame.timestamp
        } else {
            // The gap counts from the last accepted frame: timestamps 0, 150, 210, 350 give use,
            // skip, use, skip (350-210=140).
            frameResult.useFrame = frame.timestamp - lastFrameTimestamp!! >= 200
            if (frameResult.useFrame) {
                lastFrameTimestamp = frame.timestamp
            }
        }
        frameResult.time = frame.timestamp
        return frameResult
    }

    private fun isFirstFrame(): Boolean {
        return lastFrameTimestamp == null
    }
}
