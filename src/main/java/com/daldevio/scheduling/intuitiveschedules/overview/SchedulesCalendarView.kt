/*
 * Draws a scrollable weekly schedule calendar: a fixed hour grid on the left, and beside it a
 * horizontally snapping row of day columns, each holding the schedule blocks for that weekday.
 * SchedulesCalendarView builds fourteen day columns starting tomorrow and places each ScheduleItem
 * by converting its start and end times to fractional hours and multiplying by the hour cell
 * height. One ScrollState is shared by the grid canvas and every day column, so all of them scroll
 * vertically together, and the canvas and column heights are built from the same values. Tapping a
 * block opens the edit callback, or, when its bay has no fragrance data, a dialog that chooses
 * between adding a fragrance and editing. The event text composables shrink or cut their lines
 * during layout and stay undrawn until the text fits.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import androidx.compose.ui.unit.times
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.TextColorTheme
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.scheduling.common.utility.getCurrentDay
import com.daldevio.scheduling.common.utility.getDisplayName
import com.daldevio.scheduling.common.utility.getDisplayTime

import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlin.math.roundToInt
import kotlinx.coroutines.launch

import unnamed.CalendarEventUiInfo
import unnamed.FragranceData
import unnamed.LocalSchedulingFlow
import unnamed.ScheduleEmptyBayDialog
import unnamed.SchedulesCalendarDefaults

@Composable
fun SchedulesCalendarView(
    daySchedules: Map<DeviceScheduleDaysEnum, List<ScheduleItem>>,
    fragranceData: Map<DiffuserBayType, FragranceData>,
    diffuserTimezoneId: String,
    onEditScheduleClick: (ScheduleItem) -> Unit,
    onAddFragrance: (ScheduleItem) -> Unit,
    modifier: Modifier = Modifier,
    autoAlternateFragrancesLimit: Int = 5,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    hourCellHeight: Dp = dimensionResource(R.dimen.schedules_calendar_view_cell_height)
) {
    val intuitiveScheduleSource = LocalSchedulingFlow.current

    // Padding sides are read as left-to-right, so start is the left edge and end is the right edge
    // whatever the locale.
    val topPadding = contentPadding.calculateTopPadding()
    val bottomPadding = contentPadding.calculateBottomPadding()
    val startPadding = contentPadding.calculateStartPadding(LayoutDirection.Ltr)
    val endPadding = contentPadding.calculateEndPadding(LayoutDirection.Ltr)
    val headerHeight = dimensionResource(R.dimen.schedules_calendar_view_header_height)
    val startOffset = dimensionResource(R.dimen.schedules_calendar_view_days_start_offset)
    val lineThickness = 1.dp
    val lineThicknessPx = with(LocalDensity.current) {
        lineThickness.roundToPx()
    }
    // Y position of hour zero inside a day column: the grid's own top offset plus the outer top
    // padding plus the header band. It matches gridTop in ScheduleCalendarGridCanvas, so blocks
    // line up with the hour lines.
    val topPaddingForDayBlocks =
        dimensionResource(R.dimen.schedules_calendar_view_grid_top_offset) + topPadding + headerHeight
    // The time is taken in the diffuser's zone, not the phone's, and is read again on every
    // recomposition. ZoneId.of throws for an unknown id, so diffuserTimezoneId must be a valid
    // zone id.
    val now = LocalTime.now(ZoneId.of(diffuserTimezoneId))
    // For example, at 14:30 the marker sits 14.5 hour cells below topPaddingForDayBlocks.
    val yourNowMarkerOffset =
        topPaddingForDayBlocks + toHours(now.hour, now.minute) * hourCellHeight
    val todayBackgroundColor = colorResource(R.color.cream)

    // Shared by the grid canvas and every day column, so scrolling any of them moves the hour
    // labels and all blocks together.
    val boxScrollState = rememberScrollState()
    // The days list starts with tomorrow, so index 6 is today
    val lazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = 6,
        initialFirstVisibleItemScrollOffset = -lineThicknessPx
    )
    // The day list and today's day are both saved, so they stay fixed for the life of the saved
    // state and keep each other consistent: column index 6 keeps matching currentDayOfTheWeek.
    val calendarDaysHasMarginStart = rememberSaveable { mutableStateOf(createCalendarDays()) }
    val currentDayOfTheWeek = rememberSaveable { getCurrentDay() }
    val scope = rememberCoroutineScope()
    // Saved so that the automatic scroll to the current hour happens once, and not again after the
    // state is restored.
    var hasScrolledToCurrentHour by rememberSaveable { mutableStateOf(false) }
    // Together with selectedItem, this drives the empty-bay dialog; selectScheduleAndShowDialog
    // sets both.
    val emptyEvent = remember { mutableStateOf(false) }
    val selectedItem = remember { mutableStateOf<ScheduleItem?>(null) }

    // Each dialog action hides the dialog first and then hands the stored item to the matching
    // callback: the first adds a fragrance, the second edits, and the third only dismisses.
    if (emptyEvent.value) {
        ScheduleEmptyBayDialog(
            {
                emptyEvent.value = false
                onAddFragrance(selectedItem.value!!)
            },
            {
                emptyEvent.value = false
                onEditScheduleClick(selectedItem.value!!)
            },
            { emptyEvent.value = false }
        )
    }
    Box(
        modifier = modifier.fillMaxWidth()
    ) {
        // Drawn first, so the day columns are painted on top of it. Its top padding includes the
        // header height, so hour zero starts below the day headers.
        ScheduleCalendarGridCanvas(
            hourCellHeight = hourCellHeight,
            contentPadding = PaddingValues(
                start = startPadding,
                top = topPadding + headerHeight,
                end = endPadding,
                bottom = bottomPadding
            ),
            modifier = Modifier
                .verticalScroll(boxScrollState)
                .background(todayBackgroundColor)
        )

        // A solid band over the top of the scrolling grid, drawn after the canvas so it covers
        // hour lines and labels as they scroll up under the day headers.
        Box(
            modifier = Modifier
                .background(todayBackgroundColor)
                .fillMaxWidth()
                .height(topPadding + headerHeight)
        )

        // Starts after startOffset, so the hour labels on the grid stay visible to the left of the
        // day columns.
        BoxWithConstraints(
            modifier = Modifier
                .padding(start = startOffset)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopCenter
        ) {
            val density = LocalDensity.current
            // Converts the available pixel width to dp and splits it three ways, so three day
            // columns fill the width. For example, 1080 px at density 3 is 360 dp, giving 120 dp
            // columns. The guard gives zero width if density is not positive.
            val screenColumnWidth =
                (if (density.density > 0f) constraints.maxWidth / density.density else 0f).dp / 3
            // Every item snaps to the same position, lineThicknessPx before the viewport start.
            // This matches the initial scroll offset, so the columns sit the same way before and
            // after a fling.
            val flingBehavior = rememberSnapFlingBehavior(
                SnapLayoutInfoProvider(
                    lazyListState,
                    object : SnapPosition {
                        override fun position(
                            layoutSize: Int,
                            itemSize: Int,
                            beforeContentPadding: Int,
                            afterContentPadding: Int,
                            itemIndex: Int,
                            itemCount: Int
                        ): Int = -lineThicknessPx
                    }
                )
            )
            LazyRow(
                modifier = Modifier.fillMaxSize(),
                state = lazyListState,
                flingBehavior = flingBehavior
            ) {
                // Keyed by each day's id, so the columns keep their state and scroll position when
                // the list is laid out again.
                itemsIndexed(
                    calendarDaysHasMarginStart.value,
                    key = { _, calendarDay -> calendarDay.id }
                ) { index, calendarDay ->
                    Box(
                        modifier = Modifier
                            .width(screenColumnWidth)
                            .fillMaxHeight()
                            .padding(start = lineThickness)
                    ) {
                        // Each column scrolls vertically with the shared state, so the highlight,
                        // the blocks and the now marker move with the grid.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .verticalScroll(boxScrollState)
                        ) {
                            // Its height, 24 cells plus topPaddingForDayBlocks plus bottomPadding,
                            // equals the grid canvas height, so the shared scroll range is the
                            // same for the columns and the grid.
                            SchedulesCalendarDayHighlight(
                                dayOrdinal = index,
                                modifier = Modifier.height(
                                    24 * hourCellHeight + topPaddingForDayBlocks + bottomPadding
                                )
                            )
                            // Today can appear twice in the fourteen columns. The indicator is
                            // drawn in each, but the flag lets only the first positioned one
                            // trigger the scroll.
                            if (calendarDay.day == currentDayOfTheWeek) {
                                CurrentHourIndicator(
                                    modifier = Modifier
                                        .offset(y = yourNowMarkerOffset)
                                        .onGloballyPositioned { coordinates ->
                                            if (!hasScrolledToCurrentHour) {
                                                // Set before the coroutine starts, so later layout
                                                // passes of either indicator do not queue another
                                                // scroll.
                                                hasScrolledToCurrentHour = true
                                                scope.launch {
                                                    boxScrollState.scrollTo(getCenteredScrollOffset(coordinates))
                                                }
                                            }
                                        }
                                )
                            }
                            // Days with no entry in the map give an empty list and draw no blocks.
                            daySchedules[calendarDay.day].orEmpty().forEach { scheduleItem ->
                                val fragrance = fragranceData[scheduleItem.scheduleEntity.bayType]
                                // Offsets are measured from the top of the scrolling column box,
                                // which already contains the header band and the grid offset.
                                val (yOffset, height) = calculateEventPlacement(
                                    scheduleItem.scheduleEntity,
                                    hourCellHeight,
                                    topPaddingForDayBlocks
                                )
                                // When the bay has no fragrance data, the block is drawn with an
                                // empty name and a color value of 0.
                                SchedulesCalendarViewEvent(
                                    calendarEventUiInfo = CalendarEventUiInfo(
                                        name = fragrance?.name.orEmpty(),
                                        color = fragrance?.placeholderColor ?: 0,
                                        scheduleItem = scheduleItem,
                                        offsetY = yOffset,
                                        height = height,
                                        isHidden = false
                                    )
                                ) {
                                    // A block without fragrance data asks whether to add a
                                    // fragrance or edit the schedule. Blocks with fragrance data
                                    // go straight to editing.
                                    if (fragrance == null) {
                                        selectScheduleAndShowDialog(selectedItem, emptyEvent, scheduleItem)
                                    } else {
                                        onEditScheduleClick(scheduleItem)
                                    }
                                }
                            }
                        }
                        // Placed after the scrolling box in the same column, so the header is
                        // drawn over the blocks and does not scroll.
                        SchedulesCalendarDayHeader(
                            day = calendarDay.day,
                            dayOrdinal = index,
                            dividerColor = todayBackgroundColor,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(topPadding + headerHeight)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws the hour labels and the horizontal grid lines for a whole day. The caller gives it
 * scrolling and background through the modifier.
 */
