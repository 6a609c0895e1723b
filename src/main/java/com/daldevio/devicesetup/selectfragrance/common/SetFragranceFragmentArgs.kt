package com.daldevio.devicesetup.selectfragrance.common

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.datasources.entity.DeviceTypeEnum

data class SetFragranceFragmentArgs(
    val action: SetFragranceScreenAction,
    val fragranceLeftCode: String?,
    val fragranceRightCode: String?,
    val deviceTypeEnum: DeviceTypeEnum,
    val isLaunchedFromSettings: Boolean = false,
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SetFragranceFragmentArgs> {
        override fun createFromParcel(parcel: Parcel): SetFragranceFragmentArgs {
            return SetFragranceFragmentArgs(
                action = parcel.readParcelable<SetFragranceScreenAction>(
                    SetFragranceFragmentArgs::class.java.classLoader
                )!!,
                fragranceLeftCode = parcel.readString(),
                fragranceRightCode = parcel.readString(),
                deviceTypeEnum = parcel.readParcelable<DeviceTypeEnum>(
                    SetFragranceFragmentArgs::class.java.classLoader
                )!!,
                isLaunchedFromSettings = (parcel.readInt() != 0)
            )
        }

        override fun newArray(size: Int): Array<SetFragranceFragmentArgs?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Write order must match createFromParcel exactly, because Parcel values carry no field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(action, flags)
        parcel.writeString(fragranceLeftCode)
        parcel.writeString(fragranceRightCode)
        parcel.writeParcelable(deviceTypeEnum, flags)
        // The Boolean is stored as 1 or 0; any non-zero value reads back as true.
        parcel.writeInt(if (isLaunchedFromSettings) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
