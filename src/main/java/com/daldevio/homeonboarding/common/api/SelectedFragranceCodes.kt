/*
 * Models the fragrance choice as either one code or two, and each case is a Parcelable of its own.
 * from picks the case by whether a second code is present. toFragranceCodes turns either case back
 * into a pair whose second element is null for a single choice, so the two functions round-trip.
 */
package com.daldevio.homeonboarding.common.api

import android.os.Parcel
import android.os.Parcelable

sealed class SelectedFragranceCodes : Parcelable {

    companion object {
        /**
         * Example: from("A", null) gives First("A"), and from("A", "B") gives All("A", "B").
         */
        fun from(fragranceCode1: String, fragranceCode2: String?): SelectedFragranceCodes {
            return if (fragranceCode2 != null) {
                All(fragranceCode1, fragranceCode2)
            } else {
                First(fragranceCode1)
            }
        }
    }

    fun toFragranceCodes(): Pair<String, String?> {
        return when (this) {
            is All -> Pair(fragranceCode1, fragranceCode2)
            is First -> Pair(fragranceCode, null)
        }
    }

    data class All(val fragranceCode1: String, val fragranceCode2: String) : SelectedFragranceCodes() {
        companion object CREATOR : Parcelable.Creator<All> {
            override fun createFromParcel(parcel: Parcel): All {
                // Reads the two codes in the same order writeToParcel writes them. A null string
                // from the parcel throws at the !!.
                return All(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<All?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(fragranceCode1)
            dest.writeString(fragranceCode2)
        }


    }

    data class First(val fragranceCode: String) : SelectedFragranceCodes() {
        companion object CREATOR : Parcelable.Creator<First> {
            override fun createFromParcel(parcel: Parcel): First {
                return First(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<First?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(fragranceCode)
        }


    }

}
