/*
 * Audio channel model filled by Gson from JSON and passed between Android components as a
 * Parcelable, with its program guide nested as TvProgram entries. writeToParcel and
 * Creator.createFromParcel must handle fields in the same order, or every later value is misread.
 */
package com.quanovia.quanovia.data.network.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class AudioChannel(@JvmField var id: String? = null,
                        @JvmField var latency: Double = 0.0,
                        @JvmField var name: String? = null,
                        @JvmField var language: String? = null,
                        @SerializedName("program_guide")
                        var programGuide: List<TvProgram>? = null) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeDouble(latency)
        dest.writeString(name)
        dest.writeString(language)
        // A 1/0 flag comes before the list so that a null guide reads back as null rather than as
        // an empty list. When the guide is present, its count follows, then each program in turn.
        programGuide?.let {
            dest.writeInt(1)
            dest.writeInt(it.size)
            it.forEach { tvProgram -> tvProgram.writeToParcel(dest, flags) }
        } ?: dest.writeInt(0)
    }

    class Creator : Parcelable.Creator<AudioChannel> {
        override fun createFromParcel(parcel: Parcel): AudioChannel {
            return AudioChannel(
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // Reads the count, then builds that many programs in sequence from the
                        // same parcel. For example, flag 1 and count 2 give a two-element list.
                        MutableList(parcel.readInt()) {
                            TvProgram.CREATOR.createFromParcel(parcel)
                        }
                    } else null)
        }

        override fun newArray(size: Int): Array<AudioChannel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AudioChannel> = Creator()
    }
}
