package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Holds one nullable email, serialized by Gson under the key email.
 */
class ForgotPassword(
        @SerializedName("email")
        var email: String? = null
)
