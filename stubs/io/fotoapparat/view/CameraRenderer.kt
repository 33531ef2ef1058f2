/*
 * Stand-in for Fotoapparat 2.x (not served by any registry): the view the camera shows its preview
 * in.
 */
package io.fotoapparat.view

import android.graphics.Bitmap

interface CameraRenderer {
    /**
     * Called on the camera's thread with the picture the camera sees.
     */
    fun setPreview(preview: Bitmap)
}
