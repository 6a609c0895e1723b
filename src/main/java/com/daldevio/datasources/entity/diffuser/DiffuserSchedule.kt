/*
 * Models a recurring diffuser schedule as start and end times of day plus a list of weekday
 * indices. It answers when the schedule next runs, whether it is running or skipped right now, and
 * whether it collides with another schedule. Time checks anchor the start on today's date in a
 * given zone and get the end by adding the start-to-end gap, wrapping by 24 hours when the end
 * falls before the start; isRunning builds on isIterationSkipped and getLocalStartAndEndTime. The
 * schedule is written to a Parcel field by field and rebuilt by CREATOR in the same order, while
 * top-level helpers turn day flags into named days and format or measure times of day.
 */
package com.daldevio.datasources.entity.diffuser

import android.os.Parcel
import android.os.Parcelable
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.getCurrentTime
import com.daldevio.base.utility.EmojiString
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import unnamed.dayOfWeekToIndex
import unnamed.indexToDayOfWeek

/**
 * days holds weekday indices where, as isRunning computes them, 0 is Sunday and 6 is Saturday;
 * disabledUntil is compared with epoch seconds in isIterationSkipped, and its default of 0 leaves
 * the schedule enabled.
 */
data class DiffuserSchedule(
    val scheduleId: String?,
    val startTime: DeviceScheduleTimeEntity,
    val endTime: DeviceScheduleTimeEntity,
    val days: List<Int>,
    val fragranceIntensity: FragranceIntensity,
    val lightSettings: DiffuserLightSettings,
    val bayType: DiffuserBayType,
    val disabledUntil: Long = 0,
    val scheduleName: EmojiString? = null,
    val disable: Boolean? = null
) : Parcelable {
    /**
     * Seven 0/1 flags indexed by weekday, the shape convertDaysArrayToMap expects; days [0, 6]
     * gives [1,0,0,0,0,0,1], and any index outside 0..6 is dropped.
     */
    val transformedDays = buildList {
        (0..6).forEach { dayOfWeek ->
            add(if (days.contains(dayOfWeek)) 1 else 0)
        }
    }

    /**
     * True when the end time of day comes before the start, i.e. a run that crosses midnight such
     * as 22:00 to 02:00.
     */
    val isOverMidnight = endTime.isBefore(startTime)

    /**
     * A negative disabledUntil marks the schedule disabled; 0 and positive values count as
     * enabled.
     */
    val isEnabled: Boolean
        get() = this.disabledUntil >= 0

    val nextDayOfWeek: DayOfWeek?
        get() {
            // Uses the system default clock, whereas isRunning works in the device timezone.
            val today = LocalDate.now().dayOfWeek.dayOfWeekToIndex()
            val daysBeforeToday = days.filter { it < today }
            val daysAfterToday = days.filter { it > today }
            // Today qualifies only while its start time is still ahead of now.
            val daysToday = days.filter {
                it == today && startTime
                    .asLocalTime().isAfter(LocalTime.now())
            }
            // Picks today if its run has yet to start, else the first later day in list order,
            // else the first earlier day (next week), else today again when no other day is listed
            // and today's start has passed; because firstOrNull follows list order, the pick is
            // the nearest day only when days is sorted ascending.
            val nextDayInt = when {
                daysToday.contains(today) -> today
                daysAfterToday.isNotEmpty() -> daysAfterToday.firstOrNull()
                else -> daysBeforeToday.firstOrNull() ?: days.firstOrNull { it == today }
            }

            // Null when days is empty.
            return nextDayInt?.indexToDayOfWeek()
        }

    /**
     * Builds both ends for the run that starts today in zoneId, then expresses them in the system
     * default zone; the instants stay the same, so comparisons against them hold in any zone.
     */
    fun getLocalStartAndEndTime(
        timezone: TimeZone,
        zoneId: ZoneId = ZoneId.of(timezone.id)
    ): Pair<ZonedDateTime, ZonedDateTime> {
        val localCurrentDate = LocalDate.now(zoneId)
        val localStartTime = startTime.asLocalTime()
        val zonedStartTime =
            ZonedDateTime.of(localCurrentDate, localStartTime, zoneId)

        val zonedEndTime: ZonedDateTime = run {
            val startSeconds = startTime.asSeconds()
            val endSeconds = endTime.asSeconds()

            // For start 22:00 and end 02:00 the gap is 24h minus 20h, i.e. 4h, so the end lands on
            // tomorrow at 02:00; equal start and end give a zero-length run.
            val endSecondsDifference =
                if (startSeconds > endSeconds) {
                    // endSeconds is at the other end of the day
                    // difference = max(totalSeconds) - (higherTotalSeconds - lowerTotalSeconds)
                    TimeUnit.HOURS.toSeconds(24) - (startSeconds - endSeconds)
                } else {
                    endSeconds - startSeconds
                }

            // plusSeconds on a ZonedDateTime moves along the instant time-line, so the gap keeps
            // its real length across a daylight-saving change.
            zonedStartTime.plusSeconds(endSecondsDifference)
        }

        return Pair(
            first = zonedStartTime.withZoneSameInstant(ZoneId.systemDefault()),
            second = zonedEndTime.withZoneSameInstant(ZoneId.systemDefault()),
        )
    }

    /**
     * Checks today's run first, then, for overnight schedules only, the post-midnight tail of a
     * run that began yesterday.
     */
    fun isRunning(deviceTimezone: TimeZone): Boolean {
        // A run whose end is covered by disabledUntil is reported as not running even while inside
        // its window.
        if (isIterationSkipped(deviceTimezone)) {
            return false
        }
        val zoneId = ZoneId.of(deviceTimezone.id)
        val zonedCurrentDateTime = deviceTimezone.getCurrentTime()
        // DayOfWeek.value runs from 1 for Monday to 7 for Sunday, so % 7 turns Sunday into 0 and
        // leaves Monday..Saturday as 1..6.
        val localCurrentDay =
            zonedCurrentDateTime.dayOfWeek.value % 7

        val (zonedStartTime, zonedEndTime) = getLocalStartAndEndTime(
            deviceTimezone,
            zoneId
        )

        var isRunning = false

        if (localCurrentDay in days) {
            isRunning = isZonedDateTimeBetween(
                zonedCurrentDateTime,
                zonedStartTime,
                zonedEndTime
            )
        }

        // A schedule that does not cross midnight has no tail from yesterday, so the first answer
        // is final.
        if (isRunning || !isOverMidnight) {
            return isRunning
        }

        // Days on which a run begun the day before is still in its post-midnight tail, e.g. 6
        // (Saturday) maps to 0 (Sunday).
        val nextDays = days.map {
            (it + 1) % 7
        }

        if (nextDays.contains(localCurrentDay)) {
            // Today's window runs from today's start to tomorrow's end, so moving now forward one
            // day tests yesterday's window; with 22:00 to 02:00 and now at 01:00, tomorrow 01:00
            // falls inside and the result is true.
            val yesterdayTime = zonedCurrentDateTime.plusDays(1)
            return isZonedDateTimeBetween(yesterdayTime, zonedStartTime, zonedEndTime)
        }

        return false
    }

    /**
     * True when the next run day is not today, including when days is empty because null differs
     * from every day; otherwise compares today's start with the current local time in the system
     * zone.
     */
    fun isFuture(): Boolean {
        if (nextDayOfWeek != LocalDate.now().dayOfWeek) {
            return true
        }

        val localCurrentTime = ZonedDateTime.now().toLocalTime()
        val localStartTime = startTime.asLocalTime()

        return localStartTime.isAfter(localCurrentTime)
    }

    private fun isZonedDateTimeBetween(
        currentZonedTime: ZonedDateTime,
        startTime: ZonedDateTime,
        endTime: ZonedDateTime
    ): Boolean {
        // Inclusive at both ends; ZonedDateTime comparisons use the instant, so the arguments'
        // zones need not match.
        return (currentZonedTime.isEqual(startTime) || currentZonedTime.isAfter(startTime))
                && (currentZonedTime.isBefore(endTime) || currentZonedTime.isEqual(endTime))
    }

    /**
     * Day offset used to place two runs on dates; only the case where the other day is 6 and this
     * day is 0 moves Sunday to 7 so it follows Saturday: weekOffset(0, 6) is 7 while weekOffset(6,
     * 0) is 6.
     */
    private fun weekOffset(day: Int, otherDay: Int): Long =
        if (otherDay - day == 6) day + 7L else day.toLong()

    /**
     * Epoch seconds of the end of the run that starts today in timezone, which is tomorrow for an
     * overnight schedule.
     */
    fun getEndTimeInUtcSeconds(timezone: TimeZone): Long {
        return getLocalStartAndEndTime(timezone).second.toEpochSecond()
    }

    /**
     * The current run counts as skipped once disabledUntil reaches its end in epoch seconds.
     */
    fun isIterationSkipped(timezone: TimeZone): Boolean {
        val zoneId = ZoneId.of(timezone.id)
        val now = ZonedDateTime.now(zoneId)
        // During the overnight tail of the run that began yesterday, that run ends today.
        val endTimeInSeconds = if (isOverMidnight && !now.toLocalTime().isAfter(endTime.asLocalTime())) {
            ZonedDateTime.of(now.toLocalDate(), endTime.asLocalTime(), zoneId).toEpochSecond()
        } else {
            // Otherwise the end of today's run; for 22:00 to 02:00 checked at 23:00 this is
            // tomorrow at 02:00.
            getEndTimeInUtcSeconds(timezone)
        }
        return disabledUntil >= endTimeInSeconds
    }

    /**
     * Same-day pairs are compared only when the day equals currentDay, while overnight spill-over
     * pairs are compared on any day; a call with just one argument resolves to the
     * single-parameter overload below, since Kotlin prefers the candidate that needs no default
     * values.
     */
    fun isOverlapping(
        otherSchedule: DiffuserSchedule,
        currentDay: Int = 0,
    ): Boolean {
        val today = LocalDate.now()

        for (day in days) {
            for (otherDay in otherSchedule.days) {
                if ((day == otherDay && currentDay == day) ||
                    (isOverMidnight && (day + 1) % 7 == otherDay) ||
                    (otherSchedule.isOverMidnight && (otherDay + 1) % 7 == day)
                ) {
                    // Both runs are laid out on dates offset from today, which serves only as an
                    // anchor, so just their relative order matters.
                    val thisStartDate = today.plusDays(weekOffset(day, otherDay))
                    val thisEndDate =
                        if (isOverMidnight) thisStartDate.plusDays(1L) else thisStartDate
                    val thisStartTime =
                        LocalDateTime.of(thisStartDate, startTime.asLocalTime())
                    val thisEndTime = LocalDateTime.of(thisEndDate, endTime.asLocalTime())
                    val otherScheduleStartDate = today.plusDays(weekOffset(otherDay, day))
                    val otherScheduleEndDate = if (otherSchedule.isOverMidnight) {
                        otherScheduleStartDate.plusDays(1L)
                    } else otherScheduleStartDate
                    val otherScheduleStartTime =
                        LocalDateTime.of(otherScheduleStartDate, otherSchedule.startTime.asLocalTime())
                    val otherScheduleEndTime =
                        LocalDateTime.of(otherScheduleEndDate, otherSchedule.endTime.asLocalTime())
                    // Strict comparisons, so runs that only touch (one ending at 10:00 as the
                    // other starts) do not overlap; this Monday 22:00 to 02:00 and other Tuesday
                    // 01:00 to 03:00 overlap because Monday 22:00 is before Tuesday 03:00 and
                    // Tuesday 02:00 is after Tuesday 01:00.
                    if (thisStartTime.isBefore(otherScheduleEndTime) && thisEndTime.isAfter(
                            otherScheduleStartTime
                        )
                    ) {
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Compares every pair of days that fall on the same date, or where one overnight run spills
     * into the other's next day; all other pairs are skipped.
     */
    fun isOverlapping(otherSchedule: DiffuserSchedule): Boolean {
        val today = LocalDate.now()

        for (day in days) {
            for (otherDay in otherSchedule.days) {
                if ((day != otherDay) &&
                    !(isOverMidnight && (day + 1) % 7 == otherDay) &&
                    !(otherSchedule.isOverMidnight && (otherDay + 1) % 7 == day)
                ) {
                    continue
                }

                val thisStartDate = today.plusDays(weekOffset(day, otherDay))
                val thisEndDate =
                    if (isOverMidnight) thisStartDate.plusDays(1L) else thisStartDate
                val thisStartTime =
                    LocalDateTime.of(thisStartDate, startTime.asLocalTime())
                val thisEndTime = LocalDateTime.of(thisEndDate, endTime.asLocalTime())
                val otherScheduleStartDate = today.plusDays(weekOffset(otherDay, day))
                val otherScheduleEndDate = if (otherSchedule.isOverMidnight) {
                    otherScheduleStartDate.plusDays(1L)
                } else otherScheduleStartDate

                val otherScheduleStartTime = LocalDateTime.of(
                    otherScheduleStartDate, otherSchedule.startTime.asLocalTime()
                )
                val otherScheduleEndTime = LocalDateTime.of(
                    otherScheduleEndDate, otherSchedule.endTime.asLocalTime()
                )
                if (thisStartTime.isBefore(otherScheduleEndTime) && thisEndTime.isAfter(
                        otherScheduleStartTime
                    )
                ) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Write order must match createFromParcel exactly; moving any write shifts every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(scheduleId)
        startTime.writeToParcel(dest, flags)
        endTime.writeToParcel(dest, flags)
        // The size prefix tells the reader how many day ints follow.
        dest.writeInt(days.size)
        days.forEach { dest.writeInt(it) }
        dest.writeParcelable(fragranceIntensity, flags)
        lightSettings.writeToParcel(dest, flags)
        dest.writeParcelable(bayType, flags)
        dest.writeLong(disabledUntil)
        dest.writeParcelable(this.scheduleName, flags)
        // A presence flag precedes the nullable boolean
        if (this.disable == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (this.disable) 1 else 0)
        }
    }

    /**
     * Zero means no special objects such as file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DiffuserSchedule> {
        override fun createFromParcel(parcel: Parcel): DiffuserSchedule {
            val scheduleId = parcel.readString()
            // !! throws if the nested reader yields null.
            val startTime = DeviceScheduleTimeEntity.CREATOR.createFromParcel(parcel)!!
            val endTime = DeviceScheduleTimeEntity.CREATOR.createFromParcel(parcel)!!
            val daysSize = parcel.readInt()
            val days = ArrayList<Int>(daysSize)
            for (i in 0 until daysSize) {
                days.add(parcel.readInt())
            }
            // The !! on this value and on bayType throws if null was read back.
            val fragranceIntensity =
                parcel.readParcelable<FragranceIntensity>(DiffuserSchedule::class.java.classLoader)
            val lightSettings = DiffuserLightSettings.CREATOR.createFromParcel(parcel)
            val bayType = parcel.readParcelable<DiffuserBayType>(DiffuserSchedule::class.java.classLoader)
            val disabledUntil = parcel.readLong()
            val scheduleName =
                parcel.readParcelable<EmojiString>(DiffuserSchedule::class.java.classLoader)
            // Mirrors the writer: a 0 flag yields null with no second read, otherwise the next int
            // gives the value, so [1,0] reads as false and [1,1] as true.
            val disable: Boolean? = if (parcel.readInt() == 0) null else parcel.readInt() != 0
            return DiffuserSchedule(
                scheduleId = scheduleId,
                startTime = startTime,
                endTime = endTime,
                days = days,
                fragranceIntensity = fragranceIntensity!!,
                lightSettings = lightSettings,
                bayType = bayType!!,
                disabledUntil = disabledUntil,
                scheduleName = scheduleName,
                disable = disable
            )
        }

        override fun newArray(size: Int): Array<DiffuserSchedule?> {
            return arrayOfNulls(size)
        }
    }
}

/**
 * Expects the seven flags produced by transformedDays, with index 0 as Sunday to match isRunning;
 * [1,0,0,0,0,0,1] gives sunday and saturday true and the rest false.
 */
fun List<Int>.convertDaysArrayToMap(): Map<String, Boolean> {
    if (this.size != 7) {
        throw IllegalArgumentException("Input must contain exactly 7 elements.")
    }

    val daysOfWeek = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
    val booleanList = map { it == 1 } // Convert 1s to `true` and everything else to `false`

    return daysOfWeek.zip(booleanList).toMap()
}

fun DeviceScheduleTimeEntity.getFormatted12HourTime(): String {
    // LocalTime.of throws if hours or minutes are out of range.
    val time = LocalTime.of(this.hours, this.minutes) // Create a LocalTime object
    // 13:05 formats as 1:05 PM; the AM/PM text follows the default locale.
    val formatter = DateTimeFormatter.ofPattern("h:mm a") // Define the 12-hour format with AM/PM

    return time.format(formatter) // Format the time using the formatter
}

fun DeviceScheduleTimeEntity.getFormattedTime(useColonSeparator: Boolean): String {
    val hours = this.hours
    val minutes = this.minutes

    // Both parts are zero-padded to two digits, so 9:05 gives 09:05 or 0905.
    return if (useColonSeparator) {
        "%02d:%02d".format(hours, minutes)
    } else {
        "%02d%02d".format(hours, minutes)
    }
}

fun DeviceScheduleTimeEntity.calculateEndTime(durationMinutes: Int): DeviceScheduleTimeEntity {
    val startLocalTime = this.asLocalTime()
    // LocalTime wraps past midnight, so 23:30 plus 60 minutes gives 00:30, an end before the start
    // that DiffuserSchedule treats as overnight.
    val endTime = startLocalTime.plusMinutes(durationMinutes.toLong())
    return DeviceScheduleTimeEntity(endTime)
}

fun getScheduleDurationInMinutes(startTime: DeviceScheduleTimeEntity, endTime: DeviceScheduleTimeEntity): Int {
    val startHour = startTime.hours
    val startMinute = startTime.minutes
    val endHour = endTime.hours
    val endMinute = endTime.minutes

    // Calculate the duration in minutes
    val startTotalMinutes = (startHour * 60) + startMinute
    val endTotalMinutes = (endHour * 60) + endMinute

    // No midnight wrap here: 22:00 to 02:00 gives 120 - 1320 = -1200, unlike the 24-hour wrap in
    // getLocalStartAndEndTime.
    return endTotalMinutes - startTotalMinutes
}

/**
 * Left-pads to four characters, so 930 becomes 0930, an empty string becomes 0000, and strings of
 * four or more characters come back unchanged.
 */
fun String.addZeroPrefix(): String {
    return when (this.length) {
        0 -> "0000"
        1 -> "000$this"
        2 -> "00$this"
        3 -> "0$this"
        else -> this
    }
}
