/*
 * CallError for a server-side failure that keeps the parsed ServerError. Its reason prefixes the
 * message.
 */
package com.quanovia.quanovia.data.model.api

import com.quanovia.quanovia.data.model.api.responses.ServerError

data class HttpError(override var message: String, var serverError: ServerError) :
    CallError(message) {

    override val reason: String
        get() = "HttpError: $message"

}
