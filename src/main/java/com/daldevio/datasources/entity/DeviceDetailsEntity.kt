/*
 * Holds a device's MAC address, hardware and firmware versions, operating environment, serial and
 * model numbers, type and model code, and carries them through an Android Parcel. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them. The two
 * nullable tail fields each sit behind an int presence flag. The getters build their formatted
 * strings from the MAC address on every access.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.datasources.entity.diffuser.OperatingEnv

/**
 * DeviceDetailsEntity Model
 * ************************************
 * This class holds the details of the device.
 *
 * @param hwVersion Can be null
 * @param fwVersion Can be null
 */
data class DeviceDetailsEntity(
    var deviceMacAddress: String? = null,
    var hwVersion: DiffuserVersion? = DiffuserVersion.UNSET_VERSION,
    var fwVersion: DiffuserVersion? = DiffuserVersion.UNSET_VERSION,
    var operatingEnv: OperatingEnv = OperatingEnv.UNKNOWN,
    val serialNumber: String? = UNSET_NUMBER,
    val modelNumber: String? = UNSET_NUMBER,
    var deviceType: DeviceTypeEnum? = null,
    var model: Int ? = null,
) : Parcelable {

    /**
     * The MAC address with a colon inserted between every pair of characters.
     */
    val macAddressWithColons: String?
        get() = deviceMacAddress?.map { it }?.foldIndexed(StringBuilder()) { index, builder, char ->
            if (index > 0 && index % 2 == 0) builder.append(":")
            // A colon goes before every even index except 0, so "A1B2C3" becomes "A1:B2:C3", and
            // an odd length leaves a lone last character, so "A1B" becomes "A1:B".
            builder.append(char)
            builder
        }?.toString()

    /**
     * Display name built from the end of the MAC address.
     */
    val displayName: String?
        get() = deviceMacAddress?.let { String.format("Diffuser-%s", it.takeLast(4)) }

    /**
     * Each read mirrors writeToParcel. The operating environment comes back by its enum name, so
     * valueOf throws on a name the enum lacks.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readParcelable(DeviceDetailsEntity::class.java.classLoader),
        parcel.readParcelable(DeviceDetailsEntity::class.java.classLoader),
        OperatingEnv.valueOf(parcel.readString()!!),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().takeIf { it != 0 }?.let { DeviceTypeEnum.CREATOR.createFromParcel(parcel)},
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readInt()}
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceMacAddress)
        parcel.writeParcelable(hwVersion, flags)
        parcel.writeParcelable(fwVersion, flags)
        parcel.writeString(operatingEnv.name)
        parcel.writeString(serialNumber)
        parcel.writeString(modelNumber)
        // A 1 flag is followed by deviceType's own fields written inline rather than through
        // writeParcelable, so the constructor reads them with DeviceTypeEnum.CREATOR directly.
        deviceType.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }
        }
        // The flag keeps a null model distinct from a model of 0.
        model.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(it)
            }
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        const val UNSET_NUMBER = "UNKNOWN"

        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceDetailsEntity> {
            override fun createFromParcel(parcel: Parcel) = DeviceDetailsEntity(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DeviceDetailsEntity>(size)
        }
    }
}
