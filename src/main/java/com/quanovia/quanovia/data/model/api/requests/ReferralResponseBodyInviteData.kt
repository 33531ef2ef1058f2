/*
 * Invite details for one referral group: a share url plus optional invite and entry counts. Gson
 * maps them, and they are Parcelable so ReferralResponseBody can embed them inline.
 */
package com.quanovia.quanovia.data.model.api.requests

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ReferralResponseBodyInviteData(
    @SerializedName("url")
    var url: String? = null,
    @SerializedName("invites")
    var invites: Int? = null,
    @SerializedName("entries")
    var entries: Int? = null
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The url needs no presence flag because Parcel.writeString accepts null and readString
        // returns it as null.
        dest.writeString(url)

        if (this.invites == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.invites!!)
        }

        if (this.entries == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.entries!!)
        }
    }

    companion object CREATOR : Parcelable.Creator<ReferralResponseBodyInviteData> {
        override fun createFromParcel(parcel: Parcel): ReferralResponseBodyInviteData {
            // Reads mirror writeToParcel: the string, then flag and count for invites, then flag
            // and count for entries. Both flag tests treat any nonzero value as present.
            return ReferralResponseBodyInviteData(
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() != 0) parcel.readInt() else null)
        }

        override fun newArray(size: Int): Array<ReferralResponseBodyInviteData?> {
            return arrayOfNulls(size)
        }
    }
}
