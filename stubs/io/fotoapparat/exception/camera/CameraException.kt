/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): a camera failure.
 */
package io.fotoapparat.exception.camera

class CameraException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
