/*
 * PendingAction holding a device id and a DeviceBayType, parcelled by hand. CREATOR must read the
 * fields in the same order that writeToParcel writes them.
 */
package com.daldevio.android.main.utility

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType

data class ChangeScentAction(
    val deviceId: String,
    val bayType: DeviceBayType
) : PendingAction() {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ChangeScentAction> {
            // Reads the string first and then the bay, matching writeToParcel; the !! makes a null
            // from either read throw.
            override fun createFromParcel(parcel: Parcel) = ChangeScentAction(
                deviceId = parcel.readString()!!,
                bayType = parcel.readParcelable(ChangeScentAction::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<ChangeScentAction?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(deviceId)
        // bayType is written as a nested Parcelable and read back with this class's class loader.
        dest.writeParcelable(bayType, flags)
    }
}
