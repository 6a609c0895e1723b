package com.daldevio.datasources.entity

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable

/**
 * DeviceLightSettings Model
 * ************************************
 * This is a model of Light Settings.
 *
 * @param isActive Can either be true (On) or false (Off)
 * @param color the light color
 * @param brightness the light brightness
 */
data class DeviceLightSettings(val isActive: Boolean, val color: Int, val brightness: Int) :
    Parcelable {

    /**
     * Reads in the order writeToParcel writes. isActive travels as an int, and any nonzero value
     * reads back as true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (isActive) 1 else 0)
        parcel.writeInt(color)
        parcel.writeInt(brightness)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceLightSettings> {
            override fun createFromParcel(parcel: Parcel) = DeviceLightSettings(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DeviceLightSettings>(size)
        }

        /**
         * All properties are vals, so every getDefault call returns this one shared instance: off,
         * white, brightness 10.
         */
        private val DEFAULT: DeviceLightSettings =
            DeviceLightSettings(
                isActive = false,
                color = Color.WHITE,
                brightness = 10
            )

        fun getDefault(): DeviceLightSettings = DEFAULT
    }
}
