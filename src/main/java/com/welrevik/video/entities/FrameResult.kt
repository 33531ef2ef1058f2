package com.welrevik.video.entities

import android.graphics.RectF

/**
 * What the frame processor found in one frame: whether the frame goes into the video, and, from
 * the deep classifier, the TV's box and score, its size, blur and exposure verdicts and the blur
 * values of the box and the whole frame (null when no TV was found).
 */
data class FrameResult(
    var useFrame: Boolean = false,
    var tvLocation: RectF? = null,
    var detectionScore: Float? = null,
    var isTvSmall: Boolean = false,
    var isBlur: Boolean = false,
    var blurTvScore: Double? = null,
    var blurFrameScore: Double? = null,
    var isTvBright: Boolean = false,
    var isTvDark: Boolean = false
)
