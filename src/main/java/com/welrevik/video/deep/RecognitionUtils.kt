/*
 * Clamps exposure into 0..100 and logs an error when it was out of range, then a warning when the
 * result is at most 5 or at least 95.
 */
package com.welrevik.video.deep

import android.util.Log

object RecognitionUtils {
    fun verifyExposure(exposureValue: Int): Int? {
        var result = exposureValue
        if (exposureValue < 0 || exposureValue > 100) {
            Log.e("Recognition", "bad exposure value: $exposureValue")
            result = if (exposureValue < 0) 0 else 100
        }

        if (result <= 5)
            Log.w("Recognition", "underexposed frame: $result")
        else if (result >= 95)
            Log.w("Recognition", "overexposed frame: $result")

        return result
    }
}
