/*
 * Carries the device id, email and password for an email login, each nullable and serialized by
 * Gson under its snake_case key.
 */
package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

data class EmailLogin(
        @SerializedName("device_id")
        var deviceId: String? = null,

        @SerializedName("email")
        var email: String? = null,

        @SerializedName("password")
        var password: String? = null
)
