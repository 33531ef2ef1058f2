/*
 * Holds one shared, nullable list of frame results, null until assigned.
 */
package com.quanovia.quanovia.utils

import com.welrevik.video.entities.FrameResult

object DeepTvHelper {
    var frames: java.util.ArrayList<FrameResult>? = null
}
