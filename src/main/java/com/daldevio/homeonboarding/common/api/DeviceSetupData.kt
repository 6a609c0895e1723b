/*
 * Bundles a room name, a timezone id and the chosen fragrance codes into one Parcelable, so the
 * values can be passed between Android components. The creator reads the fields in exactly the
 * order writeToParcel writes them: room name, then timezone, then fragrance codes.
 */
package com.daldevio.homeonboarding.common.api

import android.os.Parcel
import android.os.Parcelable

import com.daldevio.datasources.entity.diffuser.DiffuserNameData

data class DeviceSetupData(
    val roomNameData: DiffuserNameData,
    val timezoneId: String,
    val selectedFragranceCodes: SelectedFragranceCodes
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DeviceSetupData> {
        override fun createFromParcel(parcel: Parcel): DeviceSetupData {
            return DeviceSetupData(
                parcel.readParcelable(DeviceSetupData::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readParcelable(DeviceSetupData::class.java.classLoader)!!
            )
        }

        override fun newArray(size: Int): Array<DeviceSetupData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(roomNameData, flags)
        dest.writeString(timezoneId)
        dest.writeParcelable(selectedFragranceCodes, flags)
    }


}
