/*
 * Holds a registration answer. Unlike the nullable fields, the two flags default to false, so a
 * missing password_mismatch or already_exist key reads as false.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

data class RegisterResult(
    @SerializedName("token")
    @JvmField
    var token: String? = null,
    @SerializedName("code")
    @JvmField
    var code: String? = null,
    @SerializedName("msg")
    @JvmField
    var message: String? = null,
    @SerializedName("password_mismatch")
    @JvmField
    var isPasswordMismatch: Boolean = false,
    @SerializedName("already_exist")
    @JvmField
    var isAlreadyExist: Boolean = false
)
