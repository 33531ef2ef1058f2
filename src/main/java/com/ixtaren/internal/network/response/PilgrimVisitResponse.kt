package com.ixtaren.internal.network.response

import com.ixtaren.api.types.Venue
import com.ixtaren.pilgrim.Confidence
import com.ixtaren.pilgrim.LocationType
import com.ixtaren.pilgrim.UserState
import com.google.gson.annotations.SerializedName

/**
 * The server's answer to a reported visit: what it now knows of the visit, and whether the user is
 * in fact still at the venue.
 */
class PilgrimVisitResponse(
    @SerializedName("pilgrimVisitId") val pilgrimVisitId: String? = null,
    @SerializedName("topVenue") val topVenue: Venue? = null,
    @SerializedName("locationType") val locationType: LocationType? = null,
    @SerializedName("confidence") val confidence: Confidence? = null,
    @SerializedName("userStates") val userStates: List<UserState>? = null,
    @SerializedName("stillAtVenue") val isStillAtVenue: Boolean = false
) : BasePilgrimResponse()
