/*
 * Receives each camera frame as a VisionFrame, suspending, possibly concurrently.
 */
package com.quanovia.quanovia.vision.camera

import com.quanovia.quanovia.vision.entities.VisionFrame

interface FrameListener {
    suspend fun onFrameReceived(frame: VisionFrame)
}
