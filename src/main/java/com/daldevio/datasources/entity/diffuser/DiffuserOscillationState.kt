/*
 * Carries a running oscillation's optional index, start time, controlling feature and type through
 * Android Parcels. Each nullable number is written as a 1/0 presence flag, followed by its value
 * only when the flag is 1. Strings are written directly, because Parcel strings can hold null.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

data class DiffuserOscillationState(
    val currentIndex: Int? = null,
    val startedAt: Long? = null,
    val controllingFeature: String? = null,
    val type: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // For example, an index of 3 writes 1 then 3, and null writes just 0.
        if (currentIndex != null) {
            parcel.writeInt(1)
            parcel.writeInt(currentIndex)
        } else {
            parcel.writeInt(0)
        }
        if (startedAt != null) {
            parcel.writeInt(1)
            parcel.writeLong(startedAt)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(controllingFeature)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiffuserOscillationState> {
        override fun createFromParcel(parcel: Parcel): DiffuserOscillationState {
            // The read order mirrors the writes: the index flag and value, the start-time flag and
            // value, then both strings. A mismatch would shift every later read.
            return DiffuserOscillationState(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readLong() else null,
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<DiffuserOscillationState?> {
            return arrayOfNulls(size)
        }
    }
}
