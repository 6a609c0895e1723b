/*
 * Renders the content of a timer bottom sheet that either lets the user pick a duration or shows
 * the countdown of a running timer, chosen by whether timerData is null. TimerBottomSheet owns the
 * picked duration as saveable state and passes it down to TimerSetupContent. That content's picker
 * wheels and its one-, two- and four-hour chips report new values back through
 * onTimerStateChanged. TimerTimePicker keeps local wheel values, re-seeds them whenever the parent
 * state changes, and reports user edits only after a short debounce. Tapping start hands the held
 * duration to onStartTimer. While timerData is non-null, TimerProgressContent draws a dotted ring
 * with an hours:minutes readout, and the stop button replaces the start button.
 */
package unnamed

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import java.util.Locale
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.merge
import com.daldevio.designsystem.components.CircularDottedProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ListItemPicker
import com.daldevio.designsystem.components.ListItemPickerSelectionBox as PickerSelectionBackground
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.bottomsheet.BottomSheetDragIndicator as DragHandle
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.detectSlideDownToClose as dismissGesture
import com.daldevio.devicecontrol.timer.TimeShortcutButtonType as TimerPreset
import com.daldevio.devicecontrol.timer.TimerTimePickerData as TimerPickerData
import com.daldevio.devicecontrol.timer.rememberTimerState

/**
 * Only reads timerData, which TimerProgressContent treats as an (hours, minutes) pair, and reports
 * start, stop and hide requests through the callbacks. isShowed is passed to both buttons as their
 * disabled flag, so while it is true neither button can be pressed and each shows a spinner in
 * place of its label.
 */
@Composable
fun TimerBottomSheet(
    isShowed: Boolean,
    timerData: Pair<Long, Long>?,
    onStartTimer: (Long) -> Unit,
    onStopTimer: () -> Unit,
    onHideBottomSheet: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Kept at this level rather than inside TimerSetupContent, so the chosen duration outlives
    // that content while the progress view is shown. rememberSaveable also keeps it across
    // recreation.
    var timerState by rememberSaveable { mutableStateOf(TimerPickerDefaults.initialState) }
    
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingNormal,
                end = PuraTheme.globalDimens.paddingNormal,
                bottom = PuraTheme.globalDimens.paddingLarge
            )
    ) {
        // A fixed-height strip holding the drag handle. dismissGesture with onHideBottomSheet is
        // applied only to this strip, so the header and picker below do not receive it.
        Column(
            modifier = Modifier
                .height(PuraTheme.globalDimens.paddingLarge)
                .fillMaxWidth()
                .dismissGesture(onHideBottomSheet),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
            DragHandle()
        }

        TimerHeader(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = PuraTheme.globalDimens.paddingNormal)
        )
        
        // Keyed on the whole pair, so a cross-fade runs on the switch between setup and progress
        // and also on any change in the pair's values, since Pair compares by value.
        AnimatedContent(
            targetState = timerData,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "timerContentAnim"
        ) { data ->
            if (data != null) {
                TimerProgressContent(
                    data,
                    Modifier
                        .fillMaxWidth()
                        .padding(top = PuraTheme.globalDimens.paddingSmall, bottom = PuraTheme.globalDimens.paddingLarge)
                )
            } else {
                // Receives the parent's state and writes back through a setter lambda, so
                // TimerBottomSheet stays the single owner of the duration.
                TimerSetupContent(
                    timerState = timerState,
                    onTimerStateChanged = { timerState = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = PuraTheme.globalDimens.paddingLarge)
                )
            }
        }
        
        // Keyed on a Boolean rather than the pair, so the button fades only when a timer starts or
        // stops, not on every update of its values.
        AnimatedContent(
            targetState = timerData != null,
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "timerButtonAnim"
        ) { isTimerRunning ->
            if (isTimerRunning) {
                TimerStopButton(isShowed, onStopTimer)
            } else {
                // The picked duration is multiplied by 1000 before it is sent; for example, an
                // inSeconds of 3600 is passed as 3,600,000.
                TimerStartButton(
                    isDisabled = isShowed,
                    onClick = {
                        onStartTimer(timerState.inSeconds * 1000)
                    }
                )
            }
        }
    }
}

@Composable
private fun TimerHeader(modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.ic_status_timer),
            contentDescription = "",
            modifier = Modifier.size(
                dimensionResource(R.dimen.timer_header_icon_size)
            )
        )
        
        Spacer(Modifier.width(PuraTheme.globalDimens.paddingSmall))
        
        Text(
            text = stringResource(
                R.string.dialog_timer_header
            ),
            style = PuraTheme.typography.headerSmall
        )
    }
}

/**
 * Places the picker, a selection band behind it and three preset chips in one ConstraintLayout.
 * Tapping a chip highlights it and replaces the parent state with a whole-hour duration. Editing
 * the picker clears the highlight.
 */
