/*
 * Carries the identifying hardware facts of one diffuser across Parcel boundaries: two address
 * strings, the hardware and firmware versions, and the model. writeToParcel and
 * CREATOR.createFromParcel form a matched pair. Fields are written and read back in one fixed
 * order, so adding or reordering a field means changing both together.
 */
package com.daldevio.homeonboarding.common.api

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.utility.DiffuserModel

data class DeviceHardwareData(
    val deviceMacAddress: String,
    val deviceBleAddress: String,
    val hwVersion: DiffuserVersion,
    val fwVersion: DiffuserVersion,
    val deviceType: DiffuserModel
): Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * This order is the parcel layout: two strings, then hwVersion, fwVersion and deviceType as
     * nested Parcelables. writeParcelable tags each nested value with its class name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceMacAddress);
        dest.writeString(deviceBleAddress);
        dest.writeParcelable(hwVersion, flags)
        dest.writeParcelable(fwVersion, flags)
        dest.writeParcelable(deviceType, flags);
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceHardwareData> = object : Parcelable.Creator<DeviceHardwareData> {
            // Reads in exactly the write order. Each !! throws if a slot comes back null, so a
            // malformed parcel fails here instead of yielding a partly filled object.
            override fun createFromParcel(source: Parcel): DeviceHardwareData {
                return DeviceHardwareData(
                    source.readString()!!,
                    source.readString()!!,
                    source.readParcelable(DeviceHardwareData::class.java.classLoader)!!,
                    source.readParcelable(DeviceHardwareData::class.java.classLoader)!!,
                    source.readParcelable(DeviceHardwareData::class.java.classLoader)!!
                );
            }

            override fun newArray(size: Int): Array<DeviceHardwareData?> {
                return arrayOfNulls(size);
            }
        }
    }
}
