/*
 * Moves a DeviceDetails and a label through a Parcel: writeToParcel writes the diffuser, then the
 * label, and CREATOR reads them back in that same order into a new instance. Both values start
 * null, and reading diffuser or label before it is set throws through !!.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * Holds a diffuser's details together with a label.
 */
class DiffuserSelection : Parcelable {

    private var diffuserOrNull: DeviceDetails? = null
    private var labelOrNull: String? = null

    var diffuser: DeviceDetails
        get() = diffuserOrNull!!
        set(value) { diffuserOrNull = value }

    var label: String
        get() = labelOrNull!!
        set(value) { labelOrNull = value }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(diffuserOrNull, flags)
        dest.writeString(labelOrNull)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DiffuserSelection> {
            override fun createFromParcel(parcel: Parcel): DiffuserSelection {
                return DiffuserSelection().apply {
                    // A stored object that isn't a DeviceDetails becomes null through as?, so a
                    // later read of diffuser throws.
                    diffuserOrNull = parcel.readParcelable<Parcelable>(DeviceDetails::class.java.classLoader)
                            as? DeviceDetails
                    labelOrNull = parcel.readString()
                }
            }

            override fun newArray(size: Int): Array<DiffuserSelection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
