/*
 * Carries a BLE device's address, hardware and firmware version strings and operating environment,
 * and makes them Parcelable so they can travel in Android bundles and intents.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class BleDeviceDetailsData(
    val deviceMacAddress: String,
    var hwVersion: String?,
    var fwVersions: String?,
    var operatingEnv: DiffuserEnvironment
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in the same order the creator reads them back, and the environment
        // travels as its enum name.
        dest.writeString(deviceMacAddress)
        dest.writeString(hwVersion)
        dest.writeString(fwVersions)
        dest.writeString(operatingEnv.name)
    }

    class DeviceDetailsCreator : Parcelable.Creator<BleDeviceDetailsData> {
        override fun createFromParcel(parcel: Parcel): BleDeviceDetailsData {
            // Address and environment must be non-null on read or this throws, while both version
            // strings may come back null.
            return BleDeviceDetailsData(
                deviceMacAddress = parcel.readString()!!,
                hwVersion = parcel.readString(),
                fwVersions = parcel.readString(),
                operatingEnv = DiffuserEnvironment.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<BleDeviceDetailsData?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable machinery
         * requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BleDeviceDetailsData> =
            DeviceDetailsCreator()
    }
}
