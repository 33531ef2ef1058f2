/*
 * Open Gson model holding only the nullable birth date, mapped to the JSON key birth_date.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

open class ProfileUpdateShort {
    @JvmField
    @SerializedName(value = "birth_date")
    var birthDate: String? = null
}