@Composable
private fun TimerSetupContent(
    timerState: TimerPickerData,
    onTimerStateChanged: (TimerPickerData) -> Unit,
    modifier: Modifier = Modifier
) {
    // Null means no chip is highlighted; only this composable reads or writes it.
    var selectedPreset by rememberSaveable { mutableStateOf<TimerPreset?>(null) }
    
    ConstraintLayout(modifier = modifier) {
        val (selectionRef, pickerRef, oneHourRef, twoHoursRef, fourHoursRef) = createRefs()

        // Packing the picker and the first chip into one vertical chain linked to both parent
        // edges centers the pair vertically as a block. The other two chips take their vertical
        // position from the first chip.
        val pickerChain = createVerticalChain(pickerRef, oneHourRef, chainStyle = ChainStyle.Packed)
        constrain(pickerChain) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }

        // Emitted before the picker, so it is drawn underneath it. Its height follows the picker,
        // and its width runs from the first chip's start to the last chip's end, so the band
        // matches the chip row rather than the picker.
        PickerSelectionBackground(
            Modifier.constrainAs(selectionRef) {
                top.linkTo(pickerRef.top)
                bottom.linkTo(pickerRef.bottom)
                start.linkTo(oneHourRef.start)
                end.linkTo(fourHoursRef.end)
                width = Dimension.fillToConstraints
            }
        )

        // Given emptyState as the base, so an edit produces emptyState with only hours and minutes
        // replaced; any other fields of the current timerState are not carried over.
        TimerTimePicker(
            timerState,
            { timerData ->
                // Ручной выбор времени сбрасывает пресет
                selectedPreset = null
                onTimerStateChanged(timerData)
            },
            TimerPickerDefaults.emptyState,
            Modifier.constrainAs(pickerRef) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        )

        // The Spread style spaces the three chips evenly across the parent width.
        val presetsChain = createHorizontalChain(
            oneHourRef,
            twoHoursRef,
            fourHoursRef,
            chainStyle = ChainStyle.Spread
        )
        constrain(presetsChain) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }

        // Each chip's selected flag compares its preset with selectedPreset, so at most one chip
        // is highlighted at a time.
        ChoiceChip(
            stringResource(TimerPreset.ONE_HOUR.textRes),
            selectedPreset == TimerPreset.ONE_HOUR,
            {
                selectedPreset = TimerPreset.ONE_HOUR
                // Setting the parent state re-keys TimerTimePicker, which reloads its wheels to 1
                // h 0 min. The drop(1) in that picker keeps this reload from echoing back and
                // clearing the preset.
                onTimerStateChanged(TimerPickerData(hours = 1, minutes = 0))
            },
            Modifier
                .constrainAs(oneHourRef) { }
                .padding(top = PuraTheme.globalDimens.paddingNormal)
        )

        ChoiceChip(
            stringResource(TimerPreset.TWO_HOURS.textRes),
            selectedPreset == TimerPreset.TWO_HOURS,
            {
                selectedPreset = TimerPreset.TWO_HOURS
                onTimerStateChanged(TimerPickerData(hours = 2, minutes = 0))
            },
            Modifier
                .constrainAs(twoHoursRef) {
                    // The first chip's empty constraint block is enough because both chains
                    // position it. This chip and the next link their top to it so they share its
                    // row.
                    top.linkTo(oneHourRef.top)
                }
                .padding(top = PuraTheme.globalDimens.paddingNormal)
        )

        ChoiceChip(
            stringResource(TimerPreset.FOUR_HOURS.textRes),
            selectedPreset == TimerPreset.FOUR_HOURS,
            {
                selectedPreset = TimerPreset.FOUR_HOURS
                onTimerStateChanged(TimerPickerData(hours = 4, minutes = 0))
            },
            Modifier
                .constrainAs(fourHoursRef) {
                    top.linkTo(oneHourRef.top)
                }
                .padding(top = PuraTheme.globalDimens.paddingNormal)
        )
    }
}

/**
 * Splits the pair into hours and minutes, which key the countdown state from rememberTimerState.
 * Renders the remaining time as a dotted ring with a centered clock readout.
 */
@Composable
private fun TimerProgressContent(
    timerData: Pair<Long, Long>,
    modifier: Modifier = Modifier
) {
    val (hours, minutes) = timerData
    val progressState = rememberTimerState(hours, minutes)

    // Both strings are re-created empty whenever minutes changes. The effect below fills them each
    // time it starts for a new progressState.
    var hoursStr by remember(minutes) { mutableStateOf("") }
    var minutesStr by remember(minutes) { mutableStateOf("") }

    LaunchedEffect(progressState) {
        // %02d pads to two digits using the device's default locale: 5 becomes 05, while 12 stays
        // 12.
        hoursStr = String.format(Locale.getDefault(), "%02d", progressState.hours)
        minutesStr = String.format(Locale.getDefault(), "%02d", progressState.minutes)
    }

    val textStyle = TextStyle(
        fontWeight = FontWeight.Medium,
        fontSize = fontDimenResource(R.dimen.font_size_headline_medium),
        letterSpacing = 0.sp,
        color = PuraTheme.colors.textPrimary,
        lineHeight = fontDimenResource(R.dimen.line_height_headline_medium)
    )
    
    BoxWithConstraints(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // Sizes follow the smaller side of the available box. For a 360 by 600 dp box, maxSize is
        // 360 dp, indicatorSize 144 dp and strokeWidth about 5.33 dp. That gives dots a radius of
        // about 2.67 dp and the ring a radius of 72 dp.
        val maxSize = min(maxWidth, maxHeight)
        val indicatorSize = maxSize * 0.4f
        val strokeWidth = indicatorSize / 27

        CircularDottedProgressIndicator(
            progress = progressState.progress,
            modifier = Modifier.fillMaxWidth(),
            circleColor = colorResource(R.color.timer_progress_inactive),
            progressColor = colorResource(R.color.timer_progress_active),
            dotRadius = strokeWidth / 2,
            circleRadius = indicatorSize / 2,
            dotSpacing = 8f
        ) {
            // The readout is hidden once both hours and minutes reach zero, leaving only the ring.
            if (!isTimerFinished(progressState)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = hoursStr, style = textStyle)
                    Text(text = ":", style = textStyle)
                    Text(text = minutesStr, style = textStyle)
                }
            }
        }
    }
}

