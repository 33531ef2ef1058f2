package com.quanovia.quanovia.logging

/**
 * Exception subclass taking an optional message; it defines no members.
 */
class LogUnexpectedInvalidDeviceIdResponse(
    message: String = ""
): Exception(message)
