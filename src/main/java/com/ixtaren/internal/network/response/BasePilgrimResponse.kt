package com.ixtaren.internal.network.response

import com.google.gson.annotations.SerializedName

/**
 * What every answer of the visit server may carry: whether a notification trigger of the app
 * matched, and whether the SDK must shut down.
 */
open class BasePilgrimResponse(
    @SerializedName("matchedTrigger") private val matchedTrigger: Boolean = false,
    @SerializedName("shutdown") private val shutdown: Boolean = false
) {
    fun hasMatchedTrigger(): Boolean = matchedTrigger

    fun needsShutdown(): Boolean = shutdown
}
