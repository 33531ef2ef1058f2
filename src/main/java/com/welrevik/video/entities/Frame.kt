package com.welrevik.video.entities

/**
 * A camera frame with its capture time: the same class as vision's VisionFrame (this package is an
 * older copy of com.quanovia.quanovia.vision).
 */
typealias Frame = com.quanovia.quanovia.vision.entities.VisionFrame
