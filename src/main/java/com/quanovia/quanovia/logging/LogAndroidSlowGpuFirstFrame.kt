/*
 * Internal exception type, visible only inside its module, with an optional message.
 */
package com.quanovia.quanovia.logging

internal class LogAndroidSlowGpuFirstFrame(
    message: String = ""
): Exception(message)
