/*
 * One program-guide entry that Gson maps from snake_case JSON keys. It is parcelled field by field
 * so it can be nested inside AudioChannel's parcel.
 */
package com.quanovia.quanovia.data.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TvProgram(
        @SerializedName("show_name")
        var showName: String? = null,
        @SerializedName("start_time")
        var startTime: String? = null,
        @SerializedName("end_time")
        var endTime: String? = null,
        @SerializedName("description")
        var description: String? = null,
        @SerializedName("episode_title")
        var episodeTitle: String? = null,
        @SerializedName("live")
        var live: Boolean = false) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes five strings, then the live flag. The order must match createFromParcel. AudioChannel
     * writes programs back to back with no per-item size, so a mismatch here shifts every field of
     * every later program.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(showName)
        dest.writeString(startTime)
        dest.writeString(endTime)
        dest.writeString(description)
        dest.writeString(episodeTitle)
        // live is stored as an int, 1 for true, and createFromParcel reads any non-zero value back
        // as true.
        dest.writeInt(if (live) 1 else 0)
    }

    class Creator : Parcelable.Creator<TvProgram> {
        override fun createFromParcel(parcel: Parcel): TvProgram {
            return TvProgram(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<TvProgram?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TvProgram> = Creator()
    }
}
