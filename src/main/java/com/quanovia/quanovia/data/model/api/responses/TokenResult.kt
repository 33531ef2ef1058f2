/*
 * Uses the same three keys as LoginResult: token, code and msg, each null when absent.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

data class TokenResult(
    @SerializedName("token")
    @JvmField
    var token: String? = null,
    @SerializedName("code")
    @JvmField
    var code: String? = null,
    @SerializedName("msg")
    @JvmField
    var message: String? = null
)
