/*
 * Holds a timer length as hours and minutes, orders values by their total seconds and is parcelled
 * by hand as two ints.
 */
package com.daldevio.devicecontrol.timer

import android.os.Parcel
import android.os.Parcelable
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class TimerTimePickerData(
    val hours: Int,
    val minutes: Int
) : Parcelable, Comparable<TimerTimePickerData> {

    /**
     * Computed once at construction; for example, 1 hour and 30 minutes give 3600 + 1800 = 5400
     * seconds.
     */
    val inSeconds: Long = run {
        val durationOfHours = hours.toDuration(DurationUnit.HOURS)
        val durationOfMinutes = minutes.toDuration(DurationUnit.MINUTES)
        durationOfHours.inWholeSeconds + durationOfMinutes.inWholeSeconds
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(hours)
        dest.writeInt(minutes)
    }

    override fun compareTo(other: TimerTimePickerData): Int {
        // Compares total seconds, so 0h90m and 1h30m compare as equal even though data-class
        // equality treats them as different.
        return this.inSeconds.compareTo(other.inSeconds)
    }

    companion object CREATOR : Parcelable.Creator<TimerTimePickerData> {
        override fun createFromParcel(parcel: Parcel): TimerTimePickerData {
            // Reads hours and then minutes, the same order in which writeToParcel writes them.
            return TimerTimePickerData(
                hours = parcel.readInt(),
                minutes = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<TimerTimePickerData?> {
            return arrayOfNulls(size)
        }
    }
}
