package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

/**
 * User profile as returned by the server; every field may be absent and read as null.
 */
class ProfileResult {
    @SerializedName("id")
    @JvmField
    var id: String? = null

    @SerializedName("first_name")
    @JvmField
    var firstName: String? = null

    @SerializedName("last_name")
    @JvmField
    var lastName: String? = null

    @SerializedName("birth_date")
    @JvmField
    var birthDate: String? = null

    @SerializedName("rate_us")
    @JvmField
    var rateUs: String? = null

    @SerializedName("email")
    @JvmField
    var email: String? = null

    @SerializedName("gender")
    @JvmField
    var gender: String? = null

    /**
     * List of strings naming what can be edited; null when the key is missing.
     */
    @SerializedName("can_edit")
    @JvmField
    var canEdit: List<String>? = null

    /**
     * Notification ("n") or message the app shows with the profile, if any.
     */
    @SerializedName("n")
    @JvmField
    var notification: Notification? = null

    @SerializedName("message")
    @JvmField
    var message: String? = null

    /**
     * Currency of the store account the user last registered (earlier versions' subscriptions).
     */
    @SerializedName("store_currency_code")
    @JvmField
    var storeCurrencyCode: String? = null
}
