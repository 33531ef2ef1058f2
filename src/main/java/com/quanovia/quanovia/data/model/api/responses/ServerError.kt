/*
 * Holds an error body with a code and an optional notification under key n.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

class ServerError {
    @SerializedName("code")
    @JvmField
    var code: String? = null

    @SerializedName("n")
    @JvmField
    var notification: Notification? = null
}
