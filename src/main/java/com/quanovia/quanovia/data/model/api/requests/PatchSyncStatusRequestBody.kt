/*
 * Gson request body holding an optional selected channel id string.
 */
package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

data class PatchSyncStatusRequestBody(
    @SerializedName("selected_channel_id")
    var selectedChannelId: String? = null
)
