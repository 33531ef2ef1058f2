package com.ixtaren.api

import android.location.Location
import com.google.gson.annotations.SerializedName

/**
 * A location fix as the SDK keeps it: coordinates, accuracy radius in metres, speed in m/s,
 * heading in degrees, fix time in epoch milliseconds and an optional altitude. The builder-style
 * setters return the same instance.
 */
class FoursquareLocation(
    @SerializedName("lat") val lat: Double,
    @SerializedName("lng") val lng: Double
) {
    @SerializedName("accuracy")
    var accuracy: Double = 0.0
        private set
    @SerializedName("speed")
    var speed: Double = 0.0
        private set
    @SerializedName("heading")
    var heading: Double = 0.0
        private set
    @SerializedName("time")
    var time: Long = System.currentTimeMillis()
        private set
    @SerializedName("altitude")
    private var altitudeValue: Double? = null

    /** Copies a platform fix; speed, bearing and altitude are taken only when the fix has them. */
    constructor(location: Location) : this(location.latitude, location.longitude) {
        accuracy = location.accuracy.toDouble()
        speed = if (location.hasSpeed()) location.speed.toDouble() else 0.0
        heading = if (location.hasBearing()) location.bearing.toDouble() else 0.0
        time = location.time
        altitudeValue = if (location.hasAltitude()) location.altitude else null
    }

    val altitude: Double get() = altitudeValue ?: 0.0

    fun hasAltitude(): Boolean = altitudeValue != null

    fun accuracy(accuracy: Float): FoursquareLocation = apply { this.accuracy = accuracy.toDouble() }

    fun time(time: Long): FoursquareLocation = apply { this.time = time }

    /** Latitude and longitude inside their ranges, not both zero, and a non-negative accuracy. */
    fun isValid(): Boolean =
        lat in -90.0..90.0 && lng in -180.0..180.0 && !(lat == 0.0 && lng == 0.0) && accuracy >= 0.0

    override fun toString(): String = "FoursquareLocation(lat=$lat, lng=$lng, accuracy=$accuracy, time=$time)"
}
