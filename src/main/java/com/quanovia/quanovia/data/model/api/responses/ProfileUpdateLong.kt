/*
 * Gson model extending the birth-date payload with nullable first name, last name and email, all
 * null by default.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

class ProfileUpdateLong : ProfileUpdateShort() {
    @JvmField
    @SerializedName(value = "first_name")
    var firstName: String? = null

    @JvmField
    @SerializedName(value = "last_name")
    var lastName: String? = null

    @JvmField
    var email: String? = null
}
