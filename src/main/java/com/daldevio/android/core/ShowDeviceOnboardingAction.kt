/*
 * Makes the stateless ShowDeviceOnboardingAction object parcelable as a PendingAction. Writing
 * stores a single int, and unparceling returns the same object rather than building a new one.
 */
package com.daldevio.android.core

import android.os.Parcel
import android.os.Parcelable

/**
 * An action to show the device onboarding.
 */
data object ShowDeviceOnboardingAction : PendingAction() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class ShowDeviceOnboardingActionCreator : Parcelable.Creator<ShowDeviceOnboardingAction> {
        override fun createFromParcel(parcel: Parcel): ShowDeviceOnboardingAction {
            // Consumes the int written by writeToParcel so any data after it in the parcel is read
            // from the right position.
            parcel.readInt()
            return ShowDeviceOnboardingAction
        }

        override fun newArray(size: Int) = arrayOfNulls<ShowDeviceOnboardingAction>(size)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<ShowDeviceOnboardingAction> =
        ShowDeviceOnboardingActionCreator()
}
