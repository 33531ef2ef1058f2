/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): one preview frame, its NV21 bytes,
 * their size and the clockwise rotation that makes the picture upright.
 */
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

data class Frame(
    val size: Resolution,
    val image: ByteArray,
    val rotation: Int
)
