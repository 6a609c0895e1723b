/*
 * Carries a Bluetooth device's MAC address, hardware and firmware versions and operating
 * environment as a Parcelable. writeToParcel emits four strings in a fixed order, and CREATOR
 * reads them back in that order, rebuilding the environment from its enum name. equals and
 * hashCode cover all four fields.
 */
package com.daldevio.bluetoothapi.common.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Only deviceMacAddress is fixed; reassigning any other field changes equals and hashCode results
 * for an instance already stored as a hash key.
 */
class BleDeviceDetailsData( val deviceMacAddress: String,
                            var hwVersion: String?,
                            var fwVersions: String?,
                            var operatingEnv: BleDeviceOperatingEnv) :
    Parcelable {

    companion object CREATOR : Parcelable.Creator<BleDeviceDetailsData> {
        override fun createFromParcel(parcel: Parcel): BleDeviceDetailsData {
            // Fields are read in the exact order writeToParcel writes them. A missing MAC or
            // environment name throws, and valueOf throws on a name not in BleDeviceOperatingEnv.
            return BleDeviceDetailsData(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                 BleDeviceOperatingEnv.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<BleDeviceDetailsData?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BleDeviceDetailsData) return false

        if (deviceMacAddress != other.deviceMacAddress) return false
        if (hwVersion != other.hwVersion) return false
        if (fwVersions != other.fwVersions) return false
        return operatingEnv == other.operatingEnv
    }

    /**
     * Null versions contribute 0, keeping the hash consistent with equals, which treats two nulls
     * as equal.
     */
    override fun hashCode(): Int {
        var result = deviceMacAddress.hashCode()
        result = 31 * result + (hwVersion?.hashCode() ?: 0)
        result = 31 * result + (fwVersions?.hashCode() ?: 0)
        result = 31 * result + operatingEnv.hashCode()
        return result
    }

    override fun toString(): String {
        return "BleDeviceDetailsData(deviceMacAddress=$deviceMacAddress, hwVersion=$hwVersion, fwVersions=$fwVersions, operatingEnv=$operatingEnv)"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * flags is unused; the environment is written by name, so createFromParcel needs a constant
     * with that name to exist in BleDeviceOperatingEnv.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(deviceMacAddress)
        out.writeString(hwVersion)
        out.writeString(fwVersions)
        out.writeString(operatingEnv.name)
    }
}
