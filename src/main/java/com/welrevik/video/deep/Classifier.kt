package com.welrevik.video.deep

import com.welrevik.video.entities.Frame
import io.fotoapparat.parameter.Resolution

/**
 * Generic interface for interacting with different recognition engines.
 */
interface Classifier {
    /**
     * Returns the recognitions for one camera frame; size is not read by the TensorFlow
     * implementation.
     */
    fun recognizeImage(frame: Frame, size: Resolution): List<Recognition>

    fun enableStatLogging(debug: Boolean)

    fun getStatString(): String

    fun close()
}
