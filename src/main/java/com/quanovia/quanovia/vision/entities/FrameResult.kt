package com.quanovia.quanovia.vision.entities

import android.graphics.RectF

/**
 * Data class representing the results of a vision frame processing.
 *
 * Contains a timestamp, a flag indicating whether the frame should be used, lists of TV locations and scores,
 * lists of logo locations, scores, and classifications, the location of the main TV, and the main TV channel.
 *
 * @property time The timestamp of the processed frame.
 * @property useFrame A flag indicating whether the frame should be used or not.
 * @property tvLocations A list of RectF objects representing the TV locations in the frame.
 * @property tvScores A list of integers representing the scores of the detected TVs.
 * @property logoLocations A list of RectF objects representing the logo locations in the frame.
 * @property logoScores A list of integers representing the scores of the detected logos.
 * @property logoClassifications A list of strings representing the classifications of the detected logos.
 * @property mainTvLocation The location of the main TV in the frame.
 * @property mainTvChannel The channel associated with the main TV.
 */
data class FrameResult(
        var time: Long = 0,
        var useFrame: Boolean = false,
        var tvLocations: MutableList<RectF> = mutableListOf(),
        var tvScores: MutableList<Int> = mutableListOf(),
        var logoLocations: MutableList<RectF> = mutableListOf(),
        var logoScores: MutableList<Int> = mutableListOf(),
        var logoClassifications: MutableList<String> = mutableListOf(),
        var mainTvLocation: RectF = RectF(),
        var mainTvChannel: String = ""
)
