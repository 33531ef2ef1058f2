package com.ixtaren.internal.pilgrim

import com.ixtaren.api.types.Venue
import com.ixtaren.internal.api.types.NotificationConfig
import com.ixtaren.internal.api.types.PilgrimConfig
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.Segment
import com.ixtaren.pilgrim.UserState
import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a search at a stop: the visit id, the most likely venue and the other
 * candidates, what kind of place it is and how sure the server is, plus settings it sends along.
 */
class PilgrimSearch(
    @SerializedName("pilgrimVisitId") val pilgrimVisitId: String? = null,
    @SerializedName("topVenue") val topVenue: Venue? = null,
    @SerializedName("otherPossibleVenues") val otherPossibleVenues: List<Venue>? = null,
    @SerializedName("locationType") private val locationType: String? = null,
    @SerializedName("confidence") private val confidence: String? = null,
    @SerializedName("segments") val segments: List<Segment>? = null,
    @SerializedName("userStates") val userStates: List<UserState>? = null,
    @SerializedName("notificationConfig") val notificationConfig: NotificationConfig? = null,
    @SerializedName("notificationConfigChecksum") val notificationConfigChecksum: String? = null,
    @SerializedName("pilgrimConfig") val pilgrimConfig: PilgrimConfig? = null,
    /** Seconds the SDK should sleep; 0 for none. */
    @SerializedName("sleep") val sleep: Long = 0
) : BasePilgrimResponse() {

    fun locationType(): LocationType = LocationType.fromString(locationType)

    fun confidence(): Confidence = Confidence.fromString(confidence)
}
