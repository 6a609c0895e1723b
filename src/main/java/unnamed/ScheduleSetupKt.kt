package unnamed

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupConflicts
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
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
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.constraintlayout.compose.ChainStyle
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.toEmojiString
import java.time.DayOfWeek
import java.time.LocalTime
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.daldevio.base.entities.NoInternetConnectionException
import androidx.activity.compose.BackHandler
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScheduleScreenEvent
import com.daldevio.base.analytics.ScheduleSetupEditScreenEvent
import com.daldevio.base.analytics.ScheduleSetupNewScreenEvent
import com.daldevio.base.analytics.ScheduleVariantEvent
import com.daldevio.scheduling.intuitiveschedules.toAnalyticsFlow
import com.daldevio.scheduling.intuitiveschedules.setup.SchedulesLimitReachedException
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupUiState.ErrorState as ScheduleErrorState
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupUiState.ContentState as ScheduleLoadedState
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupUiState.SavedState as ScheduleSavedState
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupUiState
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupSheetType as SetupTimeField
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.common.entity.ScheduleSetupType
import com.daldevio.base.analytics.ScheduleSetupAbandoned
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextInput
import com.daldevio.designsystem.components.IntensitySlider
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.components.slider.DefaultPuraSliderColors
import com.daldevio.designsystem.components.slider.LightBrightnessSlider
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.scheduling.common.utility.getDisplayTime
import com.daldevio.scheduling.common.utility.roundToMinutesInterval
import com.godaddy.android.colorpicker.HsvColor
import com.godaddy.android.colorpicker.harmony.ColorHarmonyMode
import com.godaddy.android.colorpicker.harmony.HarmonyColorPicker
import androidx.compose.material3.RangeSlider
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.scheduling.intuitiveschedules.setup.SetTimeScreen
import org.koin.compose.koinInject
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ProgressPlaceholder
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.components.rememberImageComponent
import com.skydoves.landscapist.glide.GlideImage
import com.skydoves.landscapist.placeholder.placeholder.PlaceholderPlugin
import androidx.compose.animation.animateColorAsState
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.animation.animateContentSize
import androidx.compose.ui.graphics.toArgb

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
            val startTime = setupEntity.startTime.roundToMinutesInterval(5)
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
            val steppedEndTime = setupEntity.endTime.roundToMinutesInterval(5)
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

/**
 * Picks a new start time; any start is taken (a start after the stop keeps the duration).
 */
@Composable
private fun startTimeBottomSheet(startTime: LocalTime, onStartTimeSelected: (LocalTime) -> Unit, onHideBottomSheet: () -> Unit) {
    val analyticsRepository: AnalyticsRepository = koinInject()
    SetTimeScreen(
        iconRes = R.drawable.ic_start_time,
        title = stringResource(R.string.schedule_setup_start),
        time = startTime,
        bounds = Pair(null, null),
        onCloseClick = onHideBottomSheet,
        onSaveClick = onStartTimeSelected,
        logEvent = analyticsRepository::logEvent,
    )
}

/**
 * Picks a new stop time, at least 30 minutes after the start.
 */
@Composable
private fun stopTimeBottomSheet(startTime: LocalTime, endTime: LocalTime, onStopTimeSelected: (LocalTime) -> Unit, onHideBottomSheet: () -> Unit) {
    val analyticsRepository: AnalyticsRepository = koinInject()
    SetTimeScreen(
        iconRes = R.drawable.ic_stop_time,
        title = stringResource(R.string.schedule_setup_stop),
        time = endTime,
        bounds = Pair(startTime, null),
        onCloseClick = onHideBottomSheet,
        onSaveClick = onStopTimeSelected,
        logEvent = analyticsRepository::logEvent,
    )
}

/**
 * Tapping the element drops the focus of a text field being edited.
 */
