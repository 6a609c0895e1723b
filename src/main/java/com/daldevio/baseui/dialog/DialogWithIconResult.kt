/*
 * Parcelable enum of dialog outcomes: one per button style, plus cancel. Each value is written as
 * its constant name and read back with valueOf, so an unknown or null name makes reading throw.
 */
package com.daldevio.baseui.dialog

import android.os.Parcel
import android.os.Parcelable

enum class DialogWithIconResult : Parcelable {
    FILLED_BUTTON_PRESSED,
    OUTLINED_BUTTON_PRESSED,
    UNDERLINED_BUTTON_PRESSED,
    CANCEL;

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    class ParcelCreator : Parcelable.Creator<DialogWithIconResult> {
        override fun createFromParcel(parcel: Parcel) =
            valueOf(parcel.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<DialogWithIconResult>(size)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
