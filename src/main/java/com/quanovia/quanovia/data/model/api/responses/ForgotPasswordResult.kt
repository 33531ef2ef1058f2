/*
 * Holds a forgot-password answer read from JSON. Every field is nullable with a null default, so a
 * flag the server leaves out reads as null rather than false.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

data class ForgotPasswordResult(
    @SerializedName("msg")
    @JvmField
    var message: String? = null,
    @SerializedName("new_password")
    @JvmField
    var newPassword: Boolean? = null,
    @SerializedName("code")
    @JvmField
    var code: String? = null,
    @SerializedName("invalid_or_missing_email")
    @JvmField
    var invalidOrMissingEmail: Boolean? = null,
    @SerializedName("email_does_not_exist")
    @JvmField
    var emailDoesNotExist: Boolean? = null
)
