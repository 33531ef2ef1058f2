/*
 * Exception type whose only constructor takes an optional message string.
 */
package com.quanovia.quanovia.logging

class LogFileSystemFailure(
    message: String = ""
): Exception(message)
