package com.welrevik.video.entities

/**
 * What the TV detector tells the user: the TV is too small in the picture, or the frame is fit
 * for the video.
 */
enum class TvDetectorState {
    SMALL_TV,
    READY
}
