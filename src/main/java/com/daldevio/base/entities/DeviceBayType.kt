/*
 * An enum of bay positions that can be written to a Parcel by name and rebuilt from a numeric bay
 * index.
 */
package com.daldevio.base.entities

import android.os.Parcel
import android.os.Parcelable

enum class DeviceBayType(val bayIndex: Int) : Parcelable {
    NONE(0),
    FIRST_BAY(1),
    SECOND_BAY(2);

    override fun describeContents(): Int = 0

    /**
     * Only the constant name is written, so createFromParcel must read it back with valueOf.
     * Renaming a constant breaks parcels written under the old name.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceBayType> = object : Parcelable.Creator<DeviceBayType> {
            override fun createFromParcel(parcel: Parcel): DeviceBayType {
                // A null string throws from !!, and an unknown name throws from valueOf.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DeviceBayType?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * This looks up by ordinal, not by bayIndex, and the two agree only while the entries stay
         * in 0, 1, 2 order. For example, 2 gives SECOND_BAY, while 3 or -1 falls outside the
         * indices and gives NONE.
         */
        fun fromBayIndex(bayStateIndex: Int): DeviceBayType {
            DeviceBayType.values().let { values ->
                return if (bayStateIndex in values.indices) values[bayStateIndex]
                else NONE
            }
        }
    }
}
