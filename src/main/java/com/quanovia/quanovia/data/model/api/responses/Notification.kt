/*
 * Maps a notification from the one-letter JSON keys t, m and b.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

class Notification {
    @SerializedName("t")
    @JvmField
    var title: String? = null

    @SerializedName("m")
    @JvmField
    var message: String? = null

    @SerializedName("b")
    private var arrButtons: ArrayList<NotificationButtons>? = null

    /**
     * Returns the parsed list itself, or a new empty list when key b was absent, so callers never
     * get null.
     */
    fun getButtons(): ArrayList<NotificationButtons> {
        return if (arrButtons != null) {
            arrButtons!!
        } else {
            ArrayList()
        }
    }
}
