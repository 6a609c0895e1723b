/*
 * Carries one cancellation reason as a key and value pair plus an optional secondary question,
 * primary disposition and product type, and is both serializable and Parcelable. The five strings
 * are written and read in one fixed order, so reordering either side shifts every later field.
 */
package com.daldevio.datasources.entity.subscriptions

import android.os.Parcel
import android.os.Parcelable

import kotlinx.serialization.Serializable

@Serializable
data class CancellationReasonDataModel(
    val key: String,
    val value: String,
    val secondaryQuestion: String?,
    val primaryDisposition: String?,
    val productType: String?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        dest.writeString(value)
        dest.writeString(secondaryQuestion)
        dest.writeString(primaryDisposition)
        dest.writeString(productType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CancellationReasonDataModel> = Creator()
    }

    class Creator : Parcelable.Creator<CancellationReasonDataModel> {
        override fun createFromParcel(parcel: Parcel): CancellationReasonDataModel {
            // Only key and value are asserted non-null; a null written for any of the last three
            // fields is read back as null.
            return CancellationReasonDataModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CancellationReasonDataModel?> = arrayOfNulls(size)
    }
}
