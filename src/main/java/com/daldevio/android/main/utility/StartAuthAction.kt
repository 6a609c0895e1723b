/*
 * Singleton PendingAction with no data. Parcelling writes one int, and unparcelling discards it
 * and returns the same object.
 */
package com.daldevio.android.main.utility

import android.os.Parcel
import android.os.Parcelable

data object StartAuthAction : PendingAction() {
    @JvmField
    val CREATOR = object : Parcelable.Creator<StartAuthAction> {
        override fun createFromParcel(parcel: Parcel): StartAuthAction {
            // Reading the int keeps writes and reads balanced for anything that follows in the
            // parcel.
            parcel.readInt()
            return StartAuthAction
        }

        override fun newArray(size: Int): Array<StartAuthAction?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(1)
}
