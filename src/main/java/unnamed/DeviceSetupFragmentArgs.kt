/*
 * Carries the device id, setup flow, bay type and flow id for a device setup screen, with the bay
 * type defaulting to NONE and the flow id to 0.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType

data class DeviceSetupFragmentArgs(
    val deviceId: String,
    val deviceSetupType: SetupFlow,
    val bayType: DiffuserBayType = DiffuserBayType.NONE,
    val flowId: Long = 0
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(deviceId)
        // The flow writes its own fields inline with no class header, so the reader must call
        // SetupFlow.CREATOR at exactly this position.
        deviceSetupType.writeToParcel(dest, flags)
        writeParcelable(bayType, flags)
        writeLong(flowId)
    }

    companion object CREATOR : Parcelable.Creator<DeviceSetupFragmentArgs> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // readParcelable fails the !! assertion if a null bay type was written.
            DeviceSetupFragmentArgs(
                readString()!!,
                SetupFlow.CREATOR.createFromParcel(parcel),
                readParcelable<DiffuserBayType>(DeviceSetupFragmentArgs::class.java.classLoader)!!,
                readLong()
            )
        }

        override fun newArray(size: Int): Array<DeviceSetupFragmentArgs?> {
            return arrayOfNulls(size)
        }
    }
}
