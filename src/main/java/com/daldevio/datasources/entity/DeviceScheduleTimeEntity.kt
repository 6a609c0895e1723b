/*
 * Holds a schedule time as separate hours and minutes, converts it to a LocalTime or to seconds
 * since midnight, and compares two times. It parcels itself as two ints, hours then minutes, and
 * ScheduleTimeCreator must read them back in that order.
 */
package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalTime
import java.util.concurrent.TimeUnit

data class DeviceScheduleTimeEntity(
    val hours: Int,
    val minutes: Int
) : Parcelable {

    /**
     * LocalTime.of throws DateTimeException when hours fall outside 0..23 or minutes outside
     * 0..59, and the constructor does not check these ranges.
     */
    fun toLocalTime(): LocalTime {
        return LocalTime.of(hours, minutes)
    }

    /**
     * For example, 7:30 gives 25200 + 1800 = 27000 seconds.
     */
    fun toSeconds(): Long {
        return TimeUnit.HOURS.toSeconds(hours.toLong()) + TimeUnit.MINUTES.toSeconds(minutes.toLong())
    }

    /**
     * Hours are compared first and minutes only break a tie, so two equal times return false.
     */
    fun isBefore(otherTimeEntity: DeviceScheduleTimeEntity) =
        hours < otherTimeEntity.hours || (hours == otherTimeEntity.hours && minutes < otherTimeEntity.minutes)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(hours)
        dest.writeInt(minutes)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceScheduleTimeEntity> = ScheduleTimeCreator()
    }

    class ScheduleTimeCreator : Parcelable.Creator<DeviceScheduleTimeEntity> {
        /**
         * Kotlin evaluates arguments left to right, so the first readInt fills hours, matching
         * writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): DeviceScheduleTimeEntity =
            DeviceScheduleTimeEntity(parcel.readInt(), parcel.readInt())

        override fun newArray(size: Int): Array<DeviceScheduleTimeEntity?> {
            return arrayOfNulls(size)
        }
    }
}
