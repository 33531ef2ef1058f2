/*
 * Referral round data received through Gson: round end, round id, a total bound from the JSON key
 * total_points, and invite data for friends and for business. It is also Parcelable, so it can
 * move between Android components. Every field is nullable and is encoded as a 0/1 presence int
 * followed by its value. The two nested invite objects are written inline by their own
 * writeToParcel.
 */
package com.quanovia.quanovia.data.model.api.requests

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReferralResponseBody(
    @SerializedName("round_end")
    var roundEnd: Long? = null,
    @SerializedName("round_id")
    var roundId: Int? = null,
    @SerializedName("total_points")
    var totalEntries: Int? = null,
    @SerializedName("friends")
    var friends: ReferralResponseBodyInviteData? = null,
    @SerializedName("business")
    var business: ReferralResponseBodyInviteData? = null
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match the argument order in createFromParcel: roundEnd, roundId,
     * totalEntries, friends, business.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (this.roundEnd == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(this.roundEnd!!)
        }

        if (this.roundId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.roundId!!)
        }

        if (this.totalEntries == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.totalEntries!!)
        }

        if (this.friends == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.friends!!.writeToParcel(dest, flags)
        }

        if (this.business == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.business!!.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<ReferralResponseBody> {
        override fun createFromParcel(parcel: Parcel): ReferralResponseBody {
            // Each argument reads a flag and reads the value only when the flag is nonzero. A
            // missing roundEnd consumes just its 0, so the next read lands on roundId's flag.
            return ReferralResponseBody(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else ReferralResponseBodyInviteData.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else ReferralResponseBodyInviteData.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<ReferralResponseBody?> {
            return arrayOfNulls(size)
        }
    }
}
