/*
 * Identifies a diffuser bay by a numeric index, maps each bay to the analytics bay type, and
 * parcels itself as its constant name.
 */
package com.daldevio.base.entities

import android.os.Parcel
import android.os.Parcelable

enum class DiffuserBayType(val bayIndex: Int) : Parcelable {
    NONE(0),
    FIRST_BAY(1),
    SECOND_BAY(2);

    fun toAnalyticsEvent(): com.daldevio.base.analytics.DeviceBayType {
        return when (this) {
            NONE -> com.daldevio.base.analytics.DeviceBayType.NONE
            FIRST_BAY -> com.daldevio.base.analytics.DeviceBayType.FIRST_BAY
            SECOND_BAY -> com.daldevio.base.analytics.DeviceBayType.SECOND_BAY
        }
    }

    companion object {
        fun fromBayIndex(bayStateIndex: Int): DiffuserBayType {
            // Looks up by declaration position, which equals bayIndex for every entry here: 2
            // gives SECOND_BAY, while -1 or 5 fall back to NONE.
            return DiffuserBayType.values().getOrNull(bayStateIndex) ?: NONE
        }

        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserBayType> = object : Parcelable.Creator<DiffuserBayType> {
            override fun createFromParcel(`in`: Parcel): DiffuserBayType {
                // Reads back the name writeToParcel wrote; a null or unknown string throws instead
                // of yielding NONE.
                return valueOf(`in`.readString()!!)
            }

            override fun newArray(size: Int): Array<DiffuserBayType?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
}
