package com.welrevik.video.camera

/**
 * The view the camera preview is rendered into: the same class as vision's CameraView (this
 * package is an older copy of com.quanovia.quanovia.vision).
 */
typealias CameraView = com.quanovia.quanovia.vision.camera.CameraView
