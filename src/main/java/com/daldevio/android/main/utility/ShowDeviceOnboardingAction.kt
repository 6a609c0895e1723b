/*
 * Stateless singleton PendingAction whose parcelled form is a single placeholder int.
 */
package com.daldevio.android.main.utility

import android.os.Parcel
import android.os.Parcelable

data object ShowDeviceOnboardingAction : PendingAction() {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ShowDeviceOnboardingAction> {
        override fun createFromParcel(parcel: Parcel): ShowDeviceOnboardingAction {
            // Consumes the int that writeToParcel wrote, so the parcel position stays aligned; the
            // value is ignored and the singleton is returned.
            parcel.readInt()
            return ShowDeviceOnboardingAction
        }

        override fun newArray(size: Int): Array<ShowDeviceOnboardingAction?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
}
