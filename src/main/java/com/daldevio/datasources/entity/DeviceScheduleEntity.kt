package com.daldevio.datasources.entity

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import com.daldevio.base.utility.getCurrentTime
import com.daldevio.base.utility.EmojiString
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * DeviceSchedule Model
 * ************************************
 * This is the Model of the Device Schedule.
 *
 * @param scheduleId can be null
 * @param startTime start time of the schedule
 * @param endTime end time of the schedule
 * @param days                  The days of the week the schedule runs on, as numbers:
 *                                 0 - Sunday
 *                                 1 - Monday
 *                                 2 - Tuesday
 *                                 3 - Wednesday
 *                                 4 - Thursday
 *                                 5 - Friday
 *                                 6 - Saturday
 * @param fragranceIntensity the fragrance intensity of the schedule
 * @param lightSettings light settings of the schedule
 * @param bayType the bay type of the schedule
 * @param disabledUntil Unix Epoch Timestamp in seconds; the schedule counts as disabled while
 *                                this is not before the end of the current active range.
 * @param scheduleName The name of the schedule
 */
data class DeviceScheduleEntity(
    val scheduleId: String?,
    val startTime: DeviceScheduleTimeEntity,
    val endTime: DeviceScheduleTimeEntity,
    val days: List<Int>,
    val fragranceIntensity: Int,
    val lightSettings: DeviceLightSettings,
    val bayType: DeviceBayType,
    val disabledUntil: Long,
    val scheduleName: EmojiString?
) : Parcelable {

    /**
     * Reads in the order writeToParcel writes. days arrive as a count followed by that many ints,
     * and a missing bayType fails the non-null assertion.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        DeviceScheduleTimeEntity.CREATOR.createFromParcel(parcel),
        DeviceScheduleTimeEntity.CREATOR.createFromParcel(parcel),
        mutableListOf<Int>().apply {
            val size = parcel.readInt()
            repeat(size) {
                add(parcel.readInt())
            }
        },
        parcel.readInt(),
        DeviceLightSettings.CREATOR.createFromParcel(parcel),
        parcel.readParcelable<DeviceBayType>(DeviceScheduleEntity::class.java.classLoader)!!,
        parcel.readLong(),
        parcel.readParcelable(DeviceScheduleEntity::class.java.classLoader)
    )

    // One flag per day of the week: 1 where the schedule runs on that day, else 0.
    val dayFlags = List(7) {
        if (days.contains(it)) 1 else 0
    }

    /**
     * True when endTime.isBefore(startTime), as with a schedule from 22:00 to 02:00.
     */
    private val crossesMidnight = endTime.isBefore(startTime)

    private val disabledUntilSet = disabledUntil >= 0

    fun isCrossesMidnight(): Boolean = crossesMidnight

    fun isDisabledUntilSet(): Boolean = disabledUntilSet

    fun getEndEpochSeconds(timezone: TimeZone) = getActiveRange(timezone).second.toEpochSecond()

    /**
     * The range starts today in the device zone and is returned in the system default zone, which
     * keeps the same instants. For 22:00 to 02:00 the offset is 86400 - (79200 - 7200) = 14400
     * seconds, so the range ends at 02:00 tomorrow.
     */
    fun getActiveRange(timezone: TimeZone, zoneId: ZoneId = ZoneId.of(timezone.id)): Pair<ZonedDateTime, ZonedDateTime> {
        val todayDate = LocalDate.now(zoneId)
        val startDateTime = ZonedDateTime.of(todayDate, startTime.toLocalTime(), zoneId)

        val startTimeSec = startTime.toSeconds()
        val endTimeSec = endTime.toSeconds()

        // Equal start and end give an offset of 0, so the range is a single instant.
        val endSecOffset = if (startTimeSec > endTimeSec) {
            val maxSeconds = TimeUnit.HOURS.toSeconds(24)
            maxSeconds - (startTimeSec - endTimeSec)
        } else {
            endTimeSec - startTimeSec
        }

        val endDateTime = startDateTime.plusSeconds(endSecOffset)

        return Pair(
            startDateTime.withZoneSameInstant(ZoneId.systemDefault()),
            endDateTime.withZoneSameInstant(ZoneId.systemDefault())
        )
    }

    /**
     * Disabled while disabledUntil is at or past the end of the current range: today's range, or
     * the run that began yesterday while its overnight tail is ongoing. A disabledUntil below
     * that end leaves the schedule enabled.
     */
    fun isDisabled(timezone: TimeZone): Boolean {
        val zoneId = ZoneId.of(timezone.id)
        val now = ZonedDateTime.now(zoneId)
        val epochSec = if (crossesMidnight && !now.toLocalTime().isAfter(endTime.toLocalTime())) {
            ZonedDateTime.of(now.toLocalDate(), endTime.toLocalTime(), zoneId).toEpochSecond()
        } else {
            getEndEpochSeconds(timezone)
        }
        return (disabledUntil >= epochSec)
    }

    /**
     * Evaluates whether the schedule is active at the time of the call.
     *
     * @param deviceTimezone The timezone of the device to check for. It may differ from the
     *                         timezone of the running machine, so device time is used to reason
     *                         about its activation status.
     */
    fun isActiveNow(deviceTimezone: TimeZone): Boolean {
        if (isDisabled(deviceTimezone)) {
            return false
        }

        val deviceZone = ZoneId.of(deviceTimezone.id)
        val deviceDate = deviceTimezone.getCurrentTime()

        // DayOfWeek values run from 1 (Monday) to 7 (Sunday); modulo 7 maps Sunday to 0.
        val deviceWeekday = deviceDate.dayOfWeek.value % 7

        val (startPoint, endPoint) = this.getActiveRange(deviceTimezone, deviceZone)
        var isActive = days.contains(deviceWeekday) && deviceDate.isWithin(startPoint, endPoint)

        // Cover the case where active range overlaps the midnight hour.
        if (!isActive && crossesMidnight) {
            // Shift each day forward, wrapping Saturday (6) to Sunday (0), to find the day the
            // overnight tail falls on.
            val nextDayWeek = days.map {
                (it + 1) % 7
            }

            if (nextDayWeek.contains(deviceWeekday)) {
                // Adding a day moves an early-morning moment into the tail of today's range:
                // Saturday 01:00 becomes Sunday 01:00, which lies inside Saturday 22:00 to Sunday
                // 02:00.
                isActive = deviceDate.plusDays(1).isWithin(startPoint, endPoint)
            }
        }

        return isActive
    }

    /**
     * Both ends are inclusive, so the exact start and end moments count as active.
     */
    private fun ZonedDateTime.isWithin(startPoint: ZonedDateTime, endPoint: ZonedDateTime) =
        (this.isEqual(startPoint) || this.isAfter(startPoint)) &&
                (this.isBefore(endPoint) || this.isEqual(endPoint))


    /**
     * Field order here must match the Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(scheduleId)
        startTime.writeToParcel(parcel, flags)
        endTime.writeToParcel(parcel, flags)
        parcel.writeInt(days.size)
        days.forEach { day ->
            parcel.writeInt(day)
        }
        parcel.writeInt(fragranceIntensity)
        lightSettings.writeToParcel(parcel, flags)
        parcel.writeParcelable(bayType, flags)
        parcel.writeLong(disabledUntil)
        parcel.writeParcelable(scheduleName, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceScheduleEntity> {
            override fun createFromParcel(parcel: Parcel) = DeviceScheduleEntity(parcel)
            override fun newArray(size: Int) = arrayOfNulls<DeviceScheduleEntity>(size)
        }
    }
}
