/*
 * Holds one program listing read from the keys Title, EpisodeTitle, AiringTime and Duration; Gson
 * matches these keys case-sensitively.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

data class ProgramData(
    @SerializedName("Title")
    var title: String,
    @SerializedName("EpisodeTitle")
    var episodeTitle: String,
    @SerializedName("AiringTime")
    var airingTime: String,
    @SerializedName("Duration")
    var duration: Int
)
