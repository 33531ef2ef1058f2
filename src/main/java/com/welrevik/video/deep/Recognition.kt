/*
 * Holds one detected box with its score, exposure and blur data, and works out bright and dark
 * flags from the exposure at construction; toString joins each non-null field into one bracketed
 * line.
 */
package com.welrevik.video.deep

import android.graphics.RectF

/**
 * A result returned by a Classifier describing what was recognized.
 */
class Recognition(
        var box: RectF?,
        var score: Float?,
        exposure: Int?,
        val isBoxSmall: Boolean?,
        val boxBlurValue: Double?) {
    val id: String? = null
    /**
     * These thresholds must stay declared above exposure and the flags, because properties
     * initialize in order and detectBright would otherwise read 0.
     */
    private val overexposed = 87
    private val underexposed = 13
    /**
     * A null exposure argument throws here; other values are clamped to 0..100, so 120 becomes
     * 100.
     */
    val exposure: Int? = RecognitionUtils.verifyExposure(exposure!!)
    var frameBlurValue: Double? = null
    var isBlur: Boolean? = null
    /**
     * Exposure 90 gives bright true and dark false; exposure 10 gives bright false and dark true.
     */
    var isTvBright: Boolean? = detectBright()
    var isTvDark: Boolean? = detectDark()

    fun smallBoxDecision(): Boolean? = isBoxSmall

    private fun detectBright(): Boolean = when (exposure) {
        null -> false
        else -> exposure > overexposed
    }

    private fun detectDark(): Boolean = when {
        exposure == null || isTvBright == null -> false
        else -> exposure < underexposed
    }

    override fun toString(): String {
        var resultString = ""
        if (id != null)
            resultString += "[$id] "
        if (score != null)
            // A score of 0.8234 prints as [82.3%].
            resultString += String.format("[%.1f%%]", score!! * 100)
        if (box != null)
            resultString += "|[$box]"
        if (isBoxSmall != null)
            resultString += "|[small: $isBoxSmall]"
        if (boxBlurValue != null)
            resultString += String.format("|[blur: %.2f]", boxBlurValue)
        if (frameBlurValue != null)
            resultString += String.format("|[frame blur: %.2f]", frameBlurValue)
        if (isBlur != null)
            resultString += String.format("|[blur decision: %B]", isBlur)
        if (exposure != null)
            resultString += "|[exposure: $exposure]"
        if (isTvBright != null)
            resultString += String.format("|[tv bright: %B]", isTvBright)
        if (isTvDark != null)
            resultString += String.format("|[tv dark: %B]", isTvDark)

        return resultString.trim()
    }
}
