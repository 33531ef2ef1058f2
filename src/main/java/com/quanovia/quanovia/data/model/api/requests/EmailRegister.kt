/*
 * Carries the email sign-up fields, each nullable and defaulting to null, which Gson writes as
 * device_id, email, password, age_range and gender.
 */
package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

data class EmailRegister(
        @SerializedName("device_id")
        var deviceId: String? = null,

        @SerializedName("email")
        var email: String? = null,

        @SerializedName("password")
        var password: String? = null,

        @SerializedName("age_range")
        var ageRange: String? = null,

        @SerializedName("gender")
        var gender: String? = null
)
