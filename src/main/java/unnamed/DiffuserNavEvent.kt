/*
 * Navigation events for the diffuser flow that can be passed in a Parcel as their constant name.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

enum class DiffuserNavEvent : Parcelable {
    OPEN_DIFFUSER_INFO, SHOW_SWAP_FRAGRANCE;

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DiffuserNavEvent> = object : Parcelable.Creator<DiffuserNavEvent> {
            // Reading parses the stored name with valueOf, so a null string fails the !! check and
            // a name with no matching constant throws IllegalArgumentException.
            override fun createFromParcel(source: Parcel): DiffuserNavEvent =
                DiffuserNavEvent.valueOf(source.readString()!!)

            override fun newArray(size: Int): Array<DiffuserNavEvent?> =
                arrayOfNulls(size)
        }
    }
}
