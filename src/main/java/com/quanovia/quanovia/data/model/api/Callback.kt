/*
 * Turns a Retrofit Call into a suspending function. A response with a 2xx status resumes the
 * coroutine with its body. Any other status throws an HttpErrorException, and a transport failure
 * is rethrown unchanged. toHttpError maps a ServerError code to a text key.
 */
package com.quanovia.quanovia.data.model.api

import com.google.gson.Gson
import com.quanovia.quanovia.data.model.api.responses.ServerError
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.utils.FirebaseCfg
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T> Call<T>.suspendCall(): T = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation {
        if (isCanceled.not())
            this.cancel()
    }

    enqueue(object : Callback<T> {

        override fun onResponse(call: Call<T>, response: Response<T>) {
            Log.d("welrevik-api                    ", "API response: $response")
            // isSuccessful means a status of 200 to 299.
            if (response.isSuccessful) {
                try {
                    continuation.resume(response.body() as T)
                } catch (e: Exception) {
                    continuation.resumeWithException(e)
                }
            } else {
                continuation.resumeWithException(response.getHttpErrorException())
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.d("welrevik-api                    ", "API error: $t")
            // Network failures and Retrofit conversion failures arrive here.
            continuation.resumeWithException(t)
        }
    })

}

fun <T> Response<T>.getHttpErrorException(): HttpErrorException {
    // The error body can be read once: the server error is parsed from the same text.
    val errorBody = errorBody()?.string()
    // A null body or a parse failure gives null, which becomes an empty ServerError.
    val serverError = runCatching { Gson().fromJson(errorBody, ServerError::class.java) }.getOrNull()
    return HttpErrorException(code = code(), serverError = serverError ?: ServerError(), errorBody = errorBody)
}

fun ServerError?.toHttpError(): HttpError {
    val code = this?.code
    // For example, code "AUTH_EXPIRED" gives asset_auth_expired_text. A null receiver, or a null
    // or empty code, gives asset_server_fail_text.
    val id =
        if (code.isNullOrEmpty()) {
            "asset_server_fail_text"
        } else {
            "asset_${code.lowercase()}_text"
        }
    val msg = FirebaseCfg.getString(id)

    // A null receiver becomes an empty ServerError.
    return HttpError(message = msg, serverError = this ?: ServerError())
}
