/*
 * CallError for other failures. Its throwable returns t, and its reason embeds t's message, or
 * "null" when t is absent.
 */
package com.quanovia.quanovia.data.model.api

data class UnexpectedError(override var message: String, var t: Throwable? = null) : CallError(message) {
    override val throwable: Throwable?
        get() = t
    override val reason: String
        get() = "UnexpectedError: ${t?.message}"
}
