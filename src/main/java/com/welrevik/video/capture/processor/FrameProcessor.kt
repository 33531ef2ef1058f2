/*
 * Contract for turning each frame into a FrameResult that says, among other things, whether to use
 * it.
 */
package com.welrevik.video.capture.processor

import com.welrevik.video.entities.Frame
import com.welrevik.video.entities.FrameResult

interface FrameProcessor {
    fun process(frame: Frame): FrameResult
}
