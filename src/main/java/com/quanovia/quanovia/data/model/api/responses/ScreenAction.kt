package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

/**
 * A server-defined action of a screen: after delay seconds its first dialog is shown; the dialogs
 * chain through their buttons' go_to indexes.
 */
class ScreenAction {
    @SerializedName("event_id")
    @JvmField
    var event_id: String? = null

    @SerializedName("delay")
    @JvmField
    var delay: Int? = null

    @SerializedName("dialogs")
    @JvmField
    var dialogs: ArrayList<ActionDialog>? = null
}