@Composable
fun ScheduleCalendarGridCanvas(
    hourCellHeight: Dp,
    contentPadding: PaddingValues,
    modifier: Modifier = Modifier
) {
    // The given modifier comes after fillMaxSize, so the caller's verticalScroll and background
    // wrap a box that is already full size.
    val canvasModifier = Modifier.fillMaxSize().then(modifier)

    Box(
        modifier = canvasModifier,
        contentAlignment = Alignment.TopStart
    ) {
        val softDividerColor = colorResource(R.color.schedules_calendar_view_divider_soft)
        val hardDividerColor = colorResource(R.color.schedules_calendar_view_divider_hard)
        val lineThickness = dimensionResource(R.dimen.schedules_calendar_view_grid_divider_thickness)
        val gridSubDividerOffset =
            dimensionResource(R.dimen.schedules_calendar_view_grid_sub_divider_offset)
        val textPadding = dimensionResource(R.dimen.padding_small)

        val topPadding = contentPadding.calculateTopPadding()
        val bottomPadding = contentPadding.calculateBottomPadding()
        val startPadding = contentPadding.calculateStartPadding(LayoutDirection.Ltr)
        val endPadding = contentPadding.calculateEndPadding(LayoutDirection.Ltr)

        val gridTopOffset =
            dimensionResource(R.dimen.schedules_calendar_view_grid_top_offset)

        // Same total height as a day column, as long as the top padding passed in already includes
        // the header height, so both scroll over the same range.
        val canvasHeight =
            24 * hourCellHeight + topPadding + bottomPadding + gridTopOffset

        val localContext = LocalContext.current

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(canvasHeight),
        ) {
            val textPaddingPx = textPadding.toPx()
            val captionTextSize = localContext.resources.getDimension(R.dimen.font_size_caption)
            // Line spacing never drops below SchedulesCalendarDefaults.minHourCellHeight, even
            // when a smaller hourCellHeight is passed.
            val hourHeightPx = max(hourCellHeight, SchedulesCalendarDefaults.minHourCellHeight).toPx()
            val lineThicknessPx = lineThickness.toPx()
            val subDividerOffsetPx = gridSubDividerOffset.toPx()
            val startPaddingPx = startPadding.toPx()
            val endPaddingPx = endPadding.toPx()
            // The y position of the midnight line. The labels are drawn just above each line.
            val gridTop = topPadding.toPx() + gridTopOffset.toPx()
            // A platform Paint is needed because hour labels are drawn with the native canvas
            // drawText, which takes a Paint for color, font and size.
            val paint = Paint().apply {
                color = ContextCompat.getColor(localContext, R.color.schedules_calendar_view_time_text)
                typeface = ResourcesCompat.getFont(localContext, R.font.hkgrotesk_medium)
                textSize = captionTextSize
            }
            var hourOffset = 0f
            // 25 lines so that the last hour is closed at the bottom; every third hour gets a label
            for (hour in 0 until 25) {
                val lineY = gridTop + hourOffset
                // Labelled hours are 0, 3, 6 up to 24. Hour 24 is formatted as hour 0, so the
                // closing line gets the same label as the top line.
                if (hour % 3 == 0) {
                    // The pattern gives the hour without padding plus the AM/PM marker, and
                    // lowercasing with Locale.ROOT gives the same case on every device, for
                    // example "3pm".
                    val label = LocalTime.of(hour % 24, 0)
                        .format(DateTimeFormatter.ofPattern("ha"))
                        .lowercase(Locale.ROOT)
                    // The y value is the text baseline, so the label sits textPadding above its
                    // line, starting at the left padding.
                    drawContext.canvas.nativeCanvas.drawText(label, startPaddingPx, lineY - textPaddingPx, paint)
                    // Labelled hours get the hard color, and the line starts at the left padding,
                    // under the label.
                    drawLine(
                        color = hardDividerColor,
                        start = Offset(startPaddingPx, lineY),
                        end = Offset(size.width - endPaddingPx, lineY),
                        strokeWidth = lineThicknessPx
                    )
                } else {
                    // Unlabelled hours get the soft color, and the line starts subDividerOffset
                    // further right, clear of the label column.
                    drawLine(
                        color = softDividerColor,
                        start = Offset(subDividerOffsetPx + startPaddingPx, lineY),
                        end = Offset(size.width - endPaddingPx, lineY),
                        strokeWidth = lineThicknessPx
                    )
                }
                hourOffset += hourHeightPx
            }
        }
    }
}


