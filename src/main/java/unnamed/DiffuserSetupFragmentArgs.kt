/*
 * A Parcelable holder for one diffuser id, which is written as a single string and read back from
 * the same position.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class DiffuserSetupFragmentArgs(
    val diffuserId: String
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(diffuserId)
    }

    companion object CREATOR : Parcelable.Creator<DiffuserSetupFragmentArgs> {
        override fun createFromParcel(parcel: Parcel): DiffuserSetupFragmentArgs {
            // A null string here throws NullPointerException, so the parcel must come from
            // writeToParcel with a non-null id.
            return DiffuserSetupFragmentArgs(parcel.readString()!!)
        }
        override fun newArray(size: Int): Array<DiffuserSetupFragmentArgs?> {
            return arrayOfNulls(size)
        }
    }

}
