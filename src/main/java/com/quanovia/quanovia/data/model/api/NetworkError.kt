/*
 * CallError for a transport failure. Its reason shows t's message, or "null" when t is absent.
 */
package com.quanovia.quanovia.data.model.api

data class NetworkError(override var message: String, var t: Throwable? = null) :
    CallError(message) {
    override val throwable: Throwable?
        get() = t
    override val reason: String
        get() = "NetworkError: ${t?.message}"

}