/**
 * Header cell for one day column, showing the full day name at its bottom left.
 */
@Composable
fun SchedulesCalendarDayHeader(
    day: DeviceScheduleDaysEnum,
    dayOrdinal: Int,
    dividerColor: Color,
    modifier: Modifier = Modifier
) {
    val horizontalPadding = dimensionResource(R.dimen.padding_small)
    val verticalPadding = dimensionResource(R.dimen.padding_xsmall)
    // Uses the same even or odd rule as SchedulesCalendarDayHighlight, so a header and the column
    // below it share their stripe.
    val highlightColor = if (dayOrdinal % 2 == 0) {
        SchedulesCalendarDefaults.alternateDayColor
    } else {
        Color.Transparent
    }
    Box(
        modifier = modifier
            .drawBehind {
                // The divider color is painted first and the stripe is painted over it, so odd
                // columns show only the divider color.
                drawRect(color = dividerColor)
                drawRect(color = highlightColor)
            },
        contentAlignment = Alignment.BottomStart
    ) {
        Text(
            text = stringResource(id = day.fullForm),
            modifier = Modifier
                .padding(
                    horizontal = horizontalPadding,
                    vertical = verticalPadding
                ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            textAlign = TextAlign.Start,
            style = PuraTheme.typography.caption.copy(
                color = colorResource(R.color.schedules_calendar_view_day_header_text),
                fontWeight = FontWeight.Medium
            )
        )
    }
}

/**
 * Background stripe for a day column: even positions get the alternate day color and odd ones stay
 * transparent, so neighbouring columns differ. Stripes follow the list position, not the weekday.
 */
@Composable
fun SchedulesCalendarDayHighlight(
    dayOrdinal: Int,
    modifier: Modifier = Modifier
) {
    Box(
        modifier = modifier
            .background(
                color = when {
                    (dayOrdinal % 2 == 0) -> {
                        SchedulesCalendarDefaults.alternateDayColor
                    }

                    else -> {
                        Color.Transparent
                    }
                }
            )
            .fillMaxSize()
    )
}

/**
 * One schedule block, placed at its y offset with its height. It shows either the fragrance name
 * or an auto-alternate icon, then the schedule's display name and its time range.
 */
@Composable
fun SchedulesCalendarViewEvent(
    calendarEventUiInfo: CalendarEventUiInfo,
    autoAlternateFragrancesEnabled: Boolean = false,
    onEventClick: () -> Unit
) {
    // True only when the caller passes true and the remote feature flag is also on.
    val isAutoAlternateScheduleEnabled =
        autoAlternateFragrancesEnabled && FeatureFlags.Remote.isAutoAlternateFragrancesEnabled

    val paddingXSmall = dimensionResource(R.dimen.padding_xsmall)
    val padding = dimensionResource(R.dimen.padding_small)
    val cornerRadius = dimensionResource(R.dimen.corner_radius_large)
    val cornerRadiusDp = RoundedCornerShape(
        cornerRadius
    )

    // Order matters: the auto-alternate color wins over everything else. Otherwise enabled,
    // visible schedules use the fragrance color at full strength, and all other schedules use it
    // at 50% alpha over a 5% black tint.
    val backgroundColour: Color = when {

        (isAutoAlternateScheduleEnabled) ->
            colorResource(id = R.color.auto_alternate_fragrance_old_calender_block_color)

        (calendarEventUiInfo.scheduleItem.isEnabled && !calendarEventUiInfo.isHidden) ->
            Color(calendarEventUiInfo.color)

        else -> {
            Color(calendarEventUiInfo.color).copy(alpha = 0.5f)
                .compositeOver(Color.Black.copy(alpha = 0.05f))
        }
    }
    // The text color follows the block's own color, using white on colors that TextColorTheme
    // rates LIGHT and the primary text color otherwise.
    val textColour: Color = when {
        (isAutoAlternateScheduleEnabled) -> PuraTheme.colors.textPrimary
        TextColorTheme.getThemeForColor(calendarEventUiInfo.color) == TextColorTheme.LIGHT ->
            colorResource(R.color.white)

        else -> PuraTheme.colors.textPrimary
    }

    // The accessibility label uses the schedule name, falls back to the schedule id, and uses an
    // empty string if both are null.
    val scheduleCDName = calendarEventUiInfo.scheduleItem
        .scheduleEntity.scheduleName?.value ?: calendarEventUiInfo.scheduleItem
        .scheduleEntity.scheduleId ?: ""
    val eventContentDescription = stringResource(
        R.string.cd_schedule_with_schedule_name,
        scheduleCDName
    )

    // Short blocks get a much smaller vertical inner padding. For example, with an 8 dp small
    // padding, any block under 32 dp tall uses padding_xxsmall.
    val avoidContentCuttingDownPadding = when {
        (calendarEventUiInfo.height < 4 * padding) ->
            dimensionResource(id = R.dimen.padding_xxsmall)

        else -> padding
    }


    // Shadow and background come before the fixed height and the click area, so the rounded shape,
    // the shadow and the touch target cover the whole block. The inner padding comes after, so it
    // only shrinks the content.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .offset(y = calendarEventUiInfo.offsetY)
            .padding(horizontal = paddingXSmall)
            .shadow(
                dimensionResource(R.dimen.schedules_calendar_view_event_elevation),
                cornerRadiusDp,
                spotColor = colorResource(R.color.schedules_calendar_view_item_shadow_color),
                ambientColor = colorResource(R.color.schedules_calendar_view_item_shadow_color)
            )
            .background(backgroundColour, shape = cornerRadiusDp)
            .fillMaxWidth()
            .height(calendarEventUiInfo.height)
            .clickable { onEventClick() }
            .padding(
                horizontal = padding,
                vertical = avoidContentCuttingDownPadding,
            )
            .semantics { contentDescription = eventContentDescription }
    ) {
        if (isAutoAlternateScheduleEnabled) {
            CalendarViewEventAutoAlternateFragrancesIcon(textColour)
        } else {
            CalendarViewEventNameText(calendarEventUiInfo.name, textColour)
        }
        Spacer(modifier = Modifier.height(paddingXSmall))
        CalendarViewEventDetailsText(
            calendarEventUiInfo.scheduleItem.scheduleEntity.getDisplayName(LocalContext.current),
            textColour
        )
        Spacer(modifier = Modifier.height(paddingXSmall / 2))
        CalendarViewEventDetailsText(
            "${
                calendarEventUiInfo.scheduleItem.scheduleEntity.startTime.getDisplayTime()
            } - " +
                    calendarEventUiInfo.scheduleItem.scheduleEntity.endTime.getDisplayTime(),
            textColour
        )
    }
}

