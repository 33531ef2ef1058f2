/*
 * Holds a login answer from the keys token, code and msg; each field is null when its key is
 * absent.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

data class LoginResult(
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
