/*
 * Holds optional fragrance-remaining details (percentage, expected duration, low flag) and moves
 * them through an Android Parcel. Each nullable Int or Boolean is written as a presence int
 * followed by its value, so null survives the round trip.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

data class FragranceRemaining(
        val percentage: Int? = null,
        val expectedDuration: String? = null,
        val lowFragrance: Boolean? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FragranceRemaining> = object : Parcelable.Creator<FragranceRemaining> {
            // Reads must mirror writeToParcel exactly: a 0 marker means null and no value follows,
            // otherwise the next int is the value. For example, reading 1 then 42 gives percentage
            // 42.
            override fun createFromParcel(parcel: Parcel) = FragranceRemaining(
                    percentage = if (parcel.readInt() == 0) null else parcel.readInt(),
                    expectedDuration = parcel.readString(),
                    lowFragrance = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<FragranceRemaining?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        percentage.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(it)
            }
        }
        dest.writeString(expectedDuration)
        lowFragrance.let {
            if (it == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(if (it) 1 else 0)
            }
        }
    }
}