/**
 * Icon shown in place of the fragrance name when auto-alternate is active, tinted with the block's
 * text color.
 */
@Composable
fun CalendarViewEventAutoAlternateFragrancesIcon(textColor: Color) {
    Icon(
        painter = painterResource(R.drawable.ic_auto_alternate_fragrances),
        contentDescription = stringResource(R.string.cd_auto_alternate_fragrances_image),
        modifier = Modifier
            .size(PuraTheme.globalDimens.xSmallIcon),
        tint = textColor
    )
}


/**
 * Fits a title into the space it is given by laying it out again at smaller sizes until it fits,
 * keeping it hidden until then.
 */
@Composable
fun CalendarViewEventNameText(
    text: String,
    textColour: Color,
    modifier: Modifier = Modifier
) {
    val baseTextSize = fontDimenResource(R.dimen.schedules_calendar_view_event_title_font_size)
    val textStyle = TextStyle(
        color = textColour,
        fontSize = baseTextSize,
        fontWeight = FontWeight.W600,
        fontFamily = apercuPro
    )
    // All three states are keyed on the text, so a new name starts again at full size, two lines
    // and hidden.
    var textSize by remember(text) { mutableFloatStateOf(1f) }
    var maxLines by rememberSaveable(text) { mutableIntStateOf(2) }
    var shouldDraw by rememberSaveable(text) { mutableStateOf(false) }

    Text(
        text = text,
        maxLines = maxLines,
        overflow = TextOverflow.Ellipsis,
        style = textStyle.copy(
            fontSize = baseTextSize * textSize,
        ),
        modifier = Modifier
            .drawWithContent {
                // Layout still runs while shouldDraw is false; only drawing is skipped, so
                // oversized passes are never seen.
                if (shouldDraw) drawContent()
            }
            .then(modifier),
        onTextLayout = { result ->
            val textDoesNotFit =
                result.multiParagraph.height > result.layoutInput.constraints.maxHeight

            if (textDoesNotFit) {
                // Shrink the text step by step until it fits, and stay hidden meanwhile
                shouldDraw = false
                // Each overflowing pass shrinks the font by 10% of the base, never below 10%, and
                // forces one line, then lays out again. After three overflowing passes the scale
                // is 0.7.
                textSize = (textSize - 0.1f).coerceAtLeast(0.1f)
                // Only the first overflowing pass changes maxLines, so later passes just keep
                // shrinking the font.
                if (maxLines > 1) {
                    maxLines = 1
                }
            } else {
                shouldDraw = true
            }
        },
    )
}

