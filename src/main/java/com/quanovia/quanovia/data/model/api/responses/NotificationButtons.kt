/*
 * Holds a button caption and its actions, read from keys c and a.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

class NotificationButtons {
    @SerializedName("c")
    @JvmField
    var caption: String? = null

    @SerializedName("a")
    private var actionList: ArrayList<NotificationAction>? = null

    /**
     * True as soon as any action is negative; false for an empty or missing list.
     */
    val isNegative: Boolean
        get() {
            for (action in getActions()) {
                if (action.isNegative) {
                    return true
                }
            }
            return false
        }

    /**
     * Like Notification.getButtons, this yields a new empty list when key a was absent.
     */
    fun getActions(): ArrayList<NotificationAction> {
        return if (actionList != null) {
            actionList!!
        } else {
            ArrayList()
        }
    }
}
