/*
 * Thrown by suspendCall for a non-2xx response, with the status, the parsed ServerError and the
 * raw error text.
 */
package com.quanovia.quanovia.data.model.api

import com.quanovia.quanovia.data.model.api.responses.ServerError

data class HttpErrorException(var code: Int,
                              var serverError: ServerError,
                              var errorBody: String? = null): Exception()
