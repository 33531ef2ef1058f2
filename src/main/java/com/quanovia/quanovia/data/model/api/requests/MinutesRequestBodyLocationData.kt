/*
 * Optional latitude and longitude nested inside MinutesRequestBody, with Gson JSON keys and its
 * own Parcelable encoding. Each coordinate is written as a 0/1 presence int, followed by the
 * double only when present. createFromParcel reads them back in the same order.
 */
package com.quanovia.quanovia.data.model.api.requests

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MinutesRequestBodyLocationData(
    @SerializedName("latitude")
    var latitude: Double?,
    @SerializedName("longitude")
    var longitude: Double?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag comes before the value, so latitude 12.5 with a null longitude leaves 1, 12.5,
        // 0 in the parcel.
        if (this.latitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.latitude!!)
        }

        if (this.longitude == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeDouble(this.longitude!!)
        }
    }

    companion object CREATOR : Parcelable.Creator<MinutesRequestBodyLocationData> {
        override fun createFromParcel(parcel: Parcel): MinutesRequestBodyLocationData {
            return MinutesRequestBodyLocationData(
                if (parcel.readInt() != 0) parcel.readDouble() else null,
                if (parcel.readInt() != 0) parcel.readDouble() else null)
        }

        override fun newArray(size: Int): Array<MinutesRequestBodyLocationData?> {
            return arrayOfNulls(size)
        }
    }
}
