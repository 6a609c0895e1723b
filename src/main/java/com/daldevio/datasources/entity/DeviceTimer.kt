/*
 * Carries a timer with start and end values as longs, a bay type and a fragrance intensity, and
 * moves it across a Parcel. writeToParcel and TimerCreator depend on the same field order: two
 * longs, the parcelable bay type, then the intensity int.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType

data class DeviceTimer(
    val startTime: Long,
    val endTime: Long,
    val bayType: DeviceBayType,
    val fragranceIntensity: Int
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(startTime)
        dest.writeLong(endTime)
        dest.writeParcelable(bayType, flags)
        dest.writeInt(fragranceIntensity)
    }

    override fun describeContents(): Int {
        return 0
    }

    internal class TimerCreator : Parcelable.Creator<DeviceTimer> {
        override fun createFromParcel(parcel: Parcel): DeviceTimer {
            // The bay type is rebuilt with DeviceTimer's class loader, and the !! turns a null
            // read into a NullPointerException.
            return DeviceTimer(
                parcel.readLong(), parcel.readLong(),
                parcel.readParcelable(DeviceTimer::class.java.classLoader)!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DeviceTimer?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<DeviceTimer> =
            TimerCreator()
    }
}
