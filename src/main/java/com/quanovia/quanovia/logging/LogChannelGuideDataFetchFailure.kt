/*
 * Exception subclass with an optional message, usable as a Log.record argument.
 */
package com.quanovia.quanovia.logging

class LogChannelGuideDataFetchFailure(
    message: String = ""
): Exception(message)
