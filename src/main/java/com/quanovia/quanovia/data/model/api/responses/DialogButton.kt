package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

/**
 * A button of a server-defined dialog: go_to is the index of the next dialog of the same action,
 * link a URL a "message" dialog opens.
 */
class DialogButton {
    @SerializedName("type")
    @JvmField
    var type: String? = null

    @SerializedName("text")
    @JvmField
    var text: String? = null

    @SerializedName("link")
    @JvmField
    var link: String? = null

    @SerializedName("go_to")
    @JvmField
    var go_to: Int? = null
}
