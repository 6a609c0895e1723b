/*
 * Formats a timestamp as a relative label against the current local time, using string resources
 * for recent times.
 */
@file:JvmName("LocalDateTimeUtilsKt")

package com.daldevio.base.utility

import android.content.Context

import com.daldevio.base.R

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

fun LocalDateTime.format(context: Context): String {
    val now = LocalDateTime.now()
    val duration = this.until(now, ChronoUnit.SECONDS)
    val monthDayPattern = DateTimeFormatter.ofPattern("MMM d")
    // A timestamp in the future gives a negative duration and gets the month-day form.
    return if (duration < 0) {
        this.format(monthDayPattern)
            .replaceFirstChar { it.uppercase() }
            .replace(".", "")
    } else if (duration < 60) {
        context.getString(R.string.now)
    } else if (duration < 3600) {
        // Integer division rounds down, so 150 seconds gives 2 minutes.
        String.format(context.getString(R.string.x_min_ago), duration / 60)
    } else if (duration < 7200) {
        // 3600 to 7199 seconds always gives 1 with the singular string; 7200 to 86399 use the
        // plural one.
        String.format(context.getString(R.string.x_hr_ago), duration / 60 / 60)
    } else if (duration < 86400) {
        String.format(context.getString(R.string.x_hrs_ago), duration / 60 / 60)
    } else if (now.minusDays(1).dayOfYear == this.dayOfYear && now.minusDays(1).year == this.year) {
        context.getString(R.string.yesterday)
    } else {
        this.format(monthDayPattern).replaceFirstChar { it.uppercase() }.replace(".", "")
    }
}
