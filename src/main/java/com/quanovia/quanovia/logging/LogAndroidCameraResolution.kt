package com.quanovia.quanovia.logging

/**
 * This is logged to report camera resolution information.
 */
class LogAndroidCameraResolution(
    message: String = ""
): Exception(message)
