/*
 * Shows a three-column wheel picker (hour, minute, AM/PM) for a time of day and reports the chosen
 * time and any validation message to the caller. The `time` parameter seeds the hour, minute and
 * AM/PM strings, and each wheel writes its own string back. A coroutine keyed on `time` watches
 * those strings, waits for scrolling to settle, parses them into a `LocalTime` and checks it
 * against the lower bound and the optional end time. The resulting error text colours every wheel
 * red and is passed out through `onValidationErrorChange`. In 24-hour mode the AM/PM column holds
 * one blank entry, is drawn at zero width, and a blank AM/PM value makes the parser read the hour
 * as 0–23.
 */
package com.daldevio.scheduling.intuitiveschedules.setup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.designsystem.components.ListItemPicker
import com.daldevio.designsystem.components.ListItemPickerSelectionBox
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.common.utility.rememberIs24HourFormat
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.merge
import timber.log.Timber
import com.daldevio.scheduling.R

/**
 * Pattern "h" has no leading zero, so 19:05 gives "7", which matches an entry of the 12-hour list;
 * "mm" gives "05", matching the zero-padded minute entries.
 */
private const val HOUR_FORMAT = "h"
private const val MINUTE_FORMAT = "mm"
private const val AM_PM_FORMAT = "a"
/**
 * These entries must equal what pattern "a" prints in `Locale.US`, or the seeded AM/PM value would
 * not be one of the wheel's entries.
 */
private const val PM = "PM"
private const val AM = "AM"