/**
 * Detail line that first tries two lines, drops to one if that overflows, and is only drawn when
 * the result fits the height.
 */
@Composable
fun CalendarViewEventDetailsText(
    text: String,
    textColour: Color,
    modifier: Modifier = Modifier
) {
    val textStyle = TextStyle(
        color = textColour,
        fontSize = fontDimenResource(R.dimen.schedules_calendar_view_event_description_font_size),
        fontFamily = apercuPro,
        lineHeight = fontDimenResource(R.dimen.schedules_calendar_view_event_description_line_height)
    )

    // Both states are keyed on the text, so new text starts again at two lines and hidden.
    var linesState by rememberSaveable(text) {
        mutableIntStateOf(2)
    }
    var shouldDrawState by rememberSaveable(text) {
        mutableStateOf(false)
    }

    Text(
        text = text,
        style = textStyle,
        modifier = Modifier
            .drawWithContent {
                // Layout still runs while shouldDrawState is false; only drawing is skipped.
                if (shouldDrawState) drawContent()
            }
            .then(modifier),
        overflow = TextOverflow.Ellipsis,
        maxLines = linesState,
        onTextLayout = { result ->
            if (linesState > 1 && result.didOverflowHeight) {
                linesState = 1
            } else {
                // The text is drawn only when its height is below the limit, so at one line text
                // that still does not fit stays hidden instead of being cut.
                shouldDrawState = result.layoutInput.constraints.maxHeight > result.multiParagraph.height
            }
        })
}

