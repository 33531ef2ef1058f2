/*
 * Describes one survey question: its survey, id, position, type, title, hint and choices. Gson
 * maps it from JSON, and it is Parcelable so it can be passed between components. Nullable Ints
 * are written as a 0 or 1 flag and then the value. Strings and the choice list use Parcel calls
 * that carry null themselves. createFromParcel reads everything back in the order it was written.
 */
package com.quanovia.quanovia.data.model.api.requests

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SurveyResponseBody(
    @SerializedName("survey_id")
    var surveyId: Int? = null,
    @SerializedName("question_id")
    var questionId: Int? = null,
    @SerializedName("question_index")
    var questionIndex: Int? = null,
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("hint")
    var hint: String? = null,
    @SerializedName("choices")
    var choices: ArrayList<String>? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SurveyResponseBody> {
        override fun createFromParcel(parcel: Parcel): SurveyResponseBody {
            // The three flagged Ints come first, in the order surveyId, questionId, questionIndex.
            // Reading them out of order would shift every later value.
            return SurveyResponseBody(
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readInt().let { if (it == 0) null else parcel.readInt() },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<SurveyResponseBody?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        if (surveyId == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            dest.writeInt(surveyId!!)
        }

        if (questionId == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            dest.writeInt(questionId!!)
        }

        if (questionIndex == null) {
            dest.writeInt(0)
        }
        else {
            dest.writeInt(1)
            dest.writeInt(questionIndex!!)
        }

        dest.writeString(type)
        dest.writeString(title)
        dest.writeString(hint)
        // choices is the last value in the parcel, so createFromParcel must also read it last.
        dest.writeStringList(choices)
    }
}
