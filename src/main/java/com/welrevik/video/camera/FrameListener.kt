/*
 * Callback receiving each timestamped, copied frame the camera delivers.
 */
package com.welrevik.video.camera

import com.welrevik.video.entities.Frame

interface FrameListener {
    fun onFrameReceived(frame: Frame)
}
