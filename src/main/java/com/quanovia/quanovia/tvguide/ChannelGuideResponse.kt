/*
 * Gson model for one channel's guide, mapping the JSON keys program_guide, name, icon and id onto
 * the program list and the channel fields.
 */
package com.quanovia.quanovia.tvguide

import com.google.gson.annotations.SerializedName

data class ChannelGuideResponse(
    @SerializedName("program_guide")
    val channelPrograms: ArrayList<Program>,
    @SerializedName("name")
    val channelName: String,
    @SerializedName("icon")
    val channelIcon: String,
    @SerializedName("id")
    val channelId: String
)
