/*
 * Carries one survey answer for a session and a question, with Gson names for the request JSON and
 * a Parcelable form for passing it between Android components. writeToParcel writes each nullable
 * field as a 0 or 1 presence flag and then the value. CREATOR.createFromParcel reads the fields
 * back in that same order, so the two methods must stay in step.
 */
package com.quanovia.quanovia.data.model.api.requests

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SurveyRequestBody(
    @SerializedName("session_id")
    var sessionId: Long? = null,
    @SerializedName("question_id")
    var questionId: Int? = null,
    @SerializedName("response")
    var response: SurveyRequestBodyData? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SurveyRequestBody> {
        override fun createFromParcel(parcel: Parcel): SurveyRequestBody {
            // Each field is read as a flag, where 0 gives null and anything else means the value
            // follows. For example, a null sessionId and a questionId of 7 read as 0, then 1 and
            // 7.
            return SurveyRequestBody(
                parcel.readInt().let { if (it == 0) null else parcel.readLong() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else SurveyRequestBodyData.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int): Array<SurveyRequestBody?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (sessionId == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            dest.writeLong(sessionId!!)
        }

        if (questionId == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            dest.writeInt(questionId!!)
        }

        if (response == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            // The nested answer writes its fields inline right after the flag. The reader undoes
            // this by calling SurveyRequestBodyData.createFromParcel directly, not through a
            // separate Parcelable read.
            response!!.writeToParcel(dest, flags)
        }
    }
}
