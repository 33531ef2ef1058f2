package com.quanovia.quanovia.logging

/**
 * Exception subclass carrying an optional message and nothing else.
 */
class LogUnexpectedServerErrorResponse(
    message: String = ""
): Exception(message)
