/*
 * Lets a dialog outcome be passed in a Parcel by writing the constant's name and reading it back.
 */
package com.daldevio.baseui.utility

import android.os.Parcel
import android.os.Parcelable

enum class DialogResult : Parcelable {
    CONFIRM, REJECT, CANCEL;

    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<DialogResult> {
        override fun createFromParcel(parcel: Parcel): DialogResult {
            // Reads the name written by writeToParcel; valueOf throws if that name matches no
            // constant.
            return valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<out DialogResult?> {
            return arrayOfNulls<DialogResult>(size)
        }
    }
}
