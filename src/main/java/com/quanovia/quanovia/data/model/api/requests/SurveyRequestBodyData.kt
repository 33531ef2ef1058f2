/*
 * Holds the content of one survey answer: a picked choice and its index, free text, or a skipped
 * marker. It has Gson names for the request JSON and a Parcelable form that SurveyRequestBody
 * embeds inline. Strings go through writeString, which can carry null itself, while the Int and
 * the Boolean each use a presence flag.
 */
package com.quanovia.quanovia.data.model.api.requests

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SurveyRequestBodyData(
    @SerializedName("choice")
    var choice: String?,
    @SerializedName("choice_index")
    var choiceIndex: Int?,
    @SerializedName("text")
    var text: String?,
    @SerializedName("skipped")
    var skipped: Boolean?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SurveyRequestBodyData> {
        override fun createFromParcel(parcel: Parcel): SurveyRequestBodyData {
            return SurveyRequestBodyData(
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString(),
                parcel.readInt().let { if (it == 0) null else parcel.readInt() != 0 }
            )
        }

        override fun newArray(size: Int): Array<SurveyRequestBodyData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match createFromParcel exactly, because the parcel holds no field
     * names.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(choice)

        if (choiceIndex == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            dest.writeInt(choiceIndex!!)
        }

        dest.writeString(text)

        if (skipped == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            dest.writeInt(if (skipped!!) 1 else 0)
        }
    }
}
