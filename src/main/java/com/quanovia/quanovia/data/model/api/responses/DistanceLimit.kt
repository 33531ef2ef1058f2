/*
 * Holds two flags and an accuracy threshold read from JSON; a missing key leaves false or 0f in
 * place.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

class DistanceLimit {
    @JvmField
    var active: Boolean = false

    @SerializedName("active_on_wifi")
    @JvmField
    var activeOnWifi: Boolean = false

    @SerializedName("min_accuracy")
    @JvmField
    var minAccuracy: Float = 0.toFloat()
}
