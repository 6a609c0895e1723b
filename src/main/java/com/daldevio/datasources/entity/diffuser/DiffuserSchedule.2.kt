package com.daldevio.datasources.entity.diffuser

import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Index 0 maps to sunday. Only the value 1 becomes true, so 2 or -1 read as false. Any size other
 * than 7 throws.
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
    val time = LocalTime.of(this.hours, this.minutes) // Create a LocalTime object
    val formatter = DateTimeFormatter.ofPattern("h:mm a") // Define the 12-hour format with AM/PM

    return time.format(formatter) // Format the time using the formatter
}

/**
 * Each field is zero-padded to two digits, so 9:05 gives "09:05" or "0905".
 */
fun DeviceScheduleTimeEntity.getFormattedTime(useColonSeparator: Boolean): String {
    val hours = this.hours
    val minutes = this.minutes

    return if (useColonSeparator) {
        "%02d:%02d".format(hours, minutes)
    } else {
        "%02d%02d".format(hours, minutes)
    }
}

fun DeviceScheduleTimeEntity.calculateEndTime(durationMinutes: Int): DeviceScheduleTimeEntity {
    val startLocalTime = this.asLocalTime()
    // LocalTime wraps past midnight, so 23:30 plus 60 minutes gives 00:30.
    val endTime = startLocalTime.plusMinutes(durationMinutes.toLong())
    return DeviceScheduleTimeEntity(endTime)
}

/**
 * Both times are reduced to minutes since midnight. An end earlier in the day gives a negative
 * result, so 23:00 to 01:00 gives -1320.
 */
fun getScheduleDurationInMinutes(startTime: DeviceScheduleTimeEntity, endTime: DeviceScheduleTimeEntity): Int {
    val startHour = startTime.hours
    val startMinute = startTime.minutes
    val endHour = endTime.hours
    val endMinute = endTime.minutes

    // Calculate the duration in minutes
    val startTotalMinutes = (startHour * 60) + startMinute
    val endTotalMinutes = (endHour * 60) + endMinute

    return endTotalMinutes - startTotalMinutes
}

/**
 * Left-pads to four characters, so "930" becomes "0930". Empty gives "0000", and four or more
 * characters are returned unchanged.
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