fun Modifier.clearFocusOnTap(): Modifier =
    composed {
        val focusManager = LocalFocusManager.current
        pointerInput(Unit) { detectTapGestures(onTap = { focusManager.clearFocus() }) }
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
    val labelSpacing = PuraTheme.globalDimens.paddingSmall
    val sectionSpacing = PuraTheme.globalDimens.paddingLarge
    val stepSpacing = PuraTheme.globalDimens.paddingLarge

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
        val startPosition = toPosition(starTime.roundToMinutesInterval(5))
        val time = endTime.roundToMinutesInterval(5)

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
            number = stepNumber,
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
        RangeSlider(
            value = sliderRange,
            steps = valueRange.endInclusive.toInt() - 1,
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
            newEndTime = LocalTime.MIDNIGHT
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

@Composable
fun ScheduleSetupContent(
    contentUiState: ScheduleSetupUiState.ContentState,
    setupType: ScheduleSetupType,
    onBackButtonClicked: () -> Unit,
    onUpdateName: (EmojiString) -> Unit,
    onUpdateBayType: (DiffuserBayType) -> Unit,
    onUpdateIntensity: (FragranceIntensity) -> Unit,
    onUpdateDays: (List<Int>) -> Unit,
    onUpdateTime: (LocalTime, LocalTime) -> Unit,
    onUpdateLightSettings: (DiffuserLightSettings) -> Unit,
    onStartTimeClick: (LocalTime) -> Unit,
    onStopTimeClick: (LocalTime) -> Unit,
    onSaveScheduleClick: (ScheduleSetupEntity) -> Unit,
    onDeleteScheduleClick: () -> Unit,
    hasChanges: Boolean,
    scrollState: ScrollState = rememberScrollState(),
) {
    val sectionSpacing = PuraTheme.globalDimens.paddingLarge
    val horizontalPadding = PuraTheme.globalDimens.paddingLarge
    val conflictToastBottomPadding = dimensionResource(R.dimen.schedule_setup_conflict_toast_bottom_padding)
    val focusManager = LocalFocusManager.current
    val schedule = contentUiState.scheduleSetupEntity
    // Null unless the conflict state is ScheduleConflicts; a null list counts as "no conflicts"
    // for the save button and the toasts below.
    val conflicts = (contentUiState.conflicts as? ScheduleSetupConflicts.ScheduleConflicts)?.findConflicts(schedule)

    Column(modifier = Modifier.fillMaxWidth()) {
        TopNavigationBar(
            modifier = Modifier.fillMaxWidth(),
            onBackClick = onBackButtonClicked,
        )

        scheduleNameBox(
            schedule.name ?: "".toEmojiString(),
            onUpdateName,
            Modifier.padding(
                start = horizontalPadding,
                end = horizontalPadding,
                bottom = PuraTheme.globalDimens.paddingNormal,
            ),
        )

        scheduleMadLibs(
            contentUiState.fragranceData[schedule.bayType]?.name,
            schedule,
            PaddingValues(horizontal = horizontalPadding, vertical = sectionSpacing),
            Modifier.fillMaxWidth(),
        )

        ConstraintLayout(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                // Tapping outside of a text field drops its focus.
                .pointerInput(Unit) {
                    detectTapGestures(onTap = { focusManager.clearFocus() })
                }
                .padding(start = horizontalPadding, top = sectionSpacing, end = horizontalPadding, bottom = horizontalPadding)
        ) {
            // The conflict toasts stay out of the vertical chain and only anchor above their
            // sections, so showing or hiding them never shifts the chained sections.
            val (bayRef, intensityRef, daysRef, timeRef, lightRef, saveRef, deleteRef, daysConflictRef, timeConflictRef) = createRefs()
            // Only the sections shown are chained: a reference no composable takes breaks the
            // chain's layout.
            constrain(
                createVerticalChain(
                    *listOfNotNull(
                        bayRef, intensityRef, daysRef, timeRef, lightRef.takeIf { contentUiState.deviceType != DiffuserModel.PURA_PLUS },
                        saveRef, deleteRef.takeIf { setupType == ScheduleSetupType.UPDATE_SCHEDULE },
                    ).toTypedArray(),
                    chainStyle = ChainStyle.Packed,
                )
            ) {
                top.linkTo(parent.top)
            }

            // The PURA_MINI model shows no numbered bay selection, so its numbering starts at the intensity section.
            val sectionNumbers = if (contentUiState.deviceType == DiffuserModel.PURA_MINI) {
                // Index 0 belongs to the bay section and indices 1 to 4 to intensity, days, time
                // and light; the later lookups use !!, so only index 0 may be null.
                listOf(null, 1, 2, 3, 4, 5)
            } else {
                listOf(1, 2, 3, 4, 5, 6)
            }

            // PURA_MINI always shows the first fragrance as FIRST_BAY and passes no callback, so
            // the bay type cannot be changed here for that model.
            if (contentUiState.deviceType == DiffuserModel.PURA_MINI) {
                CurrentFragranceStep(
                    contentUiState.fragranceData.values.first(),
                    Modifier
                        .constrainAs(bayRef) { centerHorizontallyTo(parent) }
                        .padding(bottom = sectionSpacing),
                    DiffuserBayType.FIRST_BAY,
                )
            } else {
                SelectFragranceStep(
                    contentUiState.fragranceData,
                    schedule.bayType,
                    Modifier
                        .constrainAs(bayRef) { centerHorizontallyTo(parent) }
                        .padding(bottom = sectionSpacing),
                    {
                        // Each section callback clears focus before forwarding the update, so a
                        // name being edited loses focus as soon as another section is used.
                        focusManager.clearFocus()
                        onUpdateBayType(it)
                    },
                    sectionNumbers[0],
                )
            }

            SetScentIntensityStep(
                schedule.intensity,
                {
                    focusManager.clearFocus()
                    onUpdateIntensity(it)
                },
                sectionNumbers[1]!!,
                Modifier
                    .constrainAs(intensityRef) { centerHorizontallyTo(parent) }
                    .padding(bottom = sectionSpacing),
            )

            ChooseDaysStep(
                schedule.days,
                conflicts?.flatMap { it.days }?.toSet(),
                {
                    focusManager.clearFocus()
                    onUpdateDays(it)
                },
                sectionNumbers[2]!!,
                Modifier
                    .constrainAs(daysRef) { centerHorizontallyTo(parent) }
                    .padding(bottom = sectionSpacing),
            )

            setTimeStep(
                schedule.startTime,
                schedule.endTime,
                { start, end ->
                    focusManager.clearFocus()
                    onUpdateTime(start, end)
                },
                {
                    focusManager.clearFocus()
                    onStartTimeClick(it)
                },
                {
                    focusManager.clearFocus()
                    onStopTimeClick(it)
                },
                conflicts?.map { it.startTime to it.endTime },
                sectionNumbers[3]!!,
                Modifier
                    .constrainAs(timeRef) { centerHorizontallyTo(parent) }
                    .padding(bottom = sectionSpacing),
            )

            // PURA_PLUS shows no light section, so sectionNumbers[4] goes unused for that model.
            if (contentUiState.deviceType != DiffuserModel.PURA_PLUS) {
                SetLightStep(
                    schedule.lightSettings,
                    {
                        focusManager.clearFocus()
                        onUpdateLightSettings(it)
                    },
                    sectionNumbers[4]!!,
                    Modifier
                        .constrainAs(lightRef) { centerHorizontallyTo(parent) }
                        .padding(bottom = sectionSpacing),
                )
            }

            // Read here because the semantics lambda is not composable and cannot call
            // stringResource itself.
            val saveDescription = stringResource(R.string.cd_save_schedule)
            // Saving needs a valid schedule and no conflicts; an update also needs unsaved
            // changes, while other setup types may save unedited defaults.
            val isSaveEnabled = schedule.isValid &&
                conflicts.isNullOrEmpty() &&
                (hasChanges || setupType != ScheduleSetupType.UPDATE_SCHEDULE)
            FilledButton(
                onClick = {
                    focusManager.clearFocus()
                    onSaveScheduleClick(contentUiState.scheduleSetupEntity)
                },
                modifier = Modifier
                    .constrainAs(saveRef) { centerHorizontallyTo(parent) }
                    .semantics { contentDescription = saveDescription },
                enabled = isSaveEnabled,
            ) {
                SaveButtonLabel(setupType)
            }

            // Only an existing schedule can be deleted, so the delete button appears just in
            // update mode.
            if (setupType == ScheduleSetupType.UPDATE_SCHEDULE) {
                val deleteDescription = stringResource(R.string.cd_delete_schedule)
                OutlinedButton(
                    onClick = {
                        focusManager.clearFocus()
                        onDeleteScheduleClick()
                    },
                    modifier = Modifier
                        .constrainAs(deleteRef) { centerHorizontallyTo(parent) }
                        .padding(top = sectionSpacing)
                        .semantics { contentDescription = deleteDescription },
                    content = ScheduleSetupComposables.deleteButtonLambda,
                )
            }

            // Both toasts follow the same flag, so any conflict shows a toast above the days
            // section and one above the time section, whichever field clashes.
            androidx.compose.animation.AnimatedVisibility(
                visible = !conflicts.isNullOrEmpty(),
                modifier = Modifier.constrainAs(daysConflictRef) {
                    bottom.linkTo(daysRef.top)
                    centerHorizontallyTo(parent)
                },
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ScheduleConflictToast(modifier = Modifier.padding(bottom = conflictToastBottomPadding))
            }

            androidx.compose.animation.AnimatedVisibility(
                visible = !conflicts.isNullOrEmpty(),
                modifier = Modifier.constrainAs(timeConflictRef) {
                    bottom.linkTo(timeRef.top)
                    centerHorizontallyTo(parent)
                },
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                ScheduleConflictToast(modifier = Modifier.padding(bottom = conflictToastBottomPadding))
            }
        }
    }
}

/**
 * The schedule's name, at most 25 characters, with no leading blanks.
 */
@Composable
private fun scheduleNameBox(name: EmojiString, onUpdateName: (EmojiString) -> Unit, modifier: Modifier = Modifier) {
    TextInput(
        value = name.value,
        onValueChange = { emitIfShortEnough(onUpdateName, it.toEmojiString()) },
        modifier = modifier.fillMaxWidth(),
        label = ScheduleSetupComposables.scheduleNameLambda,
    )
}

/**
 * The schedule told as one sentence: the bay's fragrance, the days and the times.
 */
@Composable
private fun scheduleMadLibs(diffuserName: String?, schedule: ScheduleSetupEntity, padding: PaddingValues, modifier: Modifier = Modifier) {
    Text(
        text = buildMadLibsText(diffuserName, schedule.days, schedule.startTime, schedule.endTime),
        modifier = modifier.padding(padding),
    )
}

@Composable
private fun SaveButtonLabel(setupType: ScheduleSetupType) {
    ButtonText(
        stringResource(
            if (setupType == ScheduleSetupType.UPDATE_SCHEDULE) R.string.schedule_setup_save_changes
            else R.string.schedule_setup_save_schedule
        )
    )
}

/**
 * Modal shown when schedule setup fails. Every way of closing it calls onOkayClick, so the caller
 * decides what closing means.
 */
@Composable
fun ScheduleSetupFailureDialog(
  onOkayClick: () -> Unit,
  throwable: Throwable,
  modifier: Modifier = Modifier,
) {
  val dialogContentSpacing = PuraTheme.globalDimens.paddingNormal
  val dialogContentPadding = PuraTheme.globalDimens.paddingLarge
  // Offline failures get a dedicated message, everything else the generic one
  val messageRes =
    when (throwable) {
      is NoInternetConnectionException ->
        com.daldevio.base.R.string.rest_error_dialog_no_internet

      else -> com.daldevio.base.R.string.error_something_went_wrong_try_again
    }
  // Back press or an outside tap also runs onOkayClick, so the caller gets a single close path
  // whether or not the button was pressed.
  Dialog(
    onDismissRequest = onOkayClick,
    content = {
      Column(
        modifier =
          modifier
            .background(
              color = colorResource(R.color.cream),
              shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal),
            )
            .padding(dialogContentPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Text(
          text = stringResource(com.daldevio.base.R.string.global_oops),
          style = PuraTheme.typography.headerSmall,
        )
        Spacer(modifier = Modifier.height(dialogContentSpacing))
        Text(
          text = stringResource(messageRes),
          textAlign = TextAlign.Center,
          style = PuraTheme.typography.body,
        )
        // This gap reuses the content padding, not the content spacing, so the button sits apart
        // from the message by a different amount than the message from the title.
        Spacer(modifier = Modifier.height(dialogContentPadding))
        FilledButton(
          onClick = onOkayClick,
        ) {
          Text(text = stringResource(com.daldevio.base.R.string.global_got_it))
        }
      }
    },
  )
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun ScheduleSetupScreen(
    setupViewModel: ISScheduleSetupViewModel,
    onBackButtonClicked: () -> Unit,
    onFinishSetup: () -> Unit,
    overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
) {
    val scrollState = rememberScrollState()
    val uiState by setupViewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalSchedulingFlow.current
    // rememberSaveable keeps dialog visibility across configuration changes, unlike the sheet
    // value below.
    val showDeleteDialogState = rememberSaveable { mutableStateOf(false) }
    val showConflictDialogState = rememberSaveable { mutableStateOf(false) }
    // Ask before leaving when there are unsaved changes.
    val onBackClicked: () -> Unit = {
        if (uiState is ScheduleLoadedState && setupViewModel.isEdited()) {
            showConflictDialogState.value = true
        } else {
            onBackButtonClicked()
        }
    }
    val timeField = rememberSaveable { mutableStateOf(SetupTimeField.START_TIME) }
    // Plain remember, so this is reset to Hidden whenever the screen is recreated.
    val sheetStateValue = remember { mutableStateOf(ModalBottomSheetValue.Hidden) }
    val scope = rememberCoroutineScope()
    val sheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        confirmValueChange = { newState ->
            sheetStateValue.value = newState
            if (newState == ModalBottomSheetValue.Hidden) {
                timeField.value = SetupTimeField.START_TIME
            }
            true
        },
        skipHalfExpanded = true
    )
    val showTimeSheet: () -> Unit = {
        scope.launch {
            sheetState.show()
        }
    }
    val hideTimeSheet: () -> Unit = {
        scope.launch {
            sheetState.hide()
        }.invokeOnCompletion {
            timeField.value = SetupTimeField.START_TIME
        }
    }
    // Back first closes an open time sheet; only a hidden sheet passes back to the unsaved-changes
    // check.
    val handleBackAction: () -> Unit = {
        when (sheetState.currentValue) {
            ModalBottomSheetValue.Expanded,
            ModalBottomSheetValue.HalfExpanded -> hideTimeSheet()

            ModalBottomSheetValue.Hidden -> onBackClicked()
        }
    }
    BackHandler(onBack = handleBackAction)

    // Any mode other than CREATE_SCHEDULE is logged as an edit.
    val screenAnalyticsEvent: ScheduleScreenEvent = if (setupViewModel.setupType == ScheduleSetupType.CREATE_SCHEDULE) {
        ScheduleSetupNewScreenEvent(
            flow = context.toAnalyticsFlow(),
            scheduleVariant = ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1
        )
    } else {
        ScheduleSetupEditScreenEvent(
            flow = context.toAnalyticsFlow(),
            scheduleVariant = ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
        )
    }

    AnalyticsScreenLog(screenAnalyticsEvent, LocalLifecycleOwner.current)

    // Finish the setup once the schedule has been saved.
    val currentOnFinishSetup by rememberUpdatedState(onFinishSetup)
    LaunchedEffect(uiState) {
        if (uiState is ScheduleSavedState) {
            currentOnFinishSetup()
        }
    }
    val lightScrollOffset = dimensionResource(R.dimen.schedule_setup_light_scroll_offset)
    val scrollOffsetPx: Float

    // The effect below is keyed on Unit, so it keeps the pixel value captured when it first
    // starts.
    scrollOffsetPx = with(LocalDensity.current) { lightScrollOffset.toPx() }
    // Scroll to the light settings whenever they change after the first loaded state.
    LaunchedEffect(Unit) {
        // Scrolls only when the light toggle changes after the first settled load. Loading states
        // are filtered out, drop(1) skips the initial value so opening the screen does not scroll,
        // and collectLatest cancels a running scroll if the toggle flips again.
        snapshotFlow { uiState }
            .filterIsInstance<ScheduleLoadedState>()
            .filter { !it.isLoading }
            .distinctUntilChangedBy { it.scheduleSetupEntity.lightSettings.isActive }
            .drop(1)
            .collectLatest {
                scrollState.animateScrollTo(scrollOffsetPx.toInt())
            }
    }

    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // uiState is a delegated property, so it cannot be smart-cast and needs explicit casts.
        if (uiState is ScheduleLoadedState && !(uiState as ScheduleLoadedState).isLoading) {
            val loadedState = uiState as ScheduleLoadedState

            ModalBottomSheetLayout(
                sheetContent = {
                    bottomSheetContent(
                        selectedField = timeField.value,
                        setupEntity = loadedState.scheduleSetupEntity,
                        onUpdateTime = { startTime, endTime ->
                            setupViewModel.updateTime(
                                startTime = startTime,
                                endTime = endTime
                            )
                        },
                        onHideBottomSheet = hideTimeSheet
                    )
                },
                sheetState = sheetState
            ) {
                ScheduleSetupContent(
                    contentUiState = loadedState,
                    setupType = setupViewModel.setupType,
                    onBackButtonClicked = onBackClicked,
                    onUpdateLightSettings = setupViewModel::updateLightSettings,
                    onUpdateBayType = setupViewModel::updateSelectedBay,
                    onUpdateName = setupViewModel::updateName,
                    onUpdateTime = setupViewModel::updateTime,
                    onUpdateDays = setupViewModel::updateScheduleDays,
                    onUpdateIntensity = setupViewModel::updateFragranceIntensity,
                    onStartTimeClick = {
                        timeField.value = SetupTimeField.START_TIME
                        showTimeSheet()
                    },
                    onStopTimeClick = {
                        timeField.value = SetupTimeField.STOP_TIME
                        showTimeSheet()
                    },
                    onSaveScheduleClick = { entity ->
                        setupViewModel.saveSchedule(
                            scheduleSetupEntity = entity,
                            appFlow = context.toAnalyticsFlow(),
                            overviewScheduleUpdateData = overviewScheduleUpdateData,
                        )
                    },
                    onDeleteScheduleClick = {
                        showDeleteDialogState.value = true
                    },
                    hasChanges = setupViewModel.isEdited(),
                    scrollState = scrollState
                )
            }

            if (showDeleteDialogState.value) {
                DeleteScheduleDialog(
                    onDeleteScheduleClick = {
                        setupViewModel.deleteSchedule(overviewScheduleUpdateData)
                        showDeleteDialogState.value = false
                    },
                    onCancelClick = {
                        showDeleteDialogState.value = false
                    }
                )
            }

            if (showConflictDialogState.value) {
                val entity = loadedState.scheduleSetupEntity
                ScheduleConflictDialog(
                    needsUndo = entity.isValid,
                    onUpdateAndSaveSchedule = {
                        onConfirmScheduleClicked(
                            entity,
                            setupViewModel,
                            context,
                            overviewScheduleUpdateData,
                            showConflictDialogState
                        )
                    },
                    onUndoSaveSchedule = {
                        showConflictDialogState.value = false
                        setupViewModel.logEvent(ScheduleSetupAbandoned(setupViewModel.deviceId, context.toAnalyticsFlow()))
                        onBackButtonClicked()
                    },
                    onDialogDismissed = {
                        showConflictDialogState.value = false
                    }
                )
            }

            // Both buttons end the setup, so a timer conflict cannot be resolved from this screen.
            if (loadedState.conflicts is ScheduleSetupConflicts.TimerConflict) {
                TimerConflictDialog(
                    onGotItClick = onFinishSetup,
                    onDismissRequest = onFinishSetup
                )
            }
        } else {
            ProgressPlaceholder(modifier = Modifier.align(Alignment.Center))
        }

        // Drawn over the progress placeholder, because an error state is not a loaded state. Both
        // dialogs exit through onBackClicked, which outside the loaded state always leaves
        // directly.
        if (uiState is ScheduleErrorState) {
            when (val throwable = (uiState as ScheduleErrorState).error) {
                is SchedulesLimitReachedException -> {
                    SchedulesLimitDialog(
                        numOfSchedules = throwable.limit,
                        onExitClicked = onBackClicked
                    )
                }

                else -> {
                    ScheduleSetupFailureDialog(onOkayClick = onBackClicked, throwable = throwable)
                }
            }
        }

        ViewModelMessageHandler(setupViewModel)
    }
}

@Composable
fun buildMadLibsText(diffuserName: String?, days: List<Int>?, fromTime: LocalTime?, toTime: LocalTime?): AnnotatedString {
    val baseStyle =
        SpanStyle(
            fontSize = fontDimenResource(R.dimen.schedule_setup_mad_libs_text_size),
            fontFamily = apercuPro
        )

    val badgeStyle = SpanStyle(fontWeight = FontWeight.Bold)

    // A name equal to the localized "no fragrance detected" text counts as no name, so that
    // message never appears inside the sentence; it gets the same filler as every other unset
    // slot.
    val diffuserLabel =
        diffuserName?.takeIf { it != stringResource(R.string.schedule_setup_bay_fragrance_no_detected) }
            ?: "\uff3f\uff3f"

    return buildAnnotatedString {
        withStyle(baseStyle) {
            append(stringResource(R.string.schedule_setup_mad_libs_scent_with))

            withStyle(badgeStyle) {
                // The bold values carry their own surrounding spaces, so the plain labels around
                // them are appended without padding.
                append(" $diffuserLabel ")
            }

            if (!days.isNullOrEmpty()) {
                GetFormattedDaysText(this, days)
            } else {
                append(stringResource(R.string.schedule_setup_mad_libs_on) + " ")
                withStyle(badgeStyle) {
                    append("\uff3f\uff3f")
                }
            }

            append(" " + stringResource(R.string.schedule_setup_mad_libs_from))
            withStyle(badgeStyle) {
                append(" ${fromTime?.getDisplayTime() ?: "\uff3f\uff3f"} ")
            }

            append(stringResource(R.string.schedule_setup_mad_libs_to))
            withStyle(badgeStyle) {
                // No trailing space here, so the closing period sits right after the end time.
                append(" ${toTime?.getDisplayTime() ?: "\uff3f\uff3f"}")
            }
            append(".")
        }
    }
}

@Composable
fun FragranceItem(
    fragranceData: ScheduleSetupFragranceData,
    isActive: Boolean,
    modifier: Modifier = Modifier,
    onItemClick: () -> Unit,
    indicationId: Int? = null
) {
    val spacing = PuraTheme.globalDimens.paddingNormal
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusSmall
    // One painter serves both the loading and the failure state, so the tile shows the fragrance's
    // colour until an image arrives or when none does.
    val placeholderPainter = ColorPainter(Color(fragranceData.placeholderColor))
    Row(
        modifier =
            modifier
                .background(
                    color =
                        if (isActive) {
                            colorResource(R.color.cream)
                        } else {
                            colorResource(R.color.white)
                        },
                    shape = RoundedCornerShape(cornerRadius)
                ).clickable { onItemClick() }
                .padding(PuraTheme.globalDimens.paddingNormal),
        horizontalArrangement = Arrangement.spacedBy(spacing),
        verticalAlignment = Alignment.CenterVertically
    ) {
        GlideImage(
            imageModel = { fragranceData.imageUrl },
            modifier =
                Modifier
                    .size(dimensionResource(R.dimen.schedule_setup_fragrance_image_size))
                    .clip(RoundedCornerShape(cornerRadius))
                    .border(
                        width = dimensionResource(R.dimen.schedule_setup_fragrance_image_border_width),
                        color = PuraTheme.colors.divider.copy(alpha = 0.05f)
                    ),
            component =
                rememberImageComponent {
                    +PlaceholderPlugin.Loading(placeholderPainter)
                    +PlaceholderPlugin.Failure(placeholderPainter)
                },
            imageOptions =
                ImageOptions(
                    contentDescription = stringResource(R.string.cd_fragrance_image),
                    contentScale = ContentScale.Crop
                ),
            previewPlaceholder = painterResource(R.drawable.empty_vial)
        )

        Column(
            modifier = Modifier.weight(1f)
        ) {
            // The bay label is shown only when an indication id is given.
            indicationId?.let {
                Text(
                    text = stringResource(R.string.schedule_setup_bay_indication, indicationId),
                    modifier = Modifier.padding(bottom = dimensionResource(R.dimen.padding_xsmall)),
                    style = PuraTheme.typography.caption.copy(color = PuraTheme.colors.textSecondary)
                )
            }
            Text(
                text = fragranceData.name,
                style = PuraTheme.typography.body
            )
        }
    }
}

/**
 * composed is needed because colorResource can only be read in composition, and a plain Modifier
 * extension is not a composable.
 */
fun Modifier.timeBoxBackground(): Modifier =
    composed {
        background(colorResource(R.color.white))
    }

@Composable
fun ScheduleTimeBox(
    title: String,
    iconRes: Int,
    time: LocalTime,
    onBoxClick: (LocalTime) -> Unit,
    modifier: Modifier = Modifier
) {
    val spacing = PuraTheme.globalDimens.paddingSmall
    val timeStartPadding = PuraTheme.globalDimens.paddingNormal
    val titleStyle =
        TextStyle(
            fontSize = fontDimenResource(R.dimen.schedule_setup_step_text_size),
            color = PuraTheme.colors.textPrimary,
            fontWeight = FontWeight.Light,
            fontFamily = apercuPro
        )
    val timeStyle =
        TextStyle(
            fontSize = fontDimenResource(R.dimen.schedule_setup_time_text_size),
            color = PuraTheme.colors.textPrimary,
            fontWeight = FontWeight.Normal,
            fontFamily = apercuPro
        )

    Column(
        modifier =
            modifier
                .timeBoxBackground()
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall))
                .clickable { onBoxClick(time) }
                .padding(
                    top = PuraTheme.globalDimens.paddingNormal,
                    bottom = PuraTheme.globalDimens.paddingNormal,
                    end = PuraTheme.globalDimens.paddingNormal
                ),
        verticalArrangement = Arrangement.spacedBy(spacing)
    ) {
        Row(
            modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingNormal),
            horizontalArrangement = Arrangement.spacedBy(spacing),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(iconRes),
                contentDescription = ""
            )
            Text(
                text = title,
                style = titleStyle
            )
        }
        Text(
            text = time.getDisplayTime("h:mm a"),
            modifier = Modifier.padding(start = timeStartPadding),
            style = timeStyle
        )
    }
}

