package com.quanovia.quanovia.logging

/**
 * Exception type with one constructor and an optional message parameter.
 */
class LogUnexpectedInvalidTokenResponse(
    message: String = ""
): Exception(message)
