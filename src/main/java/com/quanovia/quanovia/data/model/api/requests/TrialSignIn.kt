/*
 * Gson body for a trial sign-in, carrying a device id and an optional referrer user id.
 */
package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

data class TrialSignIn(
    @SerializedName("device_id")
    var deviceId: String? = null,
    @SerializedName("referrer_user_id")
    var referrerUserId: String? = null
)