@Composable
private fun GetFormattedDaysText(builder: AnnotatedString.Builder, schedule: List<Int>) {
    // Separates the localized "on" prefix from the bold day text that follows it.
    val cutoffChar = " "
    val startText = stringResource(R.string.schedule_setup_mad_libs_on) + cutoffChar
    val boldStyle = SpanStyle(fontWeight = FontWeight.Bold)
    // Comparing as a set ignores order and duplicates, so [1, 2] and [2, 1, 1] pick the same
    // branch.
    val scheduleSet = schedule.toSet()
    when (scheduleSet) {
        DeviceScheduleDaysEnum.WEEKDAYS.toSet() -> {
            builder.append(startText)
            builder.withStyle(boldStyle) {
                append(stringResource(R.string.schedules_overview_list_item_weekdays))
            }
        }

        // "Everyday" reads on its own, so it gets no "on" prefix, unlike the other branches.
        DeviceScheduleDaysEnum.EVERYDAY.toSet() -> {
            builder.withStyle(boldStyle) {
                append(stringResource(R.string.schedules_overview_list_item_everyday))
            }
        }

        DeviceScheduleDaysEnum.WEEKENDS.toSet() -> {
            builder.append(startText)
            builder.withStyle(boldStyle) {
                append(stringResource(R.string.schedules_overview_list_item_weekends))
            }
        }

        else -> {
            // Each schedule Int is used as a position in DeviceScheduleDaysEnum.entries. A value outside 0
            // until entries.size throws IndexOutOfBoundsException.
            val schedulesArray = DeviceScheduleDaysEnum.entries.toTypedArray()
            val context = LocalContext.current
            val transform: (Int) -> CharSequence = remember(context, schedulesArray) {
                { index ->
                    context.getString(schedulesArray[index].fullForm)
                }
            }
            // Names follow the set's order, which is first-occurrence order of the input list, not
            // weekday order. An empty schedule yields an empty bold span after the prefix.
            val scheduleNames =
                scheduleSet.joinToString(separator = ", ", transform = transform)
            builder.append(startText)
            builder.withStyle(boldStyle) {
                append(scheduleNames)
            }
        }
    }
}

