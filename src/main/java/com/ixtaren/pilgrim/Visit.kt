package com.ixtaren.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.Venue
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

/**
 * A stop of the user: where and when it began, what the server says the place is, and when it
 * ended (departure stays -1 while the user is there). The current visit is kept in the SDK's
 * preferences so it outlives the process.
 */
class Visit(
    @SerializedName("pilgrimVisitId") var pilgrimVisitId: String?,
    topVenue: Venue?,
    @SerializedName("type") var type: LocationType,
    @SerializedName("arrival") val arrival: Long,
    @SerializedName("confidence") var confidence: Confidence,
    @SerializedName("location") val location: FoursquareLocation,
    wifiScanParam: String?,
    @SerializedName("otherPossibleVenues") val otherPossibleVenues: List<Venue>?,
    @SerializedName("stopDetectionAlgorithm") val stopDetectionAlgorithm: StopDetectionAlgorithm?,
    @SerializedName("segments") val segments: List<Segment>?,
    @SerializedName("userStates") var userStates: List<UserState>?,
    @SerializedName("stateProvider") var stateProvider: String?
) {
    @SerializedName("venue")
    var venue: Venue? = topVenue
        private set

    /** The wifi networks seen at arrival, as sent to the server. */
    @SerializedName("wifi")
    val wifi: String? = wifiScanParam

    @SerializedName("departure")
    var departure: Long = -1

    /** Whether the host app was told of the arrival; a departure is only told after one. */
    @SerializedName("sentArrivalTrigger")
    var sentArrivalTrigger: Boolean = false

    fun hasDeparted(): Boolean = departure > 0

    /** Takes what the server sent about this visit; values it left out stay as they were. */
    fun updateVisitWithResponse(response: PilgrimVisitResponse) {
        response.pilgrimVisitId?.let { pilgrimVisitId = it }
        response.topVenue?.let { venue = it }
        response.locationType?.let { type = it }
        response.confidence?.let { confidence = it }
        response.userStates?.let { userStates = it }
    }

    override fun toString(): String =
        "Visit(id=$pilgrimVisitId, venue=${venue?.name}, type=$type, arrival=$arrival, departure=$departure)"

    companion object {
        private const val PREFERENCES = "pilgrim_visit"
        private const val KEY_CURRENT_VISIT = "current_visit"
        private val TYPE = object : TypeToken<Visit>() {}

        @JvmStatic
        fun getCurrentVisit(context: Context): Visit? {
            val json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(KEY_CURRENT_VISIT, null) ?: return null
            return Fson.fromJson(json, TYPE)
        }

        @JvmStatic
        fun saveCurrentVisit(context: Context, visit: Visit) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(KEY_CURRENT_VISIT, Fson.toJson(visit, TYPE))
                .apply()
        }

        @JvmStatic
        fun clearVisit(context: Context) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .remove(KEY_CURRENT_VISIT)
                .apply()
        }
    }
}
