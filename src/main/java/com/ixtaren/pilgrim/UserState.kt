/*
 * An immutable snapshot of whether the user is traveling or commuting and where they are, read
 * from JSON through the serialized names, with "zip" also accepted for the postal code. It also
 * crosses process boundaries as a Parcel, and writeToParcel and createFromParcel must keep the
 * same field order.
 */
package com.ixtaren.pilgrim

import android.os.Parcel
import android.os.Parcelable
import com.ixtaren.api.types.FoursquareType
import com.google.gson.annotations.SerializedName

/**
 * This is a dumb data class that describes the state of the user.
 */
data class UserState(
    @SerializedName("traveling") val traveling: Boolean,
    @SerializedName("commuting") val commuting: Boolean,
    @SerializedName("state") val state: String?,
    @SerializedName("city") val city: String?,
    @SerializedName("postalCode", alternate = ["zip"]) val postalCode: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("dma") val dma: String?
): FoursquareType, Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are written as 1 or 0 and read back as true for any non-zero int.
        parcel.writeInt(if (traveling) 1 else 0)
        parcel.writeInt(if (commuting) 1 else 0)
        // Strings may be null; writeString and readString carry null through unchanged.
        parcel.writeString(state)
        parcel.writeString(city)
        parcel.writeString(postalCode)
        parcel.writeString(country)
        parcel.writeString(dma)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserState> {
        /**
         * Reads fields in exactly the order writeToParcel wrote them; reordering either side would
         * shift values into the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel): UserState {
            return UserState(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserState?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Names the parts of a user state by their JSON names; COUNTY has no matching field in
     * UserState.
     */
    enum class Component {
        @SerializedName("traveling") TRAVELING,
        @SerializedName("commuting") COMMUTING,
        @SerializedName("state") STATE,
        @SerializedName("city") CITY,
        @SerializedName("postalCode") POSTAL_CODE,
        @SerializedName("county") COUNTY,
        @SerializedName("country") COUNTRY,
        @SerializedName("dma") DMA
    }
}