@Composable
fun SelectFragranceStep(
    fragranceDataMap: Map<DiffuserBayType, ScheduleSetupFragranceData>,
    selectedBay: DiffuserBayType,
    modifier: Modifier = Modifier,
    onSelectedBayChanged: (DiffuserBayType) -> Unit,
    stepNumber: Int? = null,
) {
    val padding = PuraTheme.globalDimens

    Column(
        modifier = modifier
            .clearFocusOnTap()
            .padding(top = padding.paddingXlarge, bottom = padding.paddingLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A step number marks the setup flow. Without one, the list only shows the current
        // fragrance, with no selection or numbering.
        val isSetup: Boolean = stepNumber != null
        if (stepNumber != null) {
            StepNumber(
                number = stepNumber,
                modifier = Modifier.padding(horizontal = padding.paddingSmall)
            )
        }
        StepTitle(
            title = stringResource(if (isSetup) R.string.schedule_setup_select_fragrance else R.string.schedule_setup_current_fragrance),
            modifier = Modifier.padding(
                start = padding.paddingSmall,
                end = padding.paddingSmall,
                bottom = padding.paddingXlarge,
            )
        )

        for (type in fragranceDataMap.keys.toSet()) {
            // getValue cannot throw here, because every type comes from the map's own keys.
            val fragranceData = fragranceDataMap.getValue(type)

            /**
             * compute this here instead of in [FragranceItem] to
             * use it as the row's content description for TalkBack
             */
            val description = stringResource(
                R.string.cd_select_fragrance_row,
                type.bayIndex,
                fragranceData.name
            )

            FragranceItem(
                fragranceData = fragranceData,
                isActive = isSetup && type == selectedBay,
                modifier = Modifier
                    .padding(start = padding.paddingLarge, end = padding.paddingLarge, bottom = padding.paddingLarge)
                    .semantics { this.contentDescription = description },
                onItemClick = {
                    if (type != selectedBay) {
                        onSelectedBayChanged(type)
                    }
                },
                indicationId = if (isSetup) type.bayIndex else null,
            )
        }
    }
}

/**
 * Styles a schedule-aware circular day button.
 *
 * @param deviceScheduleDaysEnum The [DeviceScheduleDaysEnum] being displayed.
 * @param isSelected Whether [deviceScheduleDaysEnum] is currently selected.
 * @param isHighlighted Whether [deviceScheduleDaysEnum] is currently highlighted.
 * @param onCheckedChanged The action to be performed when the button is clicked.
 */
@Composable
fun ScheduleDayButton(
    deviceScheduleDaysEnum: DeviceScheduleDaysEnum,
    isSelected: Boolean,
    isHighlighted: Boolean,
    onCheckedChanged: (Boolean) -> Unit,
) {
    val fullForm = stringResource(deviceScheduleDaysEnum.fullForm)
    val pureBlack = colorResource(R.color.pura_black)
    val white = colorResource(R.color.white)
    val buttonSize = dimensionResource(R.dimen.schedule_setup_days_btn_size)
    val orange = colorResource(R.color.error)
    val backgroundCircleRadius =
        dimensionResource(R.dimen.schedule_setup_days_circle_radius)
    val backgroundCircleStrokeWidth =
        dimensionResource(R.dimen.schedule_setup_days_circle_stroke_width)
    val defaultTextColor = when {
        // Highlight takes priority over selection. Both use white text on a filled circle.
        isSelected || isHighlighted -> white
        else -> pureBlack
    }
    val defaultBackgroundColorAndStrokeColor = when {
        isHighlighted -> orange to orange
        isSelected -> pureBlack to pureBlack
        else -> white to pureBlack
    }
    val animatedFillColor by animateColorAsState(
        targetValue = defaultBackgroundColorAndStrokeColor.first,
        label = "animatedFillColor"
    )
    val animatedStrokeColor by animateColorAsState(
        targetValue = defaultBackgroundColorAndStrokeColor.second,
        label = "animatedStrokeColor"
    )
    val animatedTextColor by animateColorAsState(
        targetValue = defaultTextColor,
        label = "animatedTextColor"
    )

    Box(
        modifier = Modifier
            .size(buttonSize)
            .drawBehind {
                // The fill is drawn first, then the stroke on the same radius. The stroke is
                // centered on that edge, so half its width falls outside the radius.
                drawCircle(
                    color = animatedFillColor,
                    radius = backgroundCircleRadius.toPx(),
                )
                drawCircle(
                    color = animatedStrokeColor,
                    radius = backgroundCircleRadius.toPx(),
                    style = Stroke(
                        width = backgroundCircleStrokeWidth.toPx()
                    )
                )
            }
            .clip(RoundedCornerShape(100))
            .clickable { onCheckedChanged(!isSelected) }
            .semantics { contentDescription = fullForm },
        contentAlignment = Alignment.Center,
    ) {
        val textStyle = TextStyle(
            color = animatedTextColor,
            fontFamily = apercuPro
        )
        // Only the first character of the short form is shown. An empty short form shows nothing.
        val newText: String =
            stringResource(id = deviceScheduleDaysEnum.shortForm).take(1)

        Text(
            text = newText,
            textAlign = TextAlign.Center,
            style = textStyle,
        )
    }
}

/**
 * Composable function that represents the light step in the schedule setup.
 * Allows users to adjust light settings including brightness and color.
 *
 * @param lightSettings Current light settings
 * @param onLightSettingsChanged Callback for when light settings are changed
 * @param stepNumber The current step number in the schedule setup process
 * @param modifier Modifier to apply to this layout
 */
@Composable
internal fun SetLightStep(
    lightSettings: DiffuserLightSettings,
    onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    stepNumber: Int,
    modifier: Modifier = Modifier,
) {
    val spacing = PuraTheme.globalDimens
    // These names are kept for layout margins: extraLarge holds the theme's large spacing and
    // extraSmall its normal spacing.
    val extraLarge = spacing.paddingLarge
    val extraSmall = spacing.paddingNormal
    val pickerHorizontalPadding = dimensionResource(R.dimen.schedule_setup_color_picker_horizontal_padding)

    val colorValue = lightSettings.color
    // Keyed on colorValue, so a colour changed from outside rebuilds the picker state instead of
    // keeping a stale local selection.
    var selectedColor by remember(colorValue) {
        mutableStateOf(HsvColor.from(Color(colorValue)))
    }

    // animateContentSize smooths the height change when the switch adds or removes the slider and
    // picker.
    val internalModifier = modifier
        .clearFocusOnTap()
        .animateContentSize()
        .fillMaxWidth()
        .padding(top = extraLarge, bottom = extraLarge)

    ConstraintLayout(modifier = internalModifier) {
        val (stepView, headerView, switchView, slider, picker) = createRefs()

        StepNumber(
            number = stepNumber,
            modifier = Modifier.constrainAs(stepView) {
                top.linkTo(parent.top)
                start.linkTo(parent.start, margin = extraLarge)
                end.linkTo(switchView.start, margin = extraSmall)
                horizontalBias = 0f
            },
        )

        StepTitle(
            title = stringResource(R.string.schedule_setup_set_light),
            modifier = Modifier.constrainAs(headerView) {
                top.linkTo(stepView.bottom, margin = extraSmall)
                start.linkTo(stepView.start)
                end.linkTo(switchView.start, margin = extraLarge)
                // The title fills the space up to the switch and wraps long text there rather than
                // running under it.
                width = Dimension.fillToConstraints
            }
        )

        val lightSwitchDesc = stringResource(R.string.cd_light_switch)
        PuraSwitchNew(
            checked = lightSettings.isActive,
            onCheckedChange = { onLightSettingsChanged(lightSettings.copy(isActive = it)) },
            modifier = Modifier
                .constrainAs(switchView) {
                    top.linkTo(stepView.top)
                    // Top and bottom links centre the switch vertically across the step number and
                    // the title.
                    bottom.linkTo(headerView.bottom)
                    end.linkTo(parent.end, margin = extraLarge)
                }
                .semantics(mergeDescendants = false) {
                    contentDescription = lightSwitchDesc
                }
        )

        // The slider, the picker and the colour sync effect exist only while the light is on, so
        // no colour is pushed back while it is off.
        if (lightSettings.isActive) {
            val intensityDesc = stringResource(R.string.cd_light_intensity_slider)
            LightBrightnessSlider(
                initialBrightness = lightSettings.brightness,
                onBrightnessChanged = { onLightSettingsChanged(lightSettings.copy(brightness = it)) },
                modifier = Modifier
                    .constrainAs(slider) {
                        linkTo(
                            start = parent.start,
                            end = parent.end,
                            startMargin = extraLarge,
                            endMargin = extraLarge
                        )
                        top.linkTo(headerView.bottom, margin = extraLarge)
                        // The slider is chained to the picker's top; both refs are placed in this
                        // same branch, so the link never points to an unplaced view.
                        bottom.linkTo(picker.top)
                        width = Dimension.fillToConstraints
                    }
                    .semantics(mergeDescendants = false) {
                        contentDescription = intensityDesc
                    }
            )

            // Pushes the picked color back into the settings once it differs from the stored one
            val currentLightSettings by rememberUpdatedState(lightSettings)
            LaunchedEffect(colorValue) {
                // snapshotFlow emits the current colour at once, so the check below keeps the
                // stored colour from being written straight back on launch. The effect restarts
                // whenever colorValue changes, so the comparison always uses the latest stored
                // value.
                snapshotFlow { selectedColor.toColor().toArgb() }
                    .collect { argb ->
                        if (argb != colorValue) {
                            onLightSettingsChanged(currentLightSettings.copy(color = argb))
                        }
                    }
            }

            HarmonyColorPicker(
                harmonyMode = ColorHarmonyMode.NONE,
                color = selectedColor,
                modifier = Modifier.constrainAs(picker) {
                    top.linkTo(slider.bottom, margin = extraLarge)
                    linkTo(
                        start = parent.start,
                        end = parent.end,
                        startMargin = pickerHorizontalPadding,
                        endMargin = pickerHorizontalPadding
                    )
                    width = Dimension.fillToConstraints
                    // With the width filling the padded span, the 1:1 ratio makes the picker a
                    // square whose height follows the screen width.
                    height = Dimension.ratio("1:1")
                },
                showBrightnessBar = false,
                onColorChanged = { selectedColor = it },
            )
        }
    }
}

/**
 * Step for picking the scent intensity. The slider reports every change through onIntensityChanged
 * and keeps no state of its own.
 */
@Composable
internal fun SetScentIntensityStep(
    intensity: FragranceIntensity,
    onIntensityChanged: (FragranceIntensity) -> Unit,
    stepNumber: Int,
    modifier: Modifier = Modifier,
) {
    val spacing = PuraTheme.globalDimens
    val extraLarge = spacing.paddingLarge
    val extraSmall = spacing.paddingNormal

    val internalModifier = modifier
        .fillMaxWidth()
        .clearFocusOnTap()
        .padding(vertical = extraLarge)

    ConstraintLayout(modifier = internalModifier) {
        val (stepView, headerView, sliderView) = createRefs()

        StepNumber(
            number = stepNumber,
            modifier = Modifier
                .padding(horizontal = extraSmall)
                .constrainAs(stepView) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                },
        )

        // The title's end guideline moves further out as the display density grows
        val pTop = createGuidelineFromStart(
            dimensionResource(R.dimen.schedule_setup_scent_intensity_title_end_guideline) +
                40.dp * (LocalDensity.current.density - 1)
        )

        // The title ends at the guideline: at density 1.0 it sits exactly at the dimen, at 2.0 it
        // is 40.dp further out, and below 1.0 it moves inward, e.g. 10.dp less at 0.75.
        StepTitle(
            title = stringResource(R.string.schedule_setup_set_scent_intensity),
            modifier = Modifier
                .padding(horizontal = extraSmall)
                .constrainAs(headerView) {
                    top.linkTo(stepView.top)
                    bottom.linkTo(stepView.bottom)
                    start.linkTo(stepView.end)
                    end.linkTo(pTop)
                    width = Dimension.fillToConstraints
                },
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = PuraTheme.globalDimens.paddingSmall, bottom = PuraTheme.globalDimens.paddingSmall)
                .constrainAs(sliderView) {
                    // Only the top is constrained; fillMaxWidth makes the row span the full width,
                    // so no horizontal links are needed.
                    top.linkTo(stepView.bottom)
                },
            horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IntensitySlider(
                onIntensityChanged,
                DefaultPuraSliderColors(
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.black).copy(alpha = 0.2f),
                    colorResource(R.color.default_slider_track_progress_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                ),
                intensity,
                PuraTheme.typography.overline.copy(
                    color = colorResource(R.color.black).copy(alpha = 0.4f),
                    fontSize = fontDimenResource(id = R.dimen.font_size_overline),
                    textAlign = TextAlign.Center,
                ),
            )
        }
    }
}
