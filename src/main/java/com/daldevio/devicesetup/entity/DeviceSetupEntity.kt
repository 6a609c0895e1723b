/*
 * Holds the choices gathered during device setup (a fragrance code for each of two bays, room name
 * data and a time zone) and carries them between Android components as a Parcelable.
 * setFragranceForBay routes a code to one bay, and writeToParcel and CREATOR.createFromParcel must
 * keep the same field order.
 */
package com.daldevio.devicesetup.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DiffuserRoomNameData
import java.util.TimeZone

class DeviceSetupEntity(
    var fragranceLeftCode: String? = null,
    var fragranceRightCode: String? = null,
    var diffuserRoomNameData: DiffuserRoomNameData? = null,
    var timezone: TimeZone = TimeZone.getDefault(),
) : Parcelable {
    /**
     * Only DiffuserBayType.FIRST_BAY sets the left code; every other bay value sets the right one,
     * replacing any code already there.
     */
    fun setFragranceForBay(action: FragranceActionEnum, fragranceCode: String) {
        if (action.bay == DiffuserBayType.FIRST_BAY) fragranceLeftCode = fragranceCode
        else fragranceRightCode = fragranceCode
    }

    override fun toString(): String {
        return "DeviceSetupEntity(fragranceLeftId=$fragranceLeftCode, fragranceRightId=$fragranceRightCode, " +
            "roomNameData=$diffuserRoomNameData, timezoneId='$timezone')"
    }

    companion object CREATOR : Parcelable.Creator<DeviceSetupEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceSetupEntity {
            // Reads in the order writeToParcel writes: left code, right code, room data, then the
            // time zone as a Serializable cast back to TimeZone.
            return DeviceSetupEntity(
                fragranceLeftCode = parcel.readString(),
                fragranceRightCode = parcel.readString(),
                diffuserRoomNameData = parcel.readParcelable(DeviceSetupEntity::class.java.classLoader),
                timezone = parcel.readSerializable() as TimeZone
            )
        }

        override fun newArray(size: Int): Array<DeviceSetupEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fragranceLeftCode)
        parcel.writeString(fragranceRightCode)
        parcel.writeParcelable(diffuserRoomNameData, flags)
        parcel.writeSerializable(timezone)
    }
}
