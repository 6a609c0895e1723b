/*
 * Draws a week of schedules as a time grid with one column per day and rows for the 24 hours,
 * under a fixed header that names the days. The grid body scrolls vertically with scrollState. In
 * every mode except DAY_7 it also pages horizontally with scrollState2. The header row shares
 * scrollState2, so header and columns move together. One cell height, set from the available
 * height and changed by pinch zoom when the gesture flag is on, sets the row height used by the
 * grid canvas, every day column, the now line and scroll-to-hour offsets. The view model sends
 * hours to scroll to, and every vertical scroll position is saved per device in ScheduleScrollBus.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.coerceIn
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScheduleVariantEvent
import com.daldevio.base.analytics.ScreenEvents.SchedulesListScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.designsystem.components.bottomsheet.BottomSheetSnapState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.scheduling.R
import com.daldevio.scheduling.common.utility.getCurrentDay
import com.daldevio.scheduling.intuitiveschedules.IntuitiveSchedule
import com.daldevio.scheduling.intuitiveschedules.overview.OverviewScheduleUpdate
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesCalendarDay
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.toScreenEvent
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.SchedulesCalendarViewMode

import java.time.LocalTime
import java.time.ZoneId

import kotlin.math.roundToInt

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import unnamed.FragranceData
import unnamed.LocalSchedulingFlow
import unnamed.ScheduleScrollBus
import unnamed.ScheduleSetupItemChange
import unnamed.SchedulesCalendarViewV2DayHeader
import unnamed.SchedulesCalendarViewV2GridCanvas

/**
 * Lays out the scrollable body first and the two header boxes after it inside one
 * BoxWithConstraints, so the headers draw on top of the body's top edge. Every size comes from the
 * constraints' maxHeight and maxWidth. All callbacks, the model and the snackbar state go
 * unchanged to each day column. dayColumnWidth is not used for layout here; it is only passed on
 * to the columns.
 */
