/*
 * Holds a postal address that kotlinx.serialization can serialize and that can also pass between
 * Android components as a Parcelable. addressLine2 and region are optional.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
data class LocationDetails(
    val addressLine1: String,
    val addressLine2: String?,
    val city: String,
    val region: String?,
    val postalCode: String,
    val country: String
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. addressLine1, city, postalCode and
     * country use !!, so a null read for any of them throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addressLine1)
        parcel.writeString(addressLine2)
        parcel.writeString(city)
        parcel.writeString(region)
        parcel.writeString(postalCode)
        parcel.writeString(country)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocationDetails> {
            override fun createFromParcel(parcel: Parcel): LocationDetails {
                return LocationDetails(parcel)
            }

            override fun newArray(size: Int): Array<LocationDetails?> {
                return arrayOfNulls(size)
            }
        }
    }
}
