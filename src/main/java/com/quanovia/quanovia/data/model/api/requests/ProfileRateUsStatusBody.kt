package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Body of the profile update that records the answer to the rate-us prompt.
 */
data class ProfileRateUsStatusBody(
    @SerializedName("rate_us")
    val rateUs: Boolean
)