@Composable
fun SchedulesCalendarViewV2(
    daySchedules: Map<DeviceScheduleDaysEnum, List<ScheduleItem>>,
    fragranceData: Map<DiffuserBayType, FragranceData>,
    diffuserTimezoneId: String,
    onEditScheduleClick: (ScheduleItem) -> Unit,
    modifier: Modifier = Modifier,
    dayColumnWidth: Int = 5,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    scheduleSetupItemChange: ScheduleSetupItemChange? = null,
    mode: SchedulesCalendarViewMode = SchedulesCalendarViewMode.DAY_3,
    bottomSheetState: BottomSheetSnapState = BottomSheetSnapState.FullyCollapsed,
    scrollState: ScrollState = rememberScrollState(),
    scrollState2: ScrollState = rememberScrollState(),
    isGestureEnabled: Boolean = false,
    overrideText: String? = null,
    longPressedSchedule: (ScheduleTemplate) -> Unit,
    onCreateClick: () -> Unit = {},
    preselectedBay: DiffuserBayType,
    deviceId: String,
    overviewScheduleUpdateData: (ScheduleSetupEntity, OverviewScheduleUpdate) -> Unit,
    currentScheduleScreenEvent: ScheduleScreenEvent,
    onLogEvent: (AnalyticsEvent) -> Unit,
    snackBarHostState: SnackbarHostState,
    model: SchedulesCalendarViewModel = viewModel(),
) {
    // Read on each composition; isEnabled goes to every day column in the scrollable modes, and
    // DAY_7 reads schedule.isEnabled directly, which is the same value.
    val schedule = LocalSchedulingFlow.current
    val isEnabled = schedule.isEnabled
    val density = LocalDensity.current
    // With the gesture flag on, a fixed small theme padding replaces the bottom of contentPadding,
    // so the caller's bottom inset no longer adds to the grid height.
    val bottomPadding = if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
        PuraTheme.globalDimens.paddingSmall
    } else {
        contentPadding.calculateBottomPadding()
    }
    // Both insets are resolved for left to right, so startPadding is always the left inset,
    // whatever the current layout direction.
    val startPadding = contentPadding.calculateStartPadding(LayoutDirection.Ltr)
    val endPadding = contentPadding.calculateEndPadding(LayoutDirection.Ltr)
    // selectedScheduleItem from this state blocks pinch zoom while an item is selected and is
    // passed to the grid canvas.
    val uiState by model.uiState.collectAsState()

    BoxWithConstraints(
        modifier = modifier.fillMaxWidth(),
    ) {
        // Worked example with a 800dp maxHeight and the gesture flag on: the cell is 800/25 =
        // 32dp, the zoom floor is 800/50 = 16dp and the ceiling is 800/10 = 80dp.
        val maxHeight = this.maxHeight
        val dimensionHeight = if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
            (maxHeight.value / 25).dp
        } else {
            dimensionResource(R.dimen.schedules_calendar_view_cell_height)
        }

        // These are the pinch zoom bounds, and halfCellHeight also goes to the grid canvas.
        val halfCellHeight = (maxHeight.value / 50).dp
        val threeCellHeight = (maxHeight.value / 10).dp

        // Keyed on nothing, so dimensionHeight only seeds the first composition; later changes to
        // maxHeight do not reset it, and only the pinch handler writes it afterwards.
        val cellHeightState = remember {
            mutableStateOf(
                dimensionHeight,
            )
        }
        // The fixed header boxes always use this height, while grid offsets use
        // gestureViewHeaderHeight, which differs only when the gesture flag is on.
        val headerHeight = dimensionResource(R.dimen.schedules_calendar_view_header_height)

        val gestureViewHeaderHeight = if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
            dimensionResource(R.dimen.schedules_calendar_gesture_view_header_height)
        } else {
            dimensionResource(R.dimen.schedules_calendar_view_header_height)
        }

        // Left edge of the day columns; everything left of it stays free for the grid canvas, and
        // header cells start at the same x so they line up with the columns.
        val gridSubDividerOffset =
            startPadding + dimensionResource(R.dimen.schedules_calendar_view_grid_sub_divider_offset)

        // Held as state so the grid canvas and day columns, which get the state object itself,
        // pick up each new row height when zoom changes cellHeightState.
        val subDividerCellHeight = remember {
            mutableStateOf(
                0.dp,
            )
        }

        // One hour row spans two cells.
        subDividerCellHeight.value = (cellHeightState.value.value * 2).dp

        // Y position of hour 0 inside the scrolling body: the grid's top offset, then the header
        // height, then the extra first-row spacing.
        val gridTopOffset =
            dimensionResource(R.dimen.schedules_calendar_view_grid_top_offset) + gestureViewHeaderHeight +
                dimensionResource(R.dimen.schedules_calendar_view_v2_first_row_extra_spacing)

        // Uses the diffuser's time zone, not the phone's; ZoneId.of throws for an ID it cannot
        // parse. Time is read only when this composes, so the now line moves only on
        // recomposition.
        val currentTime = LocalTime.now(ZoneId.of(diffuserTimezoneId))

        val currentHour = currentTime.hour
        val minute = currentTime.minute
        // Converts the hour and minute into a fractional hour, which hoursToRows maps to a row
        // count; multiplied by the row height and shifted by gridTopOffset it gives the now line's
        // y in dp.
        val currentProgress = ScheduleScrollBus.timeToHours(currentHour, minute)

        val nowLinePosition =
            ((subDividerCellHeight.value.value * ScheduleScrollBus.hoursToRows(currentProgress)) + gridTopOffset.value).dp

        val scheduleDayColor = Color.White

        // Saved across recreation, so the remembered day stays as it was first picked; it is
        // passed to every column and chooses the first horizontal page.
        val saveableDay = rememberSaveable {
            getCurrentDay()
        }

        val coroutineScope = rememberCoroutineScope()

        // Enum order sets the column order left to right and the index that the paging maths uses.
        val forEachDays = remember { DeviceScheduleDaysEnum.entries }

        // Pairs each day with its column index; the key never changes, so this is built once.
        val dayListState = remember(forEachDays) {
            forEachDays.mapIndexed { index, day ->
                SchedulesCalendarDay(index, day)
            }
        }

        // A half collapsed bottom sheet covers the last rows, so four more rows are added.
        val extraRows = if (bottomSheetState == BottomSheetSnapState.HalfCollapsed) 4 else 0
        // Body height is 24 hour rows, or 28 when half collapsed, plus top offset and bottom
        // padding. Example: 64dp rows, 40dp offset, 8dp padding gives 64 × 24 + 40 + 8 = 1584dp.
        val eventsModHeight = subDividerCellHeight.value * (extraRows + 24) + gridTopOffset + bottomPadding

        // Given to every day column, which calls it with the layout coordinates of its
        // current-hour mark. It acts only when gestures are enabled and the gesture flag is off:
        // it starts a vertical scroll animation to that mark's offset and calls onCreateClick.
        // Each call that passes this check does both.
        val handleCurrentHourLaidOut: (LayoutCoordinates) -> Unit = { layoutCoordinates ->
            if (isGestureEnabled && !FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
                val currentHourLinePosition = ScheduleScrollBus.scrollOffsetOf(layoutCoordinates)
                coroutineScope.launch {
                    scrollState.animateScrollTo(currentHourLinePosition)
                }
                onCreateClick()
            }
        }

        // Colour of the header's bottom border line.
        val dividerBorderColor = colorResource(
            R.color.schedules_calendar_v2_view_divider_color,
        )

        // Stroke width of the header's bottom border line.
        val gridSubDividerThickness = dimensionResource(
            R.dimen.schedules_calendar_view_v2_grid_divider_thickness,
        )

        val maxWidth = this.maxWidth
        // Keyed on Unit, so it collects for this composable's whole life and keeps gridTopOffset
        // and density from the first composition. The row height is read from state on each
        // emission, so zoom is honoured. Example: hour 9, 64dp rows, 40dp offset scrolls to 616dp
        // in pixels.
        LaunchedEffect(Unit) {
            model.scrollToHourEvents(deviceId).collect { hour ->
                val targetOffset = with(density) {
                    (gridTopOffset + subDividerCellHeight.value * hour).roundToPx()
                }
                // Animates the outer vertical scroll; a new emission waits until this animation
                // finishes, because collect runs one item at a time.
                scrollState.animateScrollTo(targetOffset)
            }
        }

        // Restarts on every change of the vertical scroll value and cancels the previous run, so
        // ScheduleScrollBus ends up holding the latest position for this deviceId.
        LaunchedEffect(scrollState.value) {
            ScheduleScrollBus.saveScrollPosition(deviceId, scrollState.value)
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState)
                .background(scheduleDayColor),
        ) {
            // Fixed body height used when the gesture flag is off; the gesture variant sets the
            // same height and adds pinch handling.
            val defaultHeightModifier = Modifier.height(eventsModHeight)
            // Pinch zoom changes the cell height between the two bounds.
            val gesturesModifier = Modifier
                .height(eventsModHeight)
                .pointerInput(Unit) {
                    // Each gesture starts on the first touch, even one already consumed, and loops
                    // until every pointer is up. Only events with two or more pointers and no
                    // selected item change the zoom. Example: 32dp × 1.5 gives 48dp, and 32dp × 3
                    // = 96dp clamps to 80dp. pointerInput(Unit) keeps the bounds from when the
                    // block started.
                    awaitEachGesture {
                        awaitFirstDown(requireUnconsumed = false)
                        do {
                            val event = awaitPointerEvent()
                            if (event.changes.size > 1 && uiState.selectedScheduleItem == null) {
                                val zoom = event.calculateZoom()
                                cellHeightState.value =
                                    (cellHeightState.value * zoom).coerceIn(halfCellHeight, threeCellHeight)
                                // Consuming a zoom event's changes keeps it from also acting as a
                                // scroll, while one-finger drags are not consumed and still scroll
                                // the body.
                                event.changes.forEach { it.consume() }
                            }
                        } while (event.changes.any { it.pressed })
                    }
                }

            // Hosts the grid canvas and the animated day columns on top of it, with a height
            // chosen by the gesture flag.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (FeatureFlags.Remote.isGestureHapticsScheduleEnabled) {
                            gesturesModifier
                        } else {
                            defaultHeightModifier
                        },
                    ),
            ) {
                // Drawn first so it sits under the events. It gets the row height state, the
                // insets with gestureViewHeaderHeight as top, the mode and the selected item.
                SchedulesCalendarViewV2GridCanvas(
                    subDividerCellHeight,
                    PaddingValues(
                        start = startPadding,
                        top = gestureViewHeaderHeight,
                        end = endPadding,
                        bottom = bottomPadding,
                    ),
                    mode,
                    gridSubDividerOffset,
                    Modifier.fillMaxSize(),
                    bottomSheetState,
                    halfCellHeight,
                    uiState.selectedScheduleItem,
                )

                // Cross-fades the whole column area when mode changes. When the target has more
                // columns, new content shrinks in from 1.06 while the old shrinks to 0.96.
                // Otherwise new content grows from 0.92 while the old grows to 1.02. Scaling runs
                // 280ms in and 220ms out, and fades take 200ms.
                AnimatedContent(
                    targetState = mode,
                    transitionSpec = {
                        val zoomInEnter = scaleIn(
                            animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
                            initialScale = 0.92f,
                        ) + fadeIn(animationSpec = tween(durationMillis = 200))
                        val zoomInExit = scaleOut(
                            animationSpec = tween(durationMillis = 220, easing = LinearOutSlowInEasing),
                            targetScale = 1.02f,
                        ) + fadeOut(animationSpec = tween(durationMillis = 200))
                        val zoomOutEnter = scaleIn(
                            animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
                            initialScale = 1.06f,
                        ) + fadeIn(animationSpec = tween(durationMillis = 200))
                        val zoomOutExit = scaleOut(
                            animationSpec = tween(durationMillis = 220, easing = LinearOutSlowInEasing),
                            targetScale = 0.96f,
                        ) + fadeOut(animationSpec = tween(durationMillis = 200))
                        // More columns means the grid zooms out.
                        if (targetState.columns > initialState.columns) {
                            zoomOutEnter togetherWith zoomOutExit
                        } else {
                            zoomInEnter togetherWith zoomInExit
                        }
                    },
                    contentAlignment = Alignment.TopStart,
                    label = "events_mode_animation",
                ) { modeState ->

                    val columns = modeState.columns
                    // Columns share the width right of the grid offset. Example: 360dp wide, 48dp
                    // offset and 3 columns give 104dp per column.
                    val eventsModeColumnWidth = (maxWidth - gridSubDividerOffset) / columns
                    // Only DAY_7 fits every day on screen; all other modes page horizontally.
                    val isScrollable = modeState != SchedulesCalendarViewMode.DAY_7

                    // Keyed on mode and width, so it runs again after a mode switch or resize. It
                    // scrolls to the page start of the remembered day. Example with seven days and
                    // three columns: index 5 gives (5/3) × 3 = 3, capped at 7 − 3 = 4, so it
                    // scrolls 4 column widths. An index of −1 truncates to page 0.
                    LaunchedEffect(modeState, eventsModeColumnWidth) {
                        // Bring the page holding the remembered day into view.
                        if (isScrollable) {
                            val dayIndex = forEachDays.indexOf(saveableDay)
                            val targetIndex = ((dayIndex / columns) * columns)
                                .coerceAtMost(dayListState.size - columns)
                            val pageScroll = with(density) {
                                (eventsModeColumnWidth * targetIndex).roundToPx()
                            }
                            scrollState2.scrollTo(pageScroll)
                        }
                    }

                    // snapshotFlow emits the current isScrollInProgress and then each change. Each
                    // false value, including the first, snaps the offset to the nearest column
                    // start. Example: 250px with 312px columns gives round(0.80) = 1, so it
                    // scrolls to 312px.
                    LaunchedEffect(modeState, eventsModeColumnWidth, isScrollable) {
                        // Snap to the nearest column once scrolling stops.
                        if (isScrollable) {
                            snapshotFlow { scrollState2.isScrollInProgress }
                                .filter { inProgress -> !inProgress }
                                .collect {
                                    val columnWidthPx = with(density) { eventsModeColumnWidth.toPx() }
                                    // Skips snapping when the width is zero, which would otherwise
                                    // divide by zero.
                                    if (columnWidthPx > 0f) {
                                        val nearestColumn = (scrollState2.value / columnWidthPx).roundToInt()
                                            .coerceIn(0, maxOf(dayListState.size - columns, 0))
                                        scrollState2.animateScrollTo((nearestColumn * columnWidthPx).roundToInt())
                                    }
                                }
                        }
                    }

                    // Shifts the columns right of the grid's left strip so they line up with the
                    // header cells.
                    Box(
                        modifier = Modifier
                            .padding(start = gridSubDividerOffset)
                            .fillMaxWidth()
                            .fillMaxHeight(),
                    ) {
                        if (isScrollable) {
                            // Row as wide as all days together, scrolled by scrollState2. The
                            // header row uses the same state, so dragging either one moves both.
                            Row(
                                modifier = Modifier
                                    .width(
                                        eventsModeColumnWidth * dayListState.size,
                                    )
                                    .fillMaxHeight()
                                    .horizontalScroll(
                                        state = scrollState2,
                                        enabled = true,
                                    ),
                            ) {
                                // Each day column gets the same parameters apart from its day,
                                // including the shared row height state and the now line position.
                                dayListState.forEach { day ->
                                    SchedulesCalendarViewV2DayColumn(
                                        day,
                                        eventsModeColumnWidth,
                                        subDividerCellHeight,
                                        gridTopOffset,
                                        bottomPadding,
                                        saveableDay,
                                        modeState,
                                        nowLinePosition,
                                        handleCurrentHourLaidOut,
                                        daySchedules,
                                        fragranceData,
                                        isEnabled,
                                        dayColumnWidth,
                                        onEditScheduleClick,
                                        scheduleSetupItemChange,
                                        overrideText,
                                        longPressedSchedule,
                                        preselectedBay,
                                        deviceId,
                                        overviewScheduleUpdateData,
                                        onLogEvent,
                                        currentScheduleScreenEvent,
                                        model,
                                        snackBarHostState,
                                    )
                                }
                            }
                        } else {
                            // DAY_7 fills the width with no horizontal scroll; the width
                            // expression matches eventsModeColumnWidth.
                            Row(
                                modifier = Modifier.fillMaxSize(),
                            ) {
                                dayListState.forEach { day ->
                                    SchedulesCalendarViewV2DayColumn(
                                        day,
                                        (maxWidth - gridSubDividerOffset) / columns,
                                        subDividerCellHeight,
                                        gridTopOffset,
                                        bottomPadding,
                                        saveableDay,
                                        modeState,
                                        nowLinePosition,
                                        handleCurrentHourLaidOut,
                                        daySchedules,
                                        fragranceData,
                                        schedule.isEnabled,
                                        dayColumnWidth,
                                        onEditScheduleClick,
                                        scheduleSetupItemChange,
                                        overrideText,
                                        longPressedSchedule,
                                        preselectedBay,
                                        deviceId,
                                        overviewScheduleUpdateData,
                                        onLogEvent,
                                        currentScheduleScreenEvent,
                                        model,
                                        snackBarHostState,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }

        // Header background with its bottom border
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .height(headerHeight)
                .background(scheduleDayColor)
                .drawWithContent {
                    // Draws the header content first so the border line sits on top of it.
                    drawContent()
                    val bottomBorderHeightPx = gridSubDividerThickness.toPx()
                    // Centres the stroke half its thickness above the bottom. A 2px stroke is
                    // centred 1px up, so it covers exactly the last 2px of the box.
                    val bottom = size.height - bottomBorderHeightPx / 2
                    drawLine(
                        color = dividerBorderColor,
                        start = Offset(0f, bottom),
                        end = Offset(size.width, bottom),
                        strokeWidth = bottomBorderHeightPx,
                    )
                },
        )

        // Header row with days
        Box(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(start = gridSubDividerOffset)
                .fillMaxWidth()
                .height(headerHeight),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Uses the same transition as the body, so header and columns scale and fade together
            // when mode changes.
            AnimatedContent(
                targetState = mode,
                transitionSpec = {
                    val zoomInEnter = scaleIn(
                        animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
                        initialScale = 0.92f,
                    ) + fadeIn(animationSpec = tween(durationMillis = 200))
                    val zoomInExit = scaleOut(
                        animationSpec = tween(durationMillis = 220, easing = LinearOutSlowInEasing),
                        targetScale = 1.02f,
                    ) + fadeOut(animationSpec = tween(durationMillis = 200))
                    val zoomOutEnter = scaleIn(
                        animationSpec = tween(durationMillis = 280, easing = FastOutSlowInEasing),
                        initialScale = 1.06f,
                    ) + fadeIn(animationSpec = tween(durationMillis = 200))
                    val zoomOutExit = scaleOut(
                        animationSpec = tween(durationMillis = 220, easing = LinearOutSlowInEasing),
                        targetScale = 0.96f,
                    ) + fadeOut(animationSpec = tween(durationMillis = 200))
                    // More columns means the grid zooms out.
                    if (targetState.columns > initialState.columns) {
                        zoomOutEnter togetherWith zoomOutExit
                    } else {
                        zoomInEnter togetherWith zoomInExit
                    }
                },
                contentAlignment = Alignment.CenterStart,
                label = "headers_mode_animation",
            ) { currentMode ->
                val columns = currentMode.columns
                // Same width formula as the body columns, so each header cell sits above its day
                // column.
                val headerColumnWidth = (maxWidth - gridSubDividerOffset) / columns

                // Outside DAY_7 the header scrolls with scrollState2, like the body row, which
                // keeps day names over their columns while paging.
                if (currentMode != SchedulesCalendarViewMode.DAY_7) {
                    Row(
                        modifier = Modifier
                            .width(
                                headerColumnWidth * dayListState.size,
                            )
                            .fillMaxHeight()
                            .horizontalScroll(
                                state = scrollState2,
                                enabled = true,
                            ),
                    ) {
                        // One header cell per day, in enum order, filling the header height.
                        dayListState.forEach { day ->
                            SchedulesCalendarViewV2DayHeader(
                                day.day,
                                currentMode,
                                scheduleDayColor,
                                Modifier
                                    .fillMaxHeight()
                                    .width(headerColumnWidth),
                            )
                        }
                    }
                } else {
                    Row(
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // DAY_7 header: every cell is visible at once, so the row does not scroll.
                        dayListState.forEach { day ->
                            SchedulesCalendarViewV2DayHeader(
                                day.day,
                                currentMode,
                                scheduleDayColor,
                                Modifier
                                    .fillMaxHeight()
                                    .width(headerColumnWidth),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Preview with a single schedule on Monday, using the SECOND_BAY fragrance, and data for two bays.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun SchedulesCalendarViewV2Preview() {
    // Colour values are passed as given.
    val firstBayFragrance = FragranceData("Sea Salt & Grapefruit", -16711680)
    // Hours and minutes in DeviceScheduleTimeEntity are given as two integers in that order.
    val scheduleItems =
        listOf(
            ScheduleItem(
                schedule = DiffuserSchedule(
                    id = "1",
                    startTime = DeviceScheduleTimeEntity(9, 10),
                    endTime = DeviceScheduleTimeEntity(11, 50),
                    enabledDaysForFragrance = listOf(1, 0, 4),
                    scheduleIntensity = FragranceIntensity.MEDIUM,
                    lightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
                    diffuserBayType = DiffuserBayType.SECOND_BAY,
                ),
            ),
        )
    // Fragrance for SECOND_BAY, the bay that the previewed schedule uses.
    val secondBayFragrance = FragranceData("Test Fragrance", 65535)

    // PuraTheme supplies the globalDimens that the gesture flag path reads for bottom padding.
    PuraTheme {
        // Only required arguments and a sample padding are set. Mode, bottom sheet state, both
        // scroll states and the view model use their defaults, and the time zone is fixed so the
        // now line follows that zone.
        SchedulesCalendarViewV2(
            daySchedules = mapOf(DeviceScheduleDaysEnum.MONDAY to scheduleItems),
            fragranceData = mapOf(
                DiffuserBayType.FIRST_BAY to firstBayFragrance,
                DiffuserBayType.SECOND_BAY to secondBayFragrance,
            ),
            diffuserTimezoneId = "Europe/Bratislava",
            onEditScheduleClick = { },
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 8.dp,
                top = 64.dp,
                end = 8.dp,
                bottom = 16.dp,
            ),
            longPressedSchedule = { },
            preselectedBay = DiffuserBayType.FIRST_BAY,
            deviceId = "1234",
            overviewScheduleUpdateData = { _, _ -> },
            currentScheduleScreenEvent = SchedulesListScreenEvent(
                screenEvent =
                    toScreenEvent(IntuitiveSchedule.ScheduleSetupLabelState("", false, false)),
                scheduleVariant = ScheduleVariantEvent.INTUITIVE_SCHEDULES_V1,
            ),
            onLogEvent = { },
            snackBarHostState = remember { SnackbarHostState() },
        )
    }
}
