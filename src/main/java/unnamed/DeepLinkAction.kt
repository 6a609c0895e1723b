/*
 * Carries one NavigationRequest as a NotificationAction and writes it to a Parcel as a single
 * nested parcelable, which CREATOR reads back in the same order.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class DeepLinkAction(
    val deepLinkAction: NavigationRequest,
) : NotificationAction(), Parcelable {

    override fun describeContents() = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(deepLinkAction, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeepLinkAction> = object : Parcelable.Creator<DeepLinkAction> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // Reads the nested parcelable with this class's loader; a null read throws here
                // through !!.
                DeepLinkAction(readParcelable(DeepLinkAction::class.java.classLoader)!!)
            }

            override fun newArray(size: Int) = arrayOfNulls<DeepLinkAction>(size)
        }
    }
}
