/*
 * Groups two lists of room measurements, size and height, and parcels each one as a count followed
 * by that many items. The creator reads each count first, so it knows how many items to take
 * before it moves to the next list. For example, one size item and no height items are written as
 * 1, that item's long and two strings, then 0.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable

data class RoomProfileMeasurements(
    val size: List<RoomProfileMeasurement>,
    val height: List<RoomProfileMeasurement>
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(size.size)
        size.forEach {
            it.writeToParcel(
                dest,
                flags
            )
        }
        dest.writeInt(height.size)
        height.forEach {
            it.writeToParcel(
                dest,
                flags
            )
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoomProfileMeasurements> =
            object : Parcelable.Creator<RoomProfileMeasurements> {
                override fun createFromParcel(parcel: Parcel): RoomProfileMeasurements {
                    val sizeCount = parcel.readInt()
                    val sizeList = ArrayList<RoomProfileMeasurement>(sizeCount).apply {
                        for (it in 0 until sizeCount) {
                            add(RoomProfileMeasurement.CREATOR.createFromParcel(parcel))
                        }
                    }
                    // The height count follows the last size item, so it is read correctly only
                    // after every size item has been consumed.
                    val heightCount = parcel.readInt()
                    val heightList = ArrayList<RoomProfileMeasurement>(heightCount).apply {
                        for (it in 0 until heightCount) {
                            add(RoomProfileMeasurement.CREATOR.createFromParcel(parcel))
                        }
                    }
                    return RoomProfileMeasurements(sizeList, heightList)
                }

                override fun newArray(size: Int): Array<RoomProfileMeasurements?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
