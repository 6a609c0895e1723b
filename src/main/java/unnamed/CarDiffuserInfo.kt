/*
 * Holds one car diffuser's identity, bay, device info and connection, battery and firmware state,
 * and lets it cross Android component boundaries as a Parcelable. Equality and hash use only
 * deviceId, so two instances with different state still match in sets and maps. writeToParcel and
 * CREATOR.createFromParcel form one wire format, and the field order must stay identical on both
 * sides.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

class CarDiffuserInfo(
    diffuserId: String,
    override val modelCode: String,
    override val diffuserName: DiffuserName,
    val bay: CarDiffuserBay,
    override val info: DeviceInfo,
    override var position: Int,
    val deviceVersion: String,
    override var isInitialized: Boolean = true,
    val needsFwUpdate: Boolean = false,
    val lastConnectedAt: Long? = null,
    val lowBattery: Boolean? = null,
    val ledBrightness: Float,
    var isConnected: Boolean = false,
    val batteryRemaining: Int? = null
) : Diffuser(), Parcelable {
    /**
     * Stored from the diffuserId constructor parameter; it is the only key used by equals and
     * hashCode, and the first field written to the parcel.
     */
    override val deviceId: String = diffuserId

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // A null other gives a null class and returns false; the exact-class test also rejects any
        // other Diffuser type that has the same id.
        return if (other?.javaClass != CarDiffuserInfo::class.java) {
            false
        } else deviceId == (other as CarDiffuserInfo).deviceId
    }

    override fun hashCode(): Int {
        return deviceId.hashCode()
    }

    override fun toString(): String {
        return "CarDiffuser(deviceId='$deviceId', modelCode='$modelCode', diffuserName='$diffuserName', isConnected=$isConnected, info=$info, position=$position, deviceType=$deviceType, bay=$bay,  lastConnectedAt=$lastConnectedAt, needsFwUpdate=$needsFwUpdate, lowBattery:$lowBattery, batteryRemaining:$batteryRemaining, ledBrightness:$ledBrightness )"
    }

    override fun describeContents(): Int = 0

    /**
     * Booleans are written as the ints 1 or 0. Each nullable field is written as a presence int,
     * followed by the value only when it is present.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(deviceId)
        writeString(modelCode)
        writeParcelable(diffuserName, flags)
        writeParcelable(bay, flags)
        writeParcelable(info, flags)
        writeInt(position)
        writeString(deviceVersion)
        writeInt(if (isInitialized) 1 else 0)
        writeInt(if(needsFwUpdate) 1 else 0)
        if(lastConnectedAt == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(lastConnectedAt)
        }

        // lowBattery takes up to two ints: null writes 0, false writes 1 then 0, and true writes 1
        // then 1.
        if(lowBattery == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(if(lowBattery) 1 else 0)
        }

        writeFloat(ledBrightness)
        writeInt(if(isConnected) 1 else 0)

        if(batteryRemaining == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(batteryRemaining)
        }
    }

    companion object CREATOR : Parcelable.Creator<CarDiffuserInfo> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Each read must consume a field's presence flag before its value, in the same order
            // as the writes. A null string or parcelable in a non-null slot throws on the !!
            // assertion.
            CarDiffuserInfo(
                readString()!!,
                readString()!!,
                readParcelable<DiffuserName>(CarDiffuserInfo::class.java.classLoader)!!,
                readParcelable<CarDiffuserBay>(CarDiffuserInfo::class.java.classLoader)!!,
                readParcelable<DeviceInfo>(CarDiffuserInfo::class.java.classLoader)!!,
                readInt(),
                readString()!!,
                readInt() != 0,
                readInt() != 0,
                if(readInt() == 0) null else readLong(),
                if(readInt() == 0) null else readInt() != 0,
                readFloat(),
                readInt() != 0,
                if(readInt() == 0) null else readInt()
            )
        }

        override fun newArray(size: Int): Array<CarDiffuserInfo?> {
            return arrayOfNulls(size)
        }
    }
}
