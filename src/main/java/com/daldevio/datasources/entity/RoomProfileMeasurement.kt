/*
 * Holds one labelled measurement with an id, and parcels it as a long followed by two strings.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable

data class RoomProfileMeasurement(val id: Long, val label: String, val value: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(label)
        dest.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomProfileMeasurement> =
            object : Parcelable.Creator<RoomProfileMeasurement> {
                // Reads the fields in the same order writeToParcel wrote them. Reordering either
                // side would shift every later value in the parcel, including sibling measurements
                // written by RoomProfileMeasurements.
                override fun createFromParcel(parcel: Parcel): RoomProfileMeasurement {
                    return RoomProfileMeasurement(
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<RoomProfileMeasurement?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
