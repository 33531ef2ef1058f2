/*
 * Exception built from a message, a cause, or both, each passed straight to Exception.
 */
package com.quanovia.quanovia.logging

class WelrevikNonFatalException : Exception {
    constructor(message: String): super(message)
    constructor(throwable: Throwable): super(throwable)
    constructor(message: String, throwable: Throwable): super(message, throwable)
}
