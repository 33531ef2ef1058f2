package com.ixtaren.api.extensions

import com.ixtaren.internal.exceptions.ForcedFailException
import com.ixtaren.internal.network.Result
import com.ixtaren.internal.pilgrim.PilgrimSettings
import com.ixtaren.pilgrim.PilgrimLogEntry

/**
 * The answer of a successful request. Throws IllegalAccessException when the server refuses this
 * app (401, 403), and ForcedFailException for any other failure; the log entry notes the outcome.
 */
@Suppress("UNUSED_PARAMETER")
fun <T> Result<T>.getResponseOrThrow(settings: PilgrimSettings, logItem: PilgrimLogEntry): T {
    logItem.setDidPingServer(code != 0)
    val response = actualResponse
    if (isSuccessful && response != null) return response
    logItem.addNote("Request failed: code $code${error?.let { ", ${it.message}" } ?: ""}")
    if (code == 401 || code == 403) throw IllegalAccessException("The visit server refused this app (HTTP $code)")
    throw ForcedFailException("The visit server gave no usable answer (HTTP $code)", error)
}
