package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

/**
 * One dialog of a server-defined action; type is "question", "rate_us", "feedback" or "message".
 */
class ActionDialog {
    @SerializedName("type")
    @JvmField
    var type: String? = null

    @SerializedName("tag")
    @JvmField
    var tag: String? = null

    @SerializedName("title")
    @JvmField
    var title: String? = null

    @SerializedName("text")
    @JvmField
    var text: String? = null

    @SerializedName("buttons")
    @JvmField
    var buttons: ArrayList<DialogButton>? = null
}
