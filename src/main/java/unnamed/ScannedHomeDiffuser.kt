/*
 * Describes a home diffuser found by a BLE scan and makes it Parcelable by hand. writeToParcel
 * writes the four fields, and the nested creator reads them back in the same order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class ScannedHomeDiffuser(
    val deviceName: String,
    val deviceBleMacAddress: String,
    val deviceType: DiffuserModel,
    val modelCode: Int = DiffuserModel.PURA_4.modelCode
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is name, MAC address, model, then model code, and createFromParcel must read
     * in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceName)
        dest.writeString(deviceBleMacAddress)
        dest.writeParcelable(deviceType, flags)
        dest.writeInt(modelCode)
    }

    companion object{
        @JvmField val CREATOR: Parcelable.Creator<ScannedHomeDiffuser> = ScannedHomeDiffuserCreator()
    }
    class ScannedHomeDiffuserCreator : Parcelable.Creator<ScannedHomeDiffuser>{
        override fun createFromParcel(parcel: Parcel): ScannedHomeDiffuser {
            // A null string or model read from the parcel makes the !! throw, so no partial object
            // is built.
            return ScannedHomeDiffuser(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readParcelable<DiffuserModel>(ScannedHomeDiffuser::class.java.classLoader)!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ScannedHomeDiffuser?> {
            return arrayOfNulls(size)
        }
    }
}
