/*
 * Pairs a Facebook token with the device id; Gson writes fbToken under the facebook_token key.
 */
package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

data class FacebookLogin(
        @SerializedName("facebook_token")
        var fbToken: String? = null,

        @SerializedName("device_id")
        var deviceId: String? = null
)
