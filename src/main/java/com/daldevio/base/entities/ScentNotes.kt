/*
 * Holds three lists of note names and makes them Parcelable: writeToParcel writes top, middle and
 * bottom, and CREATOR must read them back in that same order or the lists swap places.
 */
package com.daldevio.base.entities

import android.os.Parcel
import android.os.Parcelable

data class ScentNotes(
    val top: List<String>,
    val middle: List<String>,
    val bottom: List<String>
): Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeStringList(top)
        writeStringList(middle)
        writeStringList(bottom)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScentNotes> = object : Parcelable.Creator<ScentNotes> {
            // Each !! throws if a list slot was written as null, which writeToParcel never does.
            override fun createFromParcel(source: Parcel): ScentNotes = ScentNotes(
                source.createStringArrayList()!!,
                source.createStringArrayList()!!,
                source.createStringArrayList()!!
            )
            override fun newArray(size: Int): Array<ScentNotes?> = arrayOfNulls(size)
        }
        val EMPTY = ScentNotes(listOf(),listOf(),listOf())
    }
}
