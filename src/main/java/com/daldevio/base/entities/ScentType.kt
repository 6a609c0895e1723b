/*
 * Pairs a scent name with an icon URL and parcels them as two strings, which CREATOR reads back in
 * the order writeToParcel writes them.
 */
package com.daldevio.base.entities

import android.os.Parcel
import android.os.Parcelable

data class ScentType(
    val name: String,
    val iconUrl: String
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(iconUrl)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScentType> = object : Parcelable.Creator<ScentType> {
            // !! throws on a null string, which the non-null fields never write.
            override fun createFromParcel(source: Parcel): ScentType = ScentType(
                source.readString()!!,
                source.readString()!!
            )
            override fun newArray(size: Int): Array<ScentType?> = arrayOfNulls(size)
        }
    }
}
