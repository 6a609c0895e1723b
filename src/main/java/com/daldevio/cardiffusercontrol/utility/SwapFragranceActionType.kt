/*
 * Fragrance remove-or-insert action that is kotlinx-serializable and Parcelable; a parcel carries
 * the constant's name, which is restored by name lookup.
 */
package com.daldevio.cardiffusercontrol.utility

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.Serializable

@Serializable
enum class SwapFragranceActionType: Parcelable {
    REMOVE_FRAGRANCE,
    INSERT_FRAGRANCE,
    ;

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(dest: Parcel, flags: Int) { dest.writeString(name)    }

    class Creator : Parcelable.Creator<SwapFragranceActionType> {
        /**
         * Throws if the parcel string is null or matches no constant.
         */
        override fun createFromParcel(parcel: Parcel): SwapFragranceActionType { return valueOf(parcel.readString()!!) }
        override fun newArray(size: Int): Array<SwapFragranceActionType?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, as Android unparceling requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SwapFragranceActionType> = Creator()
    }
}
