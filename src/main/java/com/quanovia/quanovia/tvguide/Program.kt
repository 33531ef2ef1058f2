/*
 * Holds one guide entry as Gson reads it from JSON; unannotated fields use their own names as
 * keys, and times stay strings for the view holder to parse.
 */
package com.quanovia.quanovia.tvguide

import com.google.gson.annotations.SerializedName

data class Program(
    @SerializedName("show_name") val showName: String?,
    val episodeNum: String?,
    val season: String?,
    @SerializedName("episode_title") val episodeTitle: String?,
    @SerializedName("description") val description: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("show_picture_url") val episodeImage: String?,
    val duration: String?
)
