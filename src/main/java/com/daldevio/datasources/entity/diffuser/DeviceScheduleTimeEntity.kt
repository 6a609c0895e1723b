/*
 * Holds a time of day as hour and minute fields. It converts that time to and from LocalTime, to
 * seconds since midnight, and compares two such times. It writes itself to an Android Parcel as
 * two ints, which CREATOR reads back in the same order.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalTime
import java.util.concurrent.TimeUnit

@kotlinx.serialization.Serializable
data class DeviceScheduleTimeEntity(
    var hours: Int,
    var minutes: Int,
) : Parcelable {

    constructor(localTime: LocalTime) : this(
        localTime.hour,
        localTime.minute
    )

    /**
     * Adds the seconds in the whole hours to the seconds in the minutes, so 7:30 gives 25200 +
     * 1800 = 27000.
     */
    fun asSeconds(): Long {
        val hoursSeconds = TimeUnit.HOURS.toSeconds(hours.toLong())
        val minutesSeconds = TimeUnit.MINUTES.toSeconds(minutes.toLong())
        return hoursSeconds + minutesSeconds
    }

    fun asLocalTime(): LocalTime {
        // LocalTime.of throws DateTimeException when hours fall outside 0..23 or minutes outside
        // 0..59, and nothing checks the mutable fields before this call.
        return LocalTime.of(hours, minutes)
    }

    /**
     * Compares hours first and uses minutes only when the hours match; equal times return false.
     */
    fun isBefore(otherTimeEntity: DeviceScheduleTimeEntity): Boolean {
        return hours < otherTimeEntity.hours
                || hours == otherTimeEntity.hours && minutes < otherTimeEntity.minutes
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel, which passes hours first
        // and then minutes to the constructor.
        dest.writeInt(hours)
        dest.writeInt(minutes)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceScheduleTimeEntity?> = object : Parcelable.Creator<DeviceScheduleTimeEntity?> {
            override fun createFromParcel(parcel: Parcel): DeviceScheduleTimeEntity {
                return DeviceScheduleTimeEntity(parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<DeviceScheduleTimeEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
