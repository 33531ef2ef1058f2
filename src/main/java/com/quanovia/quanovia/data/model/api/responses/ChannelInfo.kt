package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

/**
 * A supported channel of the user's area, as the earlier screens keep it in ServerAccess.
 */
class ChannelInfo {
    @SerializedName("name")
    @JvmField
    var name: String? = null
}