/**
 * Preview of the now marker by itself inside a 30 dp tall box.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun CurrentHourIndicatorPreview() {
    Box(
        modifier = Modifier
            .height(30.dp),
        contentAlignment = Alignment.Center
    ) {
        CurrentHourIndicator()
    }
}

/**
 * Marker for the current time: a black line across the width with a ring at its left end. It is
 * drawn at y zero of its own canvas, so the caller's offset sets where it appears.
 */
@Composable
fun CurrentHourIndicator(modifier: Modifier = Modifier) {
    val radius = dimensionResource(id = R.dimen.schedules_calendar_view_current_hour_indicator_radius)
    val strokeWidth =
        dimensionResource(id = R.dimen.schedules_calendar_view_current_hour_indicator_stroke)
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .background(Color.White)
    ) {
        val radiusPx = radius.toPx()
        val strokeWidthPx = strokeWidth.toPx()
        // The line ends one radius short of the right edge, and the round cap extends it by half
        // the stroke.
        drawLine(
            color = Color.Black,
            start = Offset.Zero,
            end = Offset(size.width - radiusPx, 0f),
            strokeWidth = strokeWidthPx,
            cap = StrokeCap.Round
        )
        val circleCenter = Offset(radiusPx, 0f)
        // The white fill covers the line under the ring, so the ring looks hollow.
        drawCircle(
            color = Color.White,
            radius = radiusPx,
            center = circleCenter
        )
        drawCircle(
            color = Color.Black,
            radius = radiusPx,
            center = circleCenter,
            style = Stroke(
                width = strokeWidthPx,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round
            )
        )
    }
}

