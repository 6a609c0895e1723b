package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.utility.EmojiString
import `j$`.time.LocalTime
import `j$`.time.temporal.ChronoUnit
import kotlin.math.roundToInt

// Schedule setup screen: the time step and bottom-sheet composables, the
// time-range slider wiring, and the helpers that convert between clock times
// and slider positions.

fun emitIfShortEnough(onChange: (EmojiString) -> Unit, value: EmojiString) {
    val trimmed = value.trimStart()
    if (trimmed.length <= 25) {
        onChange(trimmed)
    }
}

@Composable
fun bottomSheetContent(
    selectedField: SetupTimeField?,
    setupEntity: ScheduleSetupEntity,
    onUpdateTime: (LocalTime, LocalTime) -> Unit,
    onHideBottomSheet: () -> Unit
) {
    Box(
        modifier = Modifier.defaultMinSize(minHeight = 1.dp),
        contentAlignment = Alignment.Center
    ) {
        if (selectedField == SetupTimeField.START_TIME) {
            val startTime = setupEntity.startTime.asStep(5)
            val endTime = setupEntity.endTime
            startTimeBottomSheet(
                startTime,
                { newStartTime: LocalTime ->
                    onStartTimeChanged(endTime, startTime, onUpdateTime, setupEntity, onHideBottomSheet, newStartTime)
                },
                onHideBottomSheet
            )
        }
        if (selectedField == SetupTimeField.STOP_TIME) {
            val steppedEndTime = setupEntity.endTime.asStep(5)
            // A stop time of midnight is shown as the last step of the day
            val selectedEndTime = if (steppedEndTime == LocalTime.MIDNIGHT)
                steppedEndTime.minusMinutes(5)
            else steppedEndTime
            val startTime = setupEntity.startTime
            stopTimeBottomSheet(
                startTime,
                selectedEndTime,
                { newStopTime: LocalTime ->
                    onStopTimeChanged(onUpdateTime, setupEntity, onHideBottomSheet, newStopTime)
                },
                onHideBottomSheet
            )
        }
    }
}

fun hoursToPosition(positionsPerHour: Float, time: LocalTime): Float {
    return (time.hour + time.minute / 60f) * positionsPerHour
}

fun positionToTime(positionsPerHour: Float, position: Float): LocalTime {
    val hours = position.roundToInt() / positionsPerHour
    var hour = hours.toInt()
    var minute = ((hours - hour) * 60).roundToInt()
    if (minute >= 60) {
        hour += minute / 60
        minute %= 60
    }
    return LocalTime.of(hour % 24, minute)
}

