/*
 * Base type for call failures, with defaults that subclasses may override.
 */
package com.quanovia.quanovia.data.model.api

sealed class CallError(open var message: String) {
    open val throwable: Throwable?
        get() = null
    open val reason: String
        get() = "Unknown error"
}
