/*
 * Declares the contract for turning one VisionFrame into a FrameResult, plus the model frame size
 * and deep-TV flag.
 */
package com.quanovia.quanovia.vision.capture.processor

import com.quanovia.quanovia.vision.entities.FrameResult
import com.quanovia.quanovia.vision.entities.VisionFrame

interface FrameProcessor {

    val modelAndVideoFrameWidth: Int
    val modelAndVideoFrameHeight: Int

    fun process(frame: VisionFrame): FrameResult

    val isDeepTvEnabled: Boolean
}