/**
 * Preview of one 50 dp block inside a 100 by 300 dp box.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun SchedulesCalendarViewEventPreview() {
    Box(
        modifier = Modifier
            .size(100.dp, 300.dp), contentAlignment = Alignment.TopStart
    ) {
        SchedulesCalendarViewEvent(
            calendarEventUiInfo = CalendarEventUiInfo(
                name = "Fragrance name",
                color = 0x0000FFFF,
                scheduleItem = ScheduleItem(
                    DiffuserSchedule(
                        "1",
                        DeviceScheduleTimeEntity(hours = 9, minutes = 10),
                        DeviceScheduleTimeEntity(hours = 11, minutes = 50),
                        listOf(1, 0, 4),
                        FragranceIntensity.MEDIUM,
                        DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
                        DiffuserBayType.SECOND_BAY
                    )
                ),
                offsetY = 0.dp,
                height = 50.dp,
                isHidden = false,
            )
        ) { }
    }
}


/**
 * Preview of the full calendar with one Monday schedule in the second bay.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
fun SchedulesCalendarViewPreview() {
    val firstFragrance = FragranceData("Sea Salt & Grapefruit", -16711680)
    val scheduleItems = listOf(
        ScheduleItem(
            DiffuserSchedule(
                "1",
                DeviceScheduleTimeEntity(hours = 9, minutes = 10),
                DeviceScheduleTimeEntity(hours = 11, minutes = 50),
                listOf(1, 0, 4),
                FragranceIntensity.MEDIUM,
                DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
                DiffuserBayType.SECOND_BAY
            )
        )
    )
    val secondFragrance = FragranceData("Test Fragrance", 0x0000FFFF)
    PuraTheme {
        SchedulesCalendarView(
            daySchedules = mapOf(DeviceScheduleDaysEnum.MONDAY to scheduleItems),
            fragranceData = mapOf(
                DiffuserBayType.FIRST_BAY to firstFragrance,
                DiffuserBayType.SECOND_BAY to secondFragrance
            ),
            diffuserTimezoneId = "Europe/Bratislava",
            onEditScheduleClick = {},
            onAddFragrance = {},
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 8.dp,
                top = 64.dp,
                end = 8.dp,
                bottom = 16.dp
            )
        )
    }
}

/**
 * The item is stored before the flag is set, so the dialog's callbacks find a non-null selection
 * when it shows.
 */