@Composable
fun setTimeStep(
    starTime: LocalTime, endTime: LocalTime,
    onTimeChanged: (LocalTime, LocalTime) -> Unit,
    onStartTimeClick: (LocalTime) -> Unit, onEndTimeClick: (LocalTime) -> Unit,
    selectedDays: List<Pair<LocalTime, LocalTime>>?, stepNumber: Int,
    mod: Modifier = Modifier
) {
    val labelSpacing = AppTheme.dimensions.labelSpacing
    val sectionSpacing = AppTheme.dimensions.sectionSpacing
    val stepSpacing = AppTheme.dimensions.stepSpacing

    // Smallest selectable range: 30 minutes in 5-minute steps
    val minRangeSteps = 30 / 5f

    // Slider positions per hour, one per five minutes
    val positionsPerHour = 12f
    val valueRange = 0f..(24 * positionsPerHour - 1)

    val toPosition = remember(positionsPerHour) {
        { time: LocalTime -> hoursToPosition(positionsPerHour, time) }
    }
    val toTime = remember(positionsPerHour) {
        { position: Float -> positionToTime(positionsPerHour, position) }
    }

    var selectedStartTime by remember(starTime) {
        mutableStateOf(starTime)
    }
    var selectedEndTime by remember(endTime) {
        mutableStateOf(endTime)
    }
    var sliderRange by remember(starTime, endTime) {
        val startPosition = toPosition(starTime.asStep(5))
        val time = endTime.asStep(5)

        val endPosition = if (time == LocalTime.MIDNIGHT) {
            val t = time.minusMinutes(5)
            toPosition(t)
        } else if (time.isBefore(starTime)) {
            val t = LocalTime.MIDNIGHT.minusMinutes(5)
            toPosition(t)
        } else {
            toPosition(time)
        }
        mutableStateOf(startPosition..endPosition)
    }
    val existingRanges by remember(selectedDays) {
        val list = selectedDays?.map { (start, end) ->
            toPosition(start)..toPosition(end)
        } ?: emptyList()
        mutableStateOf(list)
    }

    ConstraintLayout(
        modifier = mod
            .clearFocusOnTap()
            .padding(top = sectionSpacing, bottom = stepSpacing)
    ) {
        val (stepNumberRef, titleRef, startTimeRef, stopTimeRef, dividerRef, sliderRef, startLabelRef, endLabelRef) =
            createRefs()

        StepNumber(
            stepNumber = stepNumber,
            modifier = Modifier.constrainAs(stepNumberRef) {
                top.linkTo(parent.top)
                start.linkTo(parent.start, margin = stepSpacing)
            }
        )

        StepTitle(
            title = stringResource(R.string.schedule_setup_set_time),
            modifier = Modifier.constrainAs(titleRef) {
                top.linkTo(stepNumberRef.top)
                bottom.linkTo(stepNumberRef.bottom)
                start.linkTo(stepNumberRef.end, margin = stepSpacing)
            }
        )

        // Start Time and End Time Row
        val timeChain = createHorizontalChain(startTimeRef, dividerRef, stopTimeRef)
        constrain(timeChain) {
            start.linkTo(parent.start, margin = sectionSpacing)
            end.linkTo(parent.end, margin = sectionSpacing)
        }

        ScheduleTimeBox(
            stringResource(R.string.schedule_setup_start),
            R.drawable.ic_start_time,
            selectedStartTime,
            onStartTimeClick,
            Modifier.constrainAs(startTimeRef) {
                top.linkTo(titleRef.bottom, margin = sectionSpacing)
            }.fillMaxWidth(0.40f)
        )

        Spacer(
            modifier = Modifier.constrainAs(dividerRef) {
            }.fillMaxWidth(0.12f)
        )
        ScheduleTimeBox(
            stringResource(R.string.schedule_setup_stop),
            R.drawable.ic_stop_time,
            selectedEndTime,
            onEndTimeClick,
            Modifier.constrainAs(stopTimeRef) {
                top.linkTo(startTimeRef.top)
            }.fillMaxWidth(0.40f)
        )

        // Range Slider
        RangeSliderContent(
            range = sliderRange,
            selectedDays = existingRanges,
            steps = valueRange.endInclusive.toInt() - 2,
            modifier = Modifier.constrainAs(sliderRef) {
                top.linkTo(startTimeRef.bottom, margin = sectionSpacing)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
            },
            onValueChange = { newRange ->
                if (newRange.endInclusive - newRange.start >= minRangeSteps) {
                    val newStart = toTime(newRange.start)
                    val newEnd = toTime(newRange.endInclusive)
                    sliderRange = newRange
                    selectedStartTime = newStart
                    selectedEndTime = newEnd
                }
            },
            valueRange = valueRange,
            onValueChangeFinished = {
                onTimeChanged(selectedStartTime, selectedEndTime)
            }
        )

        TimeBoundaryText(
            Modifier.constrainAs(startLabelRef) {
                top.linkTo(sliderRef.bottom, margin = labelSpacing)
                start.linkTo(sliderRef.start)
            }
        )

        TimeBoundaryText(
            Modifier.constrainAs(endLabelRef) {
                top.linkTo(sliderRef.bottom, margin = labelSpacing)
                end.linkTo(sliderRef.end)
            }
        )
    }
}

fun onStartTimeChanged(
    endTime: LocalTime, startTime: LocalTime,
    onTimeChanged: (LocalTime, LocalTime) -> Unit,
    originalTime: ScheduleSetupEntity, onHideBottomSheet: () -> Unit, newStartTime: LocalTime
) {
    if (newStartTime != endTime && !newStartTime.isAfter(endTime)) {
        onTimeChanged(newStartTime, originalTime.endTime)
    } else {
        // Keep the duration; past midnight the end is capped
        val diff: Long = ChronoUnit.MINUTES.between(startTime, endTime)
        var newEndTime = newStartTime.plusMinutes(diff)

        if (ChronoUnit.MINUTES.between(newStartTime, newEndTime) < 0) {
            newEndTime = endOfDay()
        }
        onTimeChanged(newStartTime, newEndTime)
    }
    onHideBottomSheet()
}

fun onStopTimeChanged(
    onTimeChanged: (LocalTime, LocalTime) -> Unit,
    originalTime: ScheduleSetupEntity, onHideBottomSheet: () -> Unit, newStopTime: LocalTime
) {
    onTimeChanged(originalTime.startTime, newStopTime)
    onHideBottomSheet()
}
