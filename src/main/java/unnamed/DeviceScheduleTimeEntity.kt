/*
 * Holds an hour-and-minute time of day for a device schedule. It gives value equality, ordering
 * through isBefore, and conversion to LocalTime or to seconds since midnight. It is Parcelable so
 * it can travel in a Parcel. writeToParcel writes hours and then minutes, and CREATOR reads them
 * back in that same order, so the two must change together.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.time.LocalTime
import java.util.concurrent.TimeUnit

class DeviceScheduleTimeEntity(val hours: Int, val minutes: Int) : Parcelable {
    constructor(localTime: LocalTime) : this(localTime.hour, localTime.minute)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceScheduleTimeEntity) return false

        if (hours != other.hours) return false
        return minutes == other.minutes
    }

    override fun hashCode(): Int {
        var result = hours
        result = 31 * result + minutes
        return result
    }

    override fun toString(): String {
        return "DeviceScheduleTimeEntity(hours=$hours, minutes=$minutes)"
    }

    override fun describeContents(): Int {
        return 0
    }

    fun isBefore(otherTimeEntity: DeviceScheduleTimeEntity): Boolean {
        // Hours decide first, and minutes only count when the hours match. For example, 9:50 is
        // before 10:05 because 9 < 10, and two equal times give false.
        return this.hours < otherTimeEntity.hours || (this.hours == otherTimeEntity.hours && this.minutes < otherTimeEntity.minutes)
    }

    /**
     * LocalTime.of throws DateTimeException for hours outside 0..23 or minutes outside 0..59, and
     * the constructor does not check these ranges.
     */
    fun toLocalTime(): LocalTime = LocalTime.of(hours, minutes)

    fun toTotalSeconds(): Long {
        // Counts seconds from midnight, so 2:30 gives 7200 + 1800 = 9000.
        return TimeUnit.HOURS.toSeconds(hours.toLong()) + TimeUnit.MINUTES.toSeconds(minutes.toLong())
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeInt(hours)
            writeInt(minutes)
        }
    }

    companion object CREATOR : Parcelable.Creator<DeviceScheduleTimeEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceScheduleTimeEntity {
            // Reads in the order writeToParcel wrote: hours first, then minutes.
            return DeviceScheduleTimeEntity(
                hours = parcel.readInt(),
                minutes = parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DeviceScheduleTimeEntity?> {
            return arrayOfNulls(size)
        }
    }
}