private fun selectScheduleAndShowDialog(
    selectedItem: androidx.compose.runtime.MutableState<ScheduleItem?>,
    emptyEvent: androidx.compose.runtime.MutableState<Boolean>,
    scheduleItem: ScheduleItem
) {
    selectedItem.value = scheduleItem
    emptyEvent.value = true
}

/**
 * Builds 14 day columns, two full weeks, starting from the day after today.
 */
private fun createCalendarDays(): List<SchedulesCalendarDay> {
    val days = DeviceScheduleDaysEnum.entries.toTypedArray()
    val currentDay = getCurrentDay()
    val calendarDays = mutableListOf<SchedulesCalendarDay>()
    (0 until 14).forEach { index ->
        val dayOrdinal = (currentDay.ordinal + index + 1) % days.size
        calendarDays.add(SchedulesCalendarDay(index, days[dayOrdinal]))
    }
    return calendarDays
}

// Scroll offset that puts the given element in the vertical middle of its parent
private fun getCenteredScrollOffset(coordinates: LayoutCoordinates): Int {
    // Measured against the scrolling column box, which is as tall as the whole day, so this is the
    // marker's distance from the top of the content.
    val positionY = coordinates.positionInParent().y.roundToInt()
    val parentHeight = coordinates.parentLayoutCoordinates?.size?.height ?: positionY
    // For example, y 1200 in a 2000 px parent gives 200. Results below zero are clamped to the
    // top. Without a parent, the offset becomes half of y.
    return maxOf(positionY - parentHeight / 2, 0)
}

// Returns the event's y offset and height
private fun calculateEventPlacement(
    schedule: DiffuserSchedule,
    hourCellHeight: Dp,
    topOffset: Dp
): Pair<Dp, Dp> {
    val startTime = schedule.startTime
    val startHours = toHours(startTime.hours, startTime.minutes)
    val endTime = schedule.endTime
    val endHours = toHours(endTime.hours, endTime.minutes)
    // For example, 9:10 to 11:50 with 60 dp cells starts at topOffset plus 550 dp and is 160 dp
    // tall plus 2 dp, so 162 dp.
    val yOffset = topOffset + hourCellHeight * startHours
    // The 2 dp added to the height is why a block reaches slightly past its end time.
    val height = hourCellHeight * (endHours - startHours) + 2.dp
    return yOffset to height
}

/**
 * Converts a clock time to fractional hours, for example 14:45 to 14.75.
 */
private fun toHours(hours: Int, minutes: Int): Float = hours + minutes / 60f
