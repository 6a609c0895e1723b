/*
 * Wraps a MainDLAction as a PendingAction so it can travel in a Parcel. writeToParcel stores the
 * wrapped action as a nested Parcelable, and the creator reads it back with this class's class
 * loader.
 */
package com.daldevio.android.core

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.android.main.navigation.MainDLAction

data class DeepLinkAction(
    val deepLinkAction: MainDLAction
) : PendingAction() {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(deepLinkAction, flags)
    }

    class DeepLinkActionCreator : Parcelable.Creator<DeepLinkAction> {
        override fun createFromParcel(parcel: Parcel): DeepLinkAction {
            // The non-null assertion throws if the parcel held null in that slot.
            return DeepLinkAction(
                deepLinkAction = parcel.readParcelable(
                    DeepLinkAction::class.java.classLoader
                )!!
            )
        }

        override fun newArray(size: Int) = arrayOfNulls<DeepLinkAction>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeepLinkAction> =
            DeepLinkActionCreator()
    }
}