/**
 * The disabled flag does double duty: it disables the button and switches its content from the
 * label to a spinner, fading between the two.
 */
@Composable
private fun TimerStartButton(
    isDisabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    FilledButton(
        onClick = onClick,
        modifier = modifier,
        horizontalPadding = 0.dp,
        enabled = !isDisabled
    ) {
        AnimatedContent(
            targetState = isDisabled,
            modifier = Modifier.wrapContentSize(),
            contentAlignment = Alignment.Center,
            label = "TimerButtonLoadingAnim"
        ) { isLoading ->
            if (isLoading) {
                CircularProgressIndicator()
            } else {
                Text(text = stringResource(R.string.dialog_timer_start_btn))
            }
        }
    }
}

/**
 * Mirrors TimerStartButton in an outlined style. The shared animation label only names the
 * transition for tooling.
 */
@Composable
private fun TimerStopButton(
    isDisabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        horizontalPadding = 0.dp,
        enabled = !isDisabled
    ) {
        AnimatedContent(
            targetState = isDisabled,
            modifier = Modifier.wrapContentSize(),
            contentAlignment = Alignment.Center,
            label = "TimerButtonLoadingAnim"
        ) { isLoading ->
            if (isLoading) {
                CircularProgressIndicator()
            } else {
                Text(text = stringResource(R.string.dialog_timer_stop_btn))
            }
        }
    }
}

/**
 * Holds the wheel values locally, so scrolling does not push every intermediate value to the
 * parent; the parent sees them only through the debounced flow below.
 */
@Composable
private fun TimerTimePicker(
    timerState: TimerPickerData,
    onTimerStateChanged: (TimerPickerData) -> Unit,
    baseState: TimerPickerData,
    modifier: Modifier = Modifier
) {
    // Keyed on timerState, so a new state from the parent, such as a preset, resets both wheels to
    // its values.
    var hours by remember(timerState) { mutableIntStateOf(timerState.hours) }
    var minutes by remember(timerState) { mutableIntStateOf(timerState.minutes) }
    
    // Отслеживаем изменения в пикерах с задержкой
    LaunchedEffect(timerState) {
        // Each snapshotFlow emits its current value when collection starts, and debounce folds
        // those two emissions into one after 100 ms of quiet. drop(1) discards that one, so
        // restarting the effect does not report unchanged values. Later wheel changes are reported
        // once 100 ms pass with no further change, reading both current values rather than the
        // emitted one.
        merge(snapshotFlow { hours }, snapshotFlow { minutes })
            .debounce(100L)
            .drop(1)
            .collectLatest {
                onTimerStateChanged(
                    baseState.copy(hours = hours, minutes = minutes)
                )
            }
    }

    // Ширина пикера частично растёт вместе с масштабом шрифта
    val pickerWidth = dimensionResource(R.dimen.list_item_picker_default_width) *
        (1 + (LocalDensity.current.fontScale - 1) * 0.3f)
    
    Row(
        modifier = modifier.padding(end = PuraTheme.globalDimens.paddingSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With the width factor, a font scale of 2.0 gives 1.3 times the default width, and a font
        // scale of 0.85 gives 0.955 times.
        ListItemPicker(
            value = hours,
            dataSource = TimerPickerDefaults.hourValues,
            textStyle = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.width(pickerWidth),
            onValueChange = { value ->
                hours = value
            }
        )

        Text(
            text = stringResource(
                R.string.dialog_timer_hours_label
            ),
            modifier = Modifier.padding(end = PuraTheme.globalDimens.paddingSmall),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
        )
        
        ListItemPicker(
            value = minutes,
            dataSource = TimerPickerDefaults.minuteValues,
            textStyle = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
            modifier = Modifier.width(pickerWidth),
            onValueChange = {
                minutes = it
            }
        )

        Text(
            text = stringResource(
                R.string.dialog_timer_minutes_label
            ),
            modifier = Modifier,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = PuraTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold)
        )
    }
}

/**
 * Finished means zero hours and zero minutes; for example, 0 h 1 min still counts as running, and
 * seconds are not checked.
 */
private fun isTimerFinished(progress: TimerSnapshot): Boolean =
    progress.hours == 0 && progress.minutes == 0
