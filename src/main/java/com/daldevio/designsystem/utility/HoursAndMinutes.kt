/*
 * Builds localized duration text from string resources. It picks the zero, one or many variant by
 * exact count rather than by platform plural rules.
 */
package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

@Composable
fun customHoursAndMinutesPlurals(hours: Int, minutes: Int, hoursOnly: Boolean = true): String {
    // With hours=2 and minutes=0, only the hours text is returned. With minutes=15, the hours and
    // minutes texts are joined with a space.
    val hoursAndMinutes =
        if (hoursOnly && (minutes == 0)) hoursPlurals(hours) else hoursAndMinutesPlurals(
            hours,
            minutes
        )
    return hoursAndMinutes
}

@Composable
fun hoursAndMinutesPlurals(hours: Int, minutes: Int): String {
    return "${hoursPlurals(hours)} ${minutesPlurals(minutes)}"
}

@Composable
fun hoursPlurals(hours: Int): String {
    return when (hours) {
        1 -> stringResource(R.string.hours_plurals_one_hour)
        0 -> stringResource(R.string.hours_plurals_zero_hours)
        else -> stringResource(R.string.hours_plurals_many_hours, hours)
    }
}

@Composable
fun minutesPlurals(minutes: Int): String {
    return when (minutes) {
        1 -> stringResource(R.string.minutes_plurals_one_minute)
        0 -> stringResource(R.string.minutes_plurals_zero_minutes)
        else -> stringResource(R.string.minutes_plurals_many_minutes, minutes)
    }
}
