/*
 * Holds the state of one car diffuser (bay, info, battery, LED and connection values) and carries
 * it across Android component or process boundaries as a Parcel. writeToParcel writes the fields
 * in a fixed order, and Creator.createFromParcel reads them back in exactly that order, so the two
 * must always change together. Nullable fields go out as an int flag: 1 followed by the value, or
 * 0 alone. Booleans go out as the ints 1 or 0. Equality and hashing rest on diffuserId alone, so
 * two objects with the same id but different battery or connection state compare equal.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable

class CarDiffuser(
    override val diffuserId: String,
    override val modelCode: String,
    override val diffuserName: DiffuserNameData,
    val bay: CarDiffuserBay,
    override val info: DiffuserInfo,
    override var position: Int = 0,
    val deviceVersion: String,
    override var isInitialized: Boolean = true,
    val needsFwUpdate: Boolean = false,
    val lastConnectedAt: Long? = null,
    val lowBattery: Boolean? = null,
    val ledBrightness: Float,
    var isConnected: Boolean = false,
    val batteryRemaining: Int? = null,
    val accelerometerSettings: AccelerometerSettings? = null,
    val serialId: String? = null
) : Diffuser() {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The runtime class must match exactly, so another Diffuser type with the same id is not
     * equal. After that check, only diffuserId decides equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CarDiffuser

        if (diffuserId != other.diffuserId) return false

        return true
    }

    /**
     * Hashes diffuserId only, which keeps hashCode consistent with equals: equal objects always
     * get the same hash.
     */
    override fun hashCode(): Int {
        var result = diffuserId.hashCode()
        return result
    }


    override fun toString(): String {
        return "CarDiffuser(deviceId='$diffuserId'," +
                " modelCode='$modelCode'," +
                " diffuserName='$diffuserName'," +
                " isConnected=$isConnected," +
                " info=$info," +
                " position=$position," +
                " deviceType=$diffuserModel," +
                " bay=$bay," +
                "  lastConnectedAt=$lastConnectedAt," +
                " needsFwUpdate=$needsFwUpdate," +
                " lowBattery:$lowBattery," +
                " batteryRemaining:$batteryRemaining," +
                " ledBrightness:$ledBrightness," +
                " accelerometerSettings:$accelerometerSettings )"
    }

    /**
     * Nested objects write their own fields inline here, so the layout of DiffuserNameData,
     * CarDiffuserBay, DiffuserInfo and AccelerometerSettings must also match their own CREATORs.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(diffuserId)
        dest.writeString(modelCode)
        diffuserName.writeToParcel(dest, flags)
        bay.writeToParcel(dest, flags)
        info.writeToParcel(dest, flags)
        dest.writeInt(position)
        dest.writeString(deviceVersion)
        dest.writeInt(if (isInitialized) 1 else 0)
        dest.writeInt(if (needsFwUpdate) 1 else 0)
        // Example: a null lastConnectedAt writes a single 0, while 42L writes 1 followed by the
        // long 42.
        lastConnectedAt?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: run {
            dest.writeInt(0)
        }
        // A present lowBattery takes two ints, the flag 1 and then 1 for true or 0 for false. A
        // null lowBattery writes a single 0.
        lowBattery?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: run {
            dest.writeInt(0)
        }
        dest.writeFloat(ledBrightness)
        dest.writeInt(if (isConnected) 1 else 0)
        batteryRemaining?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: run {
            dest.writeInt(0)
        }
        accelerometerSettings?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: run {
            dest.writeInt(0)
        }
        // writeString carries a null itself, so serialId needs no presence flag.
        dest.writeString(serialId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CarDiffuser> = Creator()
    }

    class Creator : Parcelable.Creator<CarDiffuser> {
        override fun createFromParcel(parcel: Parcel): CarDiffuser {
            // The required strings use !!, so a null in one of those slots throws
            // NullPointerException. Each takeIf always runs readInt to consume the flag, then
            // reads the value only when the flag is non-zero, which keeps the read position in
            // step with writeToParcel.
            return CarDiffuser(
                parcel.readString()!!,
                parcel.readString()!!,
                DiffuserNameData.CREATOR.createFromParcel(parcel)!!,
                CarDiffuserBay.CREATOR.createFromParcel(parcel)!!,
                DiffuserInfo.CREATOR.createFromParcel(parcel)!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.takeIf { it.readInt() != 0 }?.readLong(),
                parcel.takeIf { it.readInt() != 0 }?.readInt()?.let { it != 0 },
                parcel.readFloat(),
                parcel.readInt() != 0,
                parcel.takeIf { it.readInt() != 0 }?.readInt(),
                parcel.takeIf { it.readInt() != 0 }?.let { AccelerometerSettings.CREATOR.createFromParcel(it) },
                serialId = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CarDiffuser?> {
            return arrayOfNulls(size)
        }
    }
}
