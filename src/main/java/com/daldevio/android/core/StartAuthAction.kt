/*
 * Parcels the stateless StartAuthAction object as a PendingAction by writing a single int. The
 * creator returns that same object instead of building a new one.
 */
package com.daldevio.android.core

import android.os.Parcel
import android.os.Parcelable

/**
 * An action to start the authentication flow.
 */
data object StartAuthAction : PendingAction() {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    class StartAuthActionCreator : Parcelable.Creator<StartAuthAction> {
        override fun createFromParcel(parcel: Parcel): StartAuthAction {
            // Reads back that int so the read position matches what was written.
            parcel.readInt()
            return StartAuthAction
        }

        override fun newArray(size: Int) = arrayOfNulls<StartAuthAction>(size)
    }

    @JvmField
    val CREATOR: Parcelable.Creator<StartAuthAction> =
        StartAuthActionCreator()
}
