/*
 * Turns a raw NV21 frame into a Bitmap by compressing it to JPEG in memory at full quality and
 * then decoding those bytes. It also rotates a bitmap by an angle in degrees using a Matrix.
 */
package com.quanovia.quanovia.vision.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage

import java.io.ByteArrayOutputStream

class BitmapUtil {
    companion object {
        fun getBitmap(image: ByteArray, width: Int, height: Int): Bitmap {
            val yuvImage = YuvImage(image, ImageFormat.NV21, width, height, null)
            val out = ByteArrayOutputStream()
            yuvImage.compressToJpeg(
                Rect(0, 0, width, height), 100, out
            )
            val imageBytes = out.toByteArray()
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        }

        fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
            val matrix = Matrix()
            matrix.postRotate(angle)
            // Passing true filters pixels while rotating, and a 90-degree angle gives a result
            // with width and height swapped.
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
    }
}
