package com.ixtaren.pilgrim

import com.google.gson.annotations.SerializedName

/**
 * A group of users the server counts the visitor in.
 */
data class Segment(
    @SerializedName("segmentId") val segmentId: String?,
    @SerializedName("name") val name: String?
)
