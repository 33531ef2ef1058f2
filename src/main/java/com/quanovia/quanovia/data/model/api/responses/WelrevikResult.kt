package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

/**
 * Generic answer; any JSON body maps to it. It may carry a notification ("n") or a message the
 * app shows with the answer.
 */
class WelrevikResult {
    @SerializedName("n")
    @JvmField
    var notification: Notification? = null

    @SerializedName("message")
    @JvmField
    var message: String? = null
}
