package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

/**
 * The currency of the user's store account, so the server can quote subscription prices in it.
 */
class UserStoreCurrencyCode(
        @SerializedName("store_currency_code")
        var storeCurrencyCode: String
)
