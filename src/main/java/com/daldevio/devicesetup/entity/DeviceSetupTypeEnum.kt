/*
 * Lists the device setup modes and parcels each one by its constant name.
 */
package com.daldevio.devicesetup.entity

import android.os.Parcel
import android.os.Parcelable

enum class DeviceSetupTypeEnum : Parcelable {
    ONBOARDING_SETUP, OVERVIEW, CHANGE_FRAGRANCE, UNKNOWN_FRAGRANCE, SCHEDULES_INSERT_FRAGRANCE;

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceSetupTypeEnum> {
        override fun createFromParcel(parcel: Parcel): DeviceSetupTypeEnum {
            // valueOf throws IllegalArgumentException for a name that matches no constant, and the
            // !! throws on a null string, so renaming a constant changes what parcels can be read.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<DeviceSetupTypeEnum?> {
            return arrayOfNulls(size)
        }
    }
}
