/*
 * Lets a string key/value pair cross a Parcel: writeToParcel writes key then value, and CREATOR
 * reads them back in that same order.
 */
package com.daldevio.survey.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * A key/value pair of strings that can be passed through a [Parcel].
 */
public data class SurveyCustomVariable(
    public val key: String,
    public val value: String
) : Parcelable {
    companion object CREATOR: Parcelable.Creator<SurveyCustomVariable> {
        override fun createFromParcel(parcel: Parcel): SurveyCustomVariable {
            // Reads must follow the write order, and the non-null assertion throws if a null
            // string is read.
            val key = parcel.readString()!!
            val value = parcel.readString()!!
            return SurveyCustomVariable(key, value)
        }

        override fun newArray(size: Int): Array<SurveyCustomVariable?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        // Zero means the parcel holds no file descriptors.
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.key)
        dest.writeString(this.value)
    }
}
