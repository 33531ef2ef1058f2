/*
 * Wraps a channel list so it can travel as a single Parcelable fragment argument. writeToParcel
 * writes the count and then each channel in order. Creator reads that count and rebuilds the same
 * number of channels with AudioChannel.CREATOR, so both sides must keep this layout. An empty list
 * writes only 0.
 */
package com.quanovia.quanovia.ui.dialog

import android.os.Parcel
import android.os.Parcelable
import com.quanovia.quanovia.data.network.model.AudioChannel

data class ChannelsObject(var channels: List<AudioChannel>) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelsObject> = Creator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(channels.size)
        channels.forEach { it.writeToParcel(dest, flags) }
    }

    class Creator : Parcelable.Creator<ChannelsObject> {
        override fun createFromParcel(source: Parcel): ChannelsObject {
            val channels = mutableListOf<AudioChannel>()
            for (i in 0 until source.readInt())
                channels.add(AudioChannel.CREATOR.createFromParcel(source))
            return ChannelsObject(channels)
        }

        override fun newArray(size: Int) = arrayOfNulls<ChannelsObject>(size)
    }
}
