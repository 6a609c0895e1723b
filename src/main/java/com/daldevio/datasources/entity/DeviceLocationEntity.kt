/*
 * Holds a latitude, longitude and radius, which default to 0.0, 0.0 and 150, and passes them
 * through a Parcel as two doubles followed by a float.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * DeviceLocationEntity Model
 * ************************************
 * This class holds the details of the device location.
 *
 */
data class DeviceLocationEntity(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val radius: Float = 150f,
    ) : Parcelable {

    /**
     * Reads in the order writeToParcel writes. Reordering either side would swap latitude and
     * longitude or misread the float.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeFloat(radius)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceLocationEntity> {
            override fun createFromParcel(parcel: Parcel) = DeviceLocationEntity(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DeviceLocationEntity>(size)
        }
    }
}
