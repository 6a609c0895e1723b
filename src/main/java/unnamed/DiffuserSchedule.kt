package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.DeviceSetupUtility
import com.daldevio.base.utility.EmojiString
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Plain data class to hold a schedule entry for a diffuser
 */
data class DiffuserSchedule(
    val scheduleId: String?,
    val startTime: DeviceScheduleTimeEntity,
    val endTime: DeviceScheduleTimeEntity,
    val days: List<Int>,
    val fragranceIntensity: FragranceIntensity,
    val lightSettings: LightSettings,
    val bayType: DiffuserBayType,
    val disabledUntil: Long,
    val scheduleName: EmojiString?,
): Parcelable {
    // 1 for each day of the week (index 0..6) that is part of the schedule, otherwise 0
    val dayFlags = (0 until 7).map { if (days.contains(it)) 1 else 0 }
    /**
     * True when the window crosses midnight, e.g. 22:00 to 06:00; isActiveNow then also checks the
     * previous scheduled day.
     */
    val overnight = endTime.isBefore(startTime)
    /**
     * A negative value means no disable time is set; zero counts as set.
     */
    val disabledUntilSet = disabledUntil >= 0L

    /**
     * Returns true if reference lies between start and end, both inclusive
     */
    private fun isWithin(reference: ZonedDateTime, start: ZonedDateTime, end: ZonedDateTime) =
        (reference.isEqual(start) || reference.isAfter(start)) &&
            (reference.isBefore(end) || reference.isEqual(end))

    /**
     * Returns start and end time of the current schedule.
     * If this schedule has a time span that passes over midnight,
     * then the end time will be the next day.
     * @param timezone the device's timezone
     */
    fun getTimeWindow(
        timezone: TimeZone,
        zoneId: ZoneId = ZoneId.of(timezone.id),
    ): Pair<ZonedDateTime, ZonedDateTime> {
        // The window starts on today's date in the device zone, not the system zone.
        val startDate = ZonedDateTime.of(
            LocalDate.now(zoneId),
            startTime.toLocalTime(),
            zoneId,
        )
        
        // Worked example: start 22:00 = 79200 s, end 06:00 = 21600 s, so 86400 - 57600 = 28800 s
        // (8 h), ending 06:00 the next day. Equal start and end give a zero-length window.
        val start = startTime.toTotalSeconds()
        val end = endTime.toTotalSeconds()
        // The endDate is the current date at endTime, but +1 day if day spanned over midnight
        val endDate = startDate.plusSeconds(if (start > end) {
            TimeUnit.HOURS.toSeconds(24) - (start - end)
        } else {
            end - start
        })
        
        // Both ends keep the same instants in the system zone, so comparisons by instant are
        // unaffected.
        return Pair(
            startDate.withZoneSameInstant(ZoneId.systemDefault()),
            endDate.withZoneSameInstant(ZoneId.systemDefault()),
        )
    }
    
    /**
     * Gets the day of week on which this schedule next starts: today if its start time
     * has not passed yet, otherwise the next scheduled day.
     */
    fun getNextDayOfWeek(): DayOfWeek? {
        // Uses the system zone, not the device zone.
        val now = LocalDate.now().dayOfWeek
        // Index of current day
        val currentDayIndex = DayOfWeekUtils.dayOfWeekToIndex(now)
        // Checks what days have already passed (what dayOfWeekIndex is less than the current day)
        val daysBeforeCurrent = mutableListOf<Int>()
        for (dayOfWeekIndex in days) {
            if (dayOfWeekIndex < currentDayIndex) {
                daysBeforeCurrent.add(dayOfWeekIndex)
            }
        }
        // Checks what days are yet to happen (what dayOfWeekIndex is greater than the current day)
        val daysAheadCurrent = mutableListOf<Int>()
        for (dayOfWeekIndex in days) {
            if (dayOfWeekIndex > currentDayIndex) {
                daysAheadCurrent.add(dayOfWeekIndex)
            }
        }
        // Checks to see if today has not passed yet. If the start time is after the current time,
        // then the start time has not yet passed
        val triggeringToday = mutableListOf<Int>()
        // Today counts only while its start time is still strictly in the future.
        for (dayOfWeekIndex in days) {
            if (dayOfWeekIndex == currentDayIndex) {
                val start = startTime.toLocalTime()
                val currentTime = LocalTime.now()
                // If both today is day in question and the current time is before the start time,
                // then add it to the triggeringToday list.
                if (start.isAfter(currentTime)) {
                    triggeringToday.add(dayOfWeekIndex)
                }
            }
        }
        // Today is still within the list, that's what's happening next.
        val triggeredDayIndex = when {
            // Today is still upcoming. Return today.
            currentDayIndex in triggeringToday -> currentDayIndex
            // Otherwise the next scheduled day later this week
            daysAheadCurrent.isNotEmpty() -> daysAheadCurrent.firstOrNull()
            // Otherwise the first scheduled day earlier in the week (next week)
            else -> daysBeforeCurrent.firstOrNull() ?: days.firstOrNull { it == currentDayIndex }
        }
        // Null when days is empty.
        return triggeredDayIndex?.let(DayOfWeekUtils::indexToDayOfWeek)
    }
    
    /**
     * Returns true whenever the next start day differs from today, including when days is empty;
     * otherwise it returns whether today's start time has passed.
     */
    fun isScheduledNow(): Boolean {
        val dayOfWeek = getNextDayOfWeek()
        
        val now = LocalDate.now().dayOfWeek
        if (dayOfWeek != now) {
            return true
        }
        // Start time and next day are today, so continue
        val start = startTime.toLocalTime()
        val currentTime = ZonedDateTime.now().toLocalTime()
        
        // If current day is today and the start time is before the current time, return true.
        return start.isBefore(currentTime)
    }
    
    /**
     * Converts this schedule's end time into seconds since epoch
     */
    fun getStartEpochSecond(timezone: TimeZone) = getTimeWindow(timezone).second.toEpochSecond()

    /**
     * Checks whether this schedule is disabled at least until the end of the current time window:
     * today's, or yesterday's while its overnight tail is ongoing
     */
    fun isDisabledAt(timezone: TimeZone): Boolean {
        val zoneId = ZoneId.of(timezone.id)
        val now = ZonedDateTime.now(zoneId)
        return disabledUntil >= if (overnight && !now.toLocalTime().isAfter(endTime.toLocalTime())) {
            ZonedDateTime.of(now.toLocalDate(), endTime.toLocalTime(), zoneId).toEpochSecond()
        } else {
            getStartEpochSecond(timezone)
        }
    }

    /**
     * Check whether a diffuser with this schedule should be running now
     */
    fun isActiveNow(deviceTimezone: TimeZone): Boolean {
        // Checked first: a disable time at or after the end of today's window turns the schedule
        // off.
        if (isDisabledAt(deviceTimezone)) {
            return false
        }
        val zoneId = ZoneId.of(deviceTimezone.id)
        val currentTime = DeviceSetupUtility.getCurrentTime(deviceTimezone)
        // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so % 7 gives Sunday 0, Monday 1 …
        // Saturday 6.
        val currentDay = currentTime.dayOfWeek.value % 7
        // First, get the start and end dates for the schedule
        val (startDate, endDate) = getTimeWindow(deviceTimezone, zoneId)
        val isToday = days.contains(currentDay) && isWithin(currentTime, startDate, endDate)
        // Check day/time:
        return isToday || run {
            // Example: 22:00–06:00 on Monday, now Tuesday 03:00. The window is Tuesday 22:00 to
            // Wednesday 06:00, and Wednesday 03:00 falls inside it.
            if (overnight) {
                // Need the next day as well if we're overnight.
                val tomorrow = currentTime.plusDays(1)
                // If the day before today is a scheduled day, check the shifted time against the window
                if (days.map { (it + 1) % 7 }.contains(currentDay)) {
                    // A non-local return out of the inline run lambda, ending isActiveNow.
                    return isWithin(tomorrow, startDate, endDate)
                }
            }
            // Default to false
            false
        }
    }

    companion object CREATOR: Parcelable.Creator<DiffuserSchedule?> {
        /**
         * Reads fields in exactly the order writeToParcel writes them. The !! throws if the parcel
         * held null.
         */
        override fun createFromParcel(parcel: Parcel) = DiffuserSchedule(
            scheduleId = parcel.readString(),
            startTime = DeviceScheduleTimeEntity.CREATOR.createFromParcel(parcel),
            endTime = DeviceScheduleTimeEntity.CREATOR.createFromParcel(parcel),
            days = (0 until parcel.readInt()).map { parcel.readInt() },
            fragranceIntensity = parcel.readParcelable<FragranceIntensity>(DiffuserSchedule::class.java.classLoader)!!,
            lightSettings = LightSettings.CREATOR.createFromParcel(parcel),
            bayType = parcel.readParcelable<DiffuserBayType>(DiffuserSchedule::class.java.classLoader)!!,
            disabledUntil = parcel.readLong(),
            scheduleName = parcel.readParcelable(DiffuserSchedule::class.java.classLoader),
        )
    
        override fun newArray(size: Int): Array<out DiffuserSchedule?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0
    /**
     * This write order is the parcel format; createFromParcel must change with it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scheduleId)
        // Nested entities are written inline with no type header, so the reader calls their
        // CREATOR directly.
        startTime.writeToParcel(dest, flags)
        endTime.writeToParcel(dest, flags)
        dest.writeInt(days.size)
        for (day in days) dest.writeInt(day)
        dest.writeParcelable(fragranceIntensity, flags)
        lightSettings.writeToParcel(dest, flags)
        dest.writeParcelable(bayType, flags)
        dest.writeLong(disabledUntil)
        dest.writeParcelable(scheduleName, flags)
    }
}
