package com.ixtaren.internal.api.types

import com.google.gson.annotations.SerializedName

/**
 * Which location permission the app held when a location was taken.
 */
enum class LocationAuthorization {
    @SerializedName("always") ALWAYS,
    @SerializedName("when_in_use") WHEN_IN_USE,
    @SerializedName("approximate") APPROXIMATE,
    @SerializedName("denied") DENIED
}