@Composable
fun WheelTimePicker(
    time: LocalTime,
    onTimeChanged: (LocalTime) -> Unit,
    onValidationErrorChange: (String) -> Unit = {},
    bounds: Pair<LocalTime?, LocalTime?>,
    modifier: Modifier = Modifier,
    minuteStep: Int = 5,
    numberBoxHeight: Dp = dimensionResource(R.dimen.list_item_picker_number_box_height),
    selectionBoxHeight: Dp = dimensionResource(R.dimen.list_item_picker_selection_box_height),
    numberBoxVerticalMargin: Dp = PuraTheme.globalDimens.paddingSmallPlus,
    scheduleSetupEndTime: LocalTime? = null
) {
    val is24HourFormat = rememberIs24HourFormat()
    // In 24-hour mode the entries are "00" to "23"; otherwise they are "1" to "12".
    val hoursList by remember(is24HourFormat) {
        mutableStateOf(
            if (is24HourFormat) {
                (0..23).map { hour -> String.format(Locale.US, "%02d", hour) }
            } else {
                (1..12).map { hour -> hour.toString() }
            }
        )
    }
    // With the default step of 5 this yields "00", "05", … "55", which is 12 entries; a step of 15
    // yields "00", "15", "30", "45".
    val minutesList by remember(minuteStep) {
        mutableStateOf((0 until 60 step minuteStep).map { minute -> String.format(Locale.US, "%02d", minute) })
    }
    val amPmList by remember(is24HourFormat) {
        mutableStateOf(
            if (is24HourFormat) {
                // One blank entry marks the 24-hour mode: the column is then sized to zero and
                // `parseTimeSelection` takes the "HH:mm" path.
                listOf("")
            } else {
                listOf(AM, PM)
            }
        )
    }
    // Keyed on `time`, so a new time from the caller resets all three wheel values. For 19:05 this
    // gives "19" in 24-hour mode and "7" with "PM" otherwise.
    var hour by remember(time, is24HourFormat) {
        mutableStateOf(
            if (is24HourFormat) {
                time.format(DateTimeFormatter.ofPattern("HH"))
            } else {
                time.format(DateTimeFormatter.ofPattern(HOUR_FORMAT))
            }
        )
    }
    var minutes by remember(time) { mutableStateOf(time.format(DateTimeFormatter.ofPattern(MINUTE_FORMAT))) }
    var amPm: String by remember(time, is24HourFormat) {
        mutableStateOf(if (is24HourFormat) {
            ""
        } else {
            time.format(DateTimeFormatter.ofPattern(AM_PM_FORMAT, Locale.US))
        })
    }
    // Empty means valid. It is cleared only when a parsed time passes every check, and it drives
    // the red text on all three wheels.
    var scheduleValidationError by remember { mutableStateOf("") }

    // The messages are looked up here because `stringResource` is composable and cannot be called
    // from inside the coroutine below.
    val scheduleValidationStopBeforeStart = if (FeatureFlags.Remote.isSchedulesVersion2Enabled()) {
        stringResource(R.string.schedule_setup_v2_validation_end_time_before_start_time)
    } else {
        stringResource(R.string.schedule_validation_stop_time_before_start_time)
    }
    val scheduleValidationMinDuration = if (FeatureFlags.Remote.isSchedulesVersion2Enabled()) {
        // With schedules version 2, a null end time selects the stop-picker wording and a non-null
        // end time selects the start-picker wording.
        if (scheduleSetupEndTime == null) {
            stringResource(R.string.schedule_setup_v2_validation_30_minutes_duration_stop_picker)
        } else {
            stringResource(R.string.schedule_setup_v2_validation_30_minutes_duration_start_picker)
        }
    } else {
        stringResource(R.string.schedule_validation_30_minutes_duration)
    }

    // Read by the effect below, which restarts only on a new time, so it sees the caller's latest
    // bounds and callbacks.
    val currentBounds by rememberUpdatedState(bounds)
    val currentScheduleSetupEndTime by rememberUpdatedState(scheduleSetupEndTime)
    val currentOnTimeChanged by rememberUpdatedState(onTimeChanged)
    val currentOnValidationErrorChange by rememberUpdatedState(onValidationErrorChange)

    /**
     * Keeps the [time] parameter in sync with the internal state variables. This includes handling the validation logic
     * for start and stop time pickers
     */
    LaunchedEffect(time) {
        // Each wheel value gets its own snapshot flow, so a change to any one of them starts a new
        // parse of all three current values.
        merge(snapshotFlow { hour }, snapshotFlow { minutes }, snapshotFlow { amPm })
            .debounce(100L)
            .drop(1) // No need to be notified of state change for first composition
            .collectLatest {
                try {
                    val newTime = parseTimeSelection(hour, minutes, amPm)
                    // With schedules version 2 every parsed time is reported before validation;
                    // otherwise the time is reported only in the branch where all checks pass.
                    if (FeatureFlags.Remote.isSchedulesVersion2Enabled()) {
                        currentOnTimeChanged(newTime)
                    }
                    when {
                        // The checks run in order and only the first match applies. With a lower
                        // bound of 09:00, a time of 08:50 fails here.
                        currentBounds.first != null && newTime.isBefore(currentBounds.first) -> {
                            scheduleValidationError = scheduleValidationStopBeforeStart
                            currentOnValidationErrorChange(scheduleValidationError)
                        }

                        // With a lower bound of 09:00, a time of 09:20 is 20 minutes after it,
                        // which is under 30, so the minimum-duration message applies.
                        currentBounds.first != null && ChronoUnit.MINUTES.between(currentBounds.first, newTime) < 30 -> {
                            scheduleValidationError = scheduleValidationMinDuration
                            currentOnValidationErrorChange(scheduleValidationError)
                        }

                        // The gap is measured from the new time to the end time, so it is negative
                        // when the new time is later. With an end of 17:00, both 16:45 (15) and
                        // 18:00 (−60) fail.
                        currentScheduleSetupEndTime != null && ChronoUnit.MINUTES.between(newTime, currentScheduleSetupEndTime) < 30 -> {
                            scheduleValidationError = scheduleValidationMinDuration
                            currentOnValidationErrorChange(scheduleValidationError)
                        }

                        else -> {
                            scheduleValidationError = ""
                            currentOnValidationErrorChange(scheduleValidationError)
                            if (!FeatureFlags.Remote.isSchedulesVersion2Enabled()) {
                                currentOnTimeChanged(newTime)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure is only logged; the error text and the caller's time stay as
                    // they were.
                    Timber.e(Domain.SCHEDULING, "WheelTimePicker", "Error when parsing new time", e)
                }
            }
    }

    ConstraintLayout(modifier) {
        // The three wheels form a packed chain centred across the parent, and the selection box
        // spans from the hour wheel's start to the AM/PM wheel's end.
        val (hourPicker, minutePicker, amPmPicker, selectionBackground) = createRefs()
        val pickersChain = createHorizontalChain(hourPicker, minutePicker, amPmPicker, chainStyle = ChainStyle.Packed)
        constrain(pickersChain) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }

        ListItemPickerSelectionBox(
            modifier = Modifier
                .constrainAs(selectionBackground) {
                    start.linkTo(hourPicker.start)
                    end.linkTo(amPmPicker.end)
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    width = Dimension.fillToConstraints
                    // The box is centred vertically at a fixed height, so it marks the middle row
                    // of each wheel.
                    height = Dimension.value(selectionBoxHeight)
                }
        )

        val hoursA11y = stringResource(R.string.cd_schedule_hours_picker)
        val minutesA11y = stringResource(R.string.cd_schedule_minutes_picker)
        val dayNightA11y = stringResource(R.string.cd_schedule_day_time_picker)

        // Picker width grows with the font scale
        val defaultPickerWidth = dimensionResource(R.dimen.list_item_picker_default_width)
        val fontScale = LocalDensity.current.fontScale
        // Only 30% of the font-scale increase is applied. A scale of 2.0 gives 1.3 times the
        // default width, and a scale of 1.0 leaves it unchanged.
        val adjustedWidth = defaultPickerWidth * (1 + (fontScale - 1) * 0.3f)

        ListItemPicker(
            value = hour,
            onValueChange = {
                hour = it
            },
            dataSource = hoursList,
            modifier = Modifier.constrainAs(hourPicker) {
                width = Dimension.value(adjustedWidth)
            }.semantics {
                contentDescription = hoursA11y
            },
            textColor = if (scheduleValidationError.isEmpty()) {
                Color.Unspecified
            } else {
                colorResource(R.color.list_item_picker_text_error)
            },
            numberBoxHeight = numberBoxHeight,
            numberBoxVerticalMargin = numberBoxVerticalMargin
        )
        ListItemPicker(
            value = minutes,
            onValueChange = {
                minutes = it
            },
            dataSource = minutesList,
            modifier = Modifier.constrainAs(minutePicker) {
                width = Dimension.value(adjustedWidth)
            }.semantics {
                contentDescription = minutesA11y
            },
            textColor = if (scheduleValidationError.isEmpty()) {
                Color.Unspecified
            } else {
                colorResource(R.color.list_item_picker_text_error)
            },
            numberBoxHeight = numberBoxHeight,
            numberBoxVerticalMargin = numberBoxVerticalMargin
        )
        ListItemPicker(
            value = amPm,
            onValueChange = {
                amPm = it
            },
            dataSource = amPmList,
            modifier = Modifier.constrainAs(amPmPicker) {
                // A 24-hour clock has no AM/PM column
                width = Dimension.value(
                    if (amPmList.size == 1 && amPmList[0].isBlank()) {
                        0.dp
                    } else {
                        adjustedWidth
                    }
                )
            }.semantics {
                contentDescription = dayNightA11y
            },
            textColor = if (scheduleValidationError.isEmpty()) {
                Color.Unspecified
            } else {
                colorResource(R.color.list_item_picker_text_error)
            },
            numberBoxHeight = numberBoxHeight,
            numberBoxVerticalMargin = numberBoxVerticalMargin
        )
    }
}

/**
 * A blank AM/PM value selects 24-hour parsing of "HH:mm", so "19:05" gives 19:05. A value that
 * does not fit the pattern makes `LocalTime.parse` throw, and the caller catches and logs that.
 */
private fun parseTimeSelection(hour: String, minute: String, amPm: String): LocalTime {
    return if (amPm.isBlank()) {
        LocalTime.parse("$hour:$minute", DateTimeFormatter.ofPattern("HH:mm"))
    } else {
        // "7:05 PM" parses to 19:05, in US English like the AM/PM entries.
        LocalTime.parse("$hour:$minute $amPm", DateTimeFormatter.ofPattern("h:mm a", Locale.US))
    }
}

@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
private fun WheelTimePickerPreview() {
    PuraTheme {
        // Both bounds use the current time, and only the first bound is read by the validation.
        WheelTimePicker(LocalTime.now(), {}, onValidationErrorChange = { }, bounds = Pair(LocalTime.now(), LocalTime.now()))
    }
}
