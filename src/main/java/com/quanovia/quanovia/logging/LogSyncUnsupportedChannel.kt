package com.quanovia.quanovia.logging

/**
 * Exception subclass whose constructor accepts an optional message string.
 */
class LogSyncUnsupportedChannel(
    message: String = ""
): Exception(message)
