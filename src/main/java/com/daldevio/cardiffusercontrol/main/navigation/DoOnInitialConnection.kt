/*
 * Lists the actions to run on a first diffuser connection, made Parcelable by writing each
 * constant's name.
 */
package com.daldevio.cardiffusercontrol.main.navigation

import android.os.Parcel
import android.os.Parcelable

enum class DoOnInitialConnection : Parcelable {
    OPEN_DIFFUSER_INFO,
    SHOW_SWAP_FRAGRANCE,
    ;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DoOnInitialConnection> =
            object : Parcelable.Creator<DoOnInitialConnection> {
                override fun createFromParcel(parcel: Parcel): DoOnInitialConnection {
                    // Reading fails if the string is null or names no constant, for example after
                    // a constant is renamed.
                    return valueOf(parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<DoOnInitialConnection?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
