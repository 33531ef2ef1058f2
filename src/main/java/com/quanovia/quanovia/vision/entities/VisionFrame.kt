/*
 * Wraps a camera preview frame together with a caller-supplied timestamp. Equality and hashing use
 * the image bytes' content, so two instances with equal size, bytes, rotation and timestamp are
 * equal even when they hold different arrays.
 */
package com.quanovia.quanovia.vision.entities

import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.Frame

data class VisionFrame(
        val size: Resolution,
        var image: ByteArray,
        val rotation: Int,
        val timestamp: Long
) {
    // Compares the image bytes by content rather than by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VisionFrame

        if (size != other.size) return false
        if (!image.contentEquals(other.image)) return false
        if (rotation != other.rotation) return false
        return timestamp == other.timestamp
    }

    override fun hashCode(): Int {
        var result = size.hashCode()
        // Uses contentHashCode to match the contentEquals check in equals, so equal frames always
        // produce the same hash.
        result = 31 * result + image.contentHashCode()
        result = 31 * result + rotation
        result = 31 * result + timestamp.hashCode()
        return result
    }

    companion object {
        /**
         * The timestamp comes from the caller, not from the frame.
         */
        fun create(frame: Frame, timestamp: Long) =
                VisionFrame(
                        frame.size,
                        frame.image,
                        frame.rotation,
                        timestamp)
    }
}
