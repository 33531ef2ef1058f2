/*
 * Holds a venue together with the raw match-type strings that matched it, read from JSON by the
 * serialized names and passed between Android components as a Parcelable. writeToParcel and
 * CREATOR must stay in step: the string list goes first, then the venue's own fields.
 */
package com.ixtaren.pilgrim

import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.api.types.Venue
import com.google.gson.annotations.SerializedName

data class NearbyVenue(@SerializedName("matchTypes") private val matchTypes: List<String> = emptyList(), @SerializedName("venue") val venue: Venue) : FoursquareType, Parcelable {

    fun getMatchTypes(): List<TriggerPlaceType> {
        val matchTypes = mutableListOf<TriggerPlaceType>()
        // Strings that valueOfIgnoreCase maps to null are dropped, so the result can be shorter
        // than the raw list.
        this.matchTypes.mapNotNullTo(matchTypes) { TriggerPlaceType.valueOfIgnoreCase(it) }
        return matchTypes
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(matchTypes)
        venue.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbyVenue> = object : Parcelable.Creator<NearbyVenue> {
            override fun createFromParcel(`in`: Parcel): NearbyVenue {
                // A null list read back becomes empty.
                return NearbyVenue(`in`.createStringArrayList().orEmpty(), Venue.CREATOR.createFromParcel(`in`))
            }

            override fun newArray(size: Int): Array<NearbyVenue?> {
                return arrayOfNulls(size)
            }
        }
    }
}
