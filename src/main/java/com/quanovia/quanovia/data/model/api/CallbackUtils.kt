/*
 * Exposes toHttpError as a static method, so Java code can turn a ServerError into an HttpError.
 */
package com.quanovia.quanovia.data.model.api

import com.quanovia.quanovia.data.model.api.responses.ServerError
import kotlin.jvm.JvmStatic

object CallbackUtils {

    @JvmStatic
    fun convertServerErrorToHttpError(serverError: ServerError?): HttpError {
        return serverError.toHttpError()
    }
}
