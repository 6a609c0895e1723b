/*
 * Draws one schedule as a rounded, coloured block in the calendar, placed at the vertical offset
 * and height given by its CalendarEventUiInfo. The main composable works out the background and
 * text colours and fades the block for disabled, hidden or unsaved schedules. It picks a
 * decoration by block state (shadow and border, shadow, or stripes), then shows the name or
 * auto-alternate icon, plus details that depend on the view mode. A LaunchedEffect scrolls the
 * block into view when its schedule id matches the conflict id passed in. The striping modifier at
 * the end draws the overlapping look, and the preview renders one sample block.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.TextColorTheme
import com.daldevio.scheduling.common.utility.getDisplayName
import com.daldevio.scheduling.common.utility.getDisplayTime
import com.daldevio.scheduling.intuitiveschedules.overview.ScheduleItem
import com.daldevio.scheduling.intuitiveschedulesversion2.SchedulesCalendarViewBlockStates
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.SchedulesCalendarViewMode

import unnamed.CalendarEventUiInfo
import com.daldevio.scheduling.R.color as ColorRes
import com.daldevio.scheduling.R.dimen as DimenRes
import com.daldevio.scheduling.R.color as ScheduleColorRes
import com.daldevio.scheduling.R.dimen as ScheduleDimenRes
import unnamed.SchedulesCalendarViewV2EventAutoAlternateFragrancesIcon
import unnamed.SchedulesCalendarViewV2EventDetailsText
import unnamed.SchedulesCalendarViewV2EventNameText
import com.daldevio.scheduling.R.string as StringRes

@Composable
fun SchedulesCalendarViewV2Event(
    modifier: Modifier,
    calendarEventUiInfo: CalendarEventUiInfo,
    allowAutoAlternate: Boolean = false,
    states: SchedulesCalendarViewBlockStates = SchedulesCalendarViewBlockStates.SAVED_SCHEDULE,
    scrollIntoViewIfConflictId: String? = null,
) {

    // Remembered so the instance attached to the Column below is the same one the LaunchedEffect
    // later asks to bring into view, across recompositions.
    val conflictDetailsRequester = remember {
        BringIntoViewRequester()
    }

    // Auto-alternate needs both the caller's permission and the remote flag. When on, it replaces
    // the schedule colour, the text colour and the name text.
    val showAutoAlternate =
        allowAutoAlternate && FeatureFlags.Remote.isAutoAlternateFragrancesEnabled
    val paddingXsmall = PuraTheme.globalDimens.paddingXsmall
    val cornerRadius = RoundedCornerShape(dimensionResource(DimenRes.corner_radius_small))
    // Unsaved blocks count as not displayed even when enabled and visible, so they also get the
    // faded background below.
    val shouldEventBeDisplayed =
        calendarEventUiInfo.scheduleItem.isEnabled &&
                !calendarEventUiInfo.isHidden &&
                (states != SchedulesCalendarViewBlockStates.UNSAVED_SCHEDULE)

    val backgroundColor = if (showAutoAlternate) {
        colorResource(ColorRes.auto_alternate_fragrance_color)
    } else {
        Color(calendarEventUiInfo.color)
    }

    // Fading halves the alpha and composites it over 5% black. For example, pure white becomes
    // about 95% white at 52.5% alpha, a slightly greyed translucent tint.
    val actualBackgroundColor = if (shouldEventBeDisplayed) backgroundColor else
        backgroundColor.copy(alpha = 0.5f).compositeOver(Color.Black.copy(alpha = 0.05f))

    val textColor =
        if (showAutoAlternate) {
            PuraTheme.colors.textPrimary
        } else {
            // Contrast is judged from the raw schedule colour, not the faded one: white text when
            // the colour is classed LIGHT, otherwise the primary text colour.
            if (TextColorTheme.getThemeForColor(calendarEventUiInfo.color) == TextColorTheme.LIGHT) {
                colorResource(ColorRes.white)
            } else {
                PuraTheme.colors.textPrimary
            }
        }

    // Falls back from the schedule name to the schedule id, then to an empty string. This value
    // only feeds the accessibility description; the visible name comes from
    // calendarEventUiInfo.name.
    val scheduleName = calendarEventUiInfo.scheduleItem.scheduleEntity.scheduleName
        ?.value
        ?: calendarEventUiInfo.scheduleItem.scheduleEntity.scheduleId
        ?: ""
    val scheduleEvent = stringResource(StringRes.cd_schedule_with_schedule_name, scheduleName)

    // Offset and horizontal padding come before the background, so the fill covers only the inset
    // area. The height is reduced by paddingXxsmall, so a 50.dp block draws 50.dp minus
    // paddingXxsmall tall.
    val calendarEvent = Modifier
        .offset(
            x = 0.dp,
            y = calendarEventUiInfo.offsetY
        )
        .padding(
            horizontal = PuraTheme.globalDimens.paddingXxsmall,
            vertical = 0.dp
        )
        .background(actualBackgroundColor, cornerRadius)
        .fillMaxWidth()
        .height(calendarEventUiInfo.height - PuraTheme.globalDimens.paddingXxsmall)
        .semantics {
            contentDescription = scheduleEvent
        }.then(when (states) {
            // Unsaved blocks get an elevated shadow plus a border following the rounded shape.
            SchedulesCalendarViewBlockStates.UNSAVED_SCHEDULE ->
                Modifier
                    .shadow(
                        elevation = dimensionResource(ScheduleDimenRes.schedules_calendar_view_unsaved_event_elevation),
                        ambientColor = colorResource(ScheduleColorRes.schedules_calendar_view_unsaved_item_shadow_color),
                        spotColor = colorResource(ScheduleColorRes.schedules_calendar_view_unsaved_item_shadow_color)
                    )
                    .border(
                        width = PuraTheme.globalDimens.border2,
                        color = colorResource(ScheduleColorRes.schedules_calendar_view_unsaved_item_border_color),
                        shape = cornerRadius
                    )

            // Saved blocks get a rounded shadow whose ambient and spot colours are cut to 30% and
            // 9% alpha.
            SchedulesCalendarViewBlockStates.SAVED_SCHEDULE ->
                Modifier.shadow(
                    shape = cornerRadius,
                    elevation = dimensionResource(ScheduleDimenRes.schedules_calendar_view_saved_event_elevation),
                    ambientColor = colorResource(ScheduleColorRes.schedules_calendar_view_item_shadow_color)
                        .copy(
                            alpha = .3f,
                        ),
                    spotColor = colorResource(ScheduleColorRes.schedules_calendar_view_item_shadow_color)
                        .copy(
                            alpha = .09f,
                        ),
                )

            // Stripes use the text colour, so they contrast with the block. The modifier clips to
            // the same rounded shape.
            SchedulesCalendarViewBlockStates.OVERLAPPING_SCHEDULE ->
                Modifier.overlappingStripes(color = textColor, shape = cornerRadius)
        })

    val fragranceName = getDisplayName(
        scheduleEntity = calendarEventUiInfo.scheduleItem.scheduleEntity,
        context = LocalContext.current
    )

    // Start and end times, each formatted by getDisplayTime, joined by " - ".
    val calendarEventStartEndTimeString =
        "${calendarEventUiInfo.scheduleItem.scheduleEntity.startTime.getDisplayTime()} -" +
                " ${calendarEventUiInfo.scheduleItem.scheduleEntity.endTime.getDisplayTime()}"

    // DAY_3 and DAY_1 add the fragrance name. Only DAY_1 also adds the time range; any other mode
    // shows just the name or icon.
    val shouldDisplayFragranceNameAndTime =
        calendarEventUiInfo.viewMode == SchedulesCalendarViewMode.DAY_3 ||
                calendarEventUiInfo.viewMode == SchedulesCalendarViewMode.DAY_1

    val shouldFragranceStartAndEndTimes =
        calendarEventUiInfo.viewMode == SchedulesCalendarViewMode.DAY_1


    // Scrolls this event into view when it is the conflicting schedule
    LaunchedEffect(scrollIntoViewIfConflictId) {
        // The effect re-runs only when the conflict id changes. The null check keeps a null
        // conflict id from matching a schedule whose id is also null.
        if (calendarEventUiInfo.scheduleItem.scheduleEntity.scheduleId == scrollIntoViewIfConflictId &&
            scrollIntoViewIfConflictId != null
        ) {
            conflictDetailsRequester.bringIntoView()
        }
    }
    // The caller's modifier is applied after the block's own offset, background and height. The
    // requester comes last so it covers the whole decorated block.
    Column(
        modifier = calendarEvent.then(modifier).bringIntoViewRequester(conflictDetailsRequester),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        if (showAutoAlternate) {
            SchedulesCalendarViewV2EventAutoAlternateFragrancesIcon(
                textColor = textColor
            )
        } else {
            SchedulesCalendarViewV2EventNameText(
                scheduleName = calendarEventUiInfo.name,
                textColor = textColor
            )
        }

        // A full paddingXsmall gap goes before the fragrance line and half of it before the time
        // line.
        if (shouldDisplayFragranceNameAndTime) {
            Spacer(modifier = Modifier.height(paddingXsmall))
            SchedulesCalendarViewV2EventDetailsText(
                detailText = fragranceName,
                textColor = textColor
            )
        }

        if (shouldFragranceStartAndEndTimes) {
            Spacer(modifier = Modifier.height(paddingXsmall / 2))
            SchedulesCalendarViewV2EventDetailsText(
                detailText = calendarEventStartEndTimeString,
                textColor = textColor
            )
        }
    }
}

/**
 * Preview sized 100 by 300 dp showing a 50 dp saved block at offset zero, with auto-alternate left
 * at its default of false.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
fun SchedulesCalendarViewV2EventPreview() {
    Box(
        Modifier
            .size(width = 100.dp, height = 300.dp),
        contentAlignment = Alignment.TopStart
    ) {
        SchedulesCalendarViewV2Event(
            modifier = Modifier,
            calendarEventUiInfo =
                CalendarEventUiInfo(
                    name = "Fragrance name",
                    color = 65535,
                    scheduleItem = ScheduleItem(
                        DiffuserSchedule(
                            scheduleId = "1",
                            startTime = DeviceScheduleTimeEntity(hour = 9, minute = 10),
                            endTime = DeviceScheduleTimeEntity(hour = 11, minute = 50),
                            daysOfWeek = listOf(1, 0, 4),
                            fragranceIntensity = FragranceIntensity.MEDIUM,
                            diffuserLightSettings = DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
                            diffuserBayType = DiffuserBayType.SECOND_BAY
                        )
                    ),
                    offsetY = 0.dp,
                    height = 50.dp,
                    isHidden = false
                )
        )
    }
}

// Draws diagonal semi-transparent stripes over the clipped content
fun Modifier.overlappingStripes(
    shape: RoundedCornerShape,
    stripeWidth: Dp = 20.dp,
    strokeWidth: Float = 10f,
    color: Color
) = this
    .clip(shape)
    .drawWithContent {
        // strokeWidth is used as raw pixels, while stripeWidth is a Dp converted here. Stripe
        // spacing scales with density, but line thickness does not.
        val width = size.width
        val height = size.height
        val stripeWidthPx = stripeWidth.toPx()

        // Content is drawn first so the stripes sit on top of the block's text and background.
        drawContent()
        // Each stripe runs down-left at 45 degrees from (x, 0) to (x - height, height). Starting
        // at width + height and stopping once x reaches -height covers every diagonal that crosses
        // the box. For example, width 100px, height 50px and 20px spacing give lines at x = 150,
        // 130, … -30, which is ten lines.
        var x = width + height
        while (x > -height) {
            drawLine(
                color = color.copy(alpha = 0.5f),
                start = Offset(x, 0f),
                end = Offset(x - height, height),
                strokeWidth = strokeWidth
            )
            // Stepping left by the spacing guarantees the loop ends for any positive stripeWidth.
            x -= stripeWidthPx
        }
    }
