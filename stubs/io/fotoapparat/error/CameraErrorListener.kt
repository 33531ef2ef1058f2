/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): told on the main thread when the
 * camera fails.
 */
package io.fotoapparat.error

import io.fotoapparat.exception.camera.CameraException

interface CameraErrorListener {
    fun onError(e: CameraException)
}
