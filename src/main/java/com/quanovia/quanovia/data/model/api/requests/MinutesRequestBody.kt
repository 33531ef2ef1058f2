/*
 * Request payload holding a channel id, a session id, a heartbeat timestamp in seconds and an
 * optional location. Gson maps it to JSON, and as a Parcelable it can be passed between Android
 * components. writeToParcel and createFromParcel must agree on field order: three longs, then a
 * location flag, then the location's own fields written inline.
 */
package com.quanovia.quanovia.data.model.api.requests

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MinutesRequestBody(
    @SerializedName("channel_id")
    var channelId: Long,
    @SerializedName("session_id")
    var sessionId: Long,
    @SerializedName("heartbeat_sec_ts")
    var heartbeatSecTs: Long,
    @SerializedName("location")
    var location: MinutesRequestBodyLocationData?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(channelId)
        dest.writeLong(sessionId)
        dest.writeLong(heartbeatSecTs)
        // A 0/1 int records whether a location follows. For example, a null location leaves three
        // longs and then a 0, and the reader returns null without consuming more.
        if (location == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            location!!.writeToParcel(dest,flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<MinutesRequestBody> {
        override fun createFromParcel(parcel: Parcel): MinutesRequestBody {
            return MinutesRequestBody(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                if (parcel.readInt() == 0) null else MinutesRequestBodyLocationData.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<MinutesRequestBody?> {
            return arrayOfNulls(size)
        }
    }
}
