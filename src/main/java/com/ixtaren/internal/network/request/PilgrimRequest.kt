package com.ixtaren.internal.network.request

import com.google.gson.reflect.TypeToken

/**
 * One call to the visit server: method, path below the server's base URL, query parameters, the
 * JSON body (POST) and the type the answer is read as.
 */
class PilgrimRequest<T>(
    val method: String,
    val path: String,
    val query: Map<String, String> = emptyMap(),
    val body: Any? = null,
    val responseType: TypeToken<T>
)
