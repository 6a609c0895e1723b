/*
 * Renders a scrollable list of diffuser schedules, grouped by bay, using Jetpack Compose.
 * ScheduleListView walks the fragranceData entries in map order. For each bay it emits a header
 * (or a spacer), then either one ScheduleListItem per schedule or a ScheduleListEmptyItem with an
 * add button. Each item places the name, days and time in a vertical chain, with a switch (or
 * spinner) and a fragrance chip on the right. A click on an item belonging to a dummy fragrance
 * goes through a confirm dialog, driven by the shared showDialog and selectedSchedule state; any
 * other click goes straight to onEditScheduleClick.
 */
package unnamed

import androidx.annotation.ColorInt
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.entities.DiffuserBayType

/**
 * One schedule card. The whole card is clickable and calls onEditScheduleClick, while the switch
 * reports the item together with its requested enabled state through onScheduleStateToggleChanged.
 */
@Composable
fun ScheduleListItem(
    fragranceName: String,
    @ColorInt backgroundColor: Int,
    scheduleItem: ScheduleItem,
    onScheduleStateToggleChanged: (ScheduleItem, Boolean) -> Unit,
    onEditScheduleClick: () -> Unit
) {
    val itemPaddingXSmall = dimensionResource(id = DimenResIds.padding_xsmall)
    val itemPaddingSmall = dimensionResource(id = DimenResIds.padding_small)
    val itemPaddingMedium = dimensionResource(id = DimenResIds.padding_normal)
    val cornerRadius = dimensionResource(id = DimenResIds.corner_radius_small)
    // clickable sits before padding, so the click and ripple area covers the full rounded
    // background, including the inner padding, not just the content.
    val modifier = Modifier
        .fillMaxSize()
        .background(color = colorResource(ColorTokens.cream), shape = RoundedCornerShape(cornerRadius))
        .clickable { onEditScheduleClick() }
        .padding(horizontal = itemPaddingMedium, vertical = itemPaddingMedium)

    ConstraintLayout(
        modifier = modifier
    ) {
        // rowRef names the box holding the fragrance chip; the other four refs match the
        // composables of the same names below.
        val (nameRef, toggleSwitchRef, daysRef, timeRef, rowRef) = createRefs()

        val nameDescription = stringResource(id = StringResIds.cd_schedule_name)
        ScheduleNameText(
            scheduleItem = scheduleItem,
            modifier = Modifier.constrainAs(nameRef) {
                start.linkTo(parent.start)
                // The third argument is the gone margin, used only if the toggle box is gone.
                // fillToConstraints makes a long name take the width between the parent start and
                // the toggle instead of running under it.
                end.linkTo(toggleSwitchRef.start, itemPaddingSmall, 0.dp)
                width = Dimension.fillToConstraints
            }
                .padding(bottom = itemPaddingSmall)
                .semantics { contentDescription = nameDescription }
        )

        Box(
            modifier = Modifier.constrainAs(toggleSwitchRef) {
                // The toggle box is constrained only horizontally, so its vertical position is not
                // tied to the name or the text chain.
                end.linkTo(parent.end)
                width = Dimension.wrapContent
            }
        ) {
            // While isLoading is true the spinner replaces the switch, so the user cannot toggle
            // the same schedule again until the caller clears the flag.
            if (scheduleItem.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(dimensionResource(DimenResIds.progress_bar_size_xsmall))
                        .padding(end = dimensionResource(DimenResIds.padding_small_plus)),
                    color = AppTheme.colorScheme.primary,
                    strokeWidth = dimensionResource(DimenResIds.progress_bar_thickness_medium)
                )
            } else {
                val switchDescription = stringResource(id = StringResIds.cd_schedule_switch)
                // checked is read from scheduleItem.isEnabled and no local state is kept. The
                // switch only shows a new position after the caller delivers an updated item.
                ToggleSwitch(
                    checked = scheduleItem.isEnabled,
                    onCheckedChange = { isEnabled ->
                        onScheduleStateToggleChanged(scheduleItem, isEnabled)
                    },
                    modifier = Modifier.semantics { contentDescription = switchDescription },
                    width = ToggleSwitchDefaults.width,
                    height = ToggleSwitchDefaults.height,
                    thumbSize = ToggleSwitchDefaults.thumbSize,
                    thumbPadding = ToggleSwitchDefaults.thumbPadding
                )
            }
        }

        val daysDescription = stringResource(id = StringResIds.cd_schedule_days)
        ScheduleDaysText(
            scheduleDays = scheduleItem.schedule.days,
            modifier = Modifier.constrainAs(daysRef) {
                // The days text is limited to half the width and ends an extra-small margin before
                // the chip box, so a long day list is ellipsized rather than pushed under the
                // chip.
                start.linkTo(parent.start)
                end.linkTo(rowRef.start, itemPaddingXSmall)
            }
                .fillMaxWidth(0.5f)
                .padding(bottom = itemPaddingXSmall)
                .semantics { contentDescription = daysDescription }
        )

        val timeDescription = stringResource(id = StringResIds.cd_schedule_time)
        ScheduleTimeText(
            startTime = scheduleItem.schedule.startTime,
            endTime = scheduleItem.schedule.endTime,
            modifier = Modifier.constrainAs(timeRef) { start.linkTo(parent.start) }
                .semantics { contentDescription = timeDescription }
        )

        // The chip description is a formatted string that receives the bay index as its argument.
        val chipDescription = stringResource(
            id = StringResIds.cd_fragrance_name_chip_box,
            scheduleItem.schedule.bayType.bayIndex
        )
        Box(
            modifier = Modifier.constrainAs(rowRef) {
                end.linkTo(parent.end)
                top.linkTo(daysRef.top)
                bottom.linkTo(timeRef.bottom)
                // The chip box spans from the top of the days text to the bottom of the time text
                // and starts after the days. Together with CenterEnd, this centres the chip
                // vertically beside those two lines and pushes it to the right edge.
                start.linkTo(daysRef.end)
            }
                .fillMaxWidth(0.5f)
                .semantics { contentDescription = chipDescription },
            contentAlignment = Alignment.CenterEnd
        ) {
            ScheduleFragranceNameChip(
                fragranceName = fragranceName,
                backgroundColor = backgroundColor
            )
        }

        // Name, days and time are stacked as one vertical chain spanning the item
        val textChain = createVerticalChain(nameRef, daysRef, timeRef)
        // Anchoring both chain ends to the parent spreads name, days and time over the card height
        // using the chain's default style.
        constrain(textChain) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}

/**
 * Placeholder card for a bay that has no schedules, with a dimmed message and an add button that
 * calls onAddScheduleClick.
 */
@Composable
fun ScheduleListEmptyItem(
    onAddScheduleClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(
                color = colorResource(id = ColorTokens.cream),
                shape = RoundedCornerShape(AppTheme.spacing.cornerRadiusMedium)
            )
            .padding(AppTheme.spacing.paddingLarge),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = StringResIds.schedules_overview_no_schedules_set),
            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            style = AppTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(AppTheme.spacing.large))
        AddScheduleButton(
            text = stringResource(id = StringResIds.schedules_overview_add_new_schedule),
            onClick = onAddScheduleClick,
        )
    }
}

/**
 * Entry point of the list. Bays are taken from fragranceData, so a bay that appears only in
 * baySchedules is never shown. Clicks on items are routed either to a confirm dialog or directly
 * to the edit callback.
 */
@Composable
fun ScheduleListView(
    baySchedules: Map<DiffuserBayType, List<ScheduleItem>>,
    fragranceData: Map<DiffuserBayType, SchedulesOverviewFragranceData>,
    onAddScheduleClick: (DiffuserBayType) -> Unit,
    onEditScheduleClick: (ScheduleItem) -> Unit,
    onAddFragrance: (type: DiffuserBayType) -> Unit,
    onScheduleStateToggleChanged: (ScheduleItem, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp)
) {
    // Remembered across recompositions; it controls whether the confirm dialog is composed at all.
    var showDialog by remember { mutableStateOf(false) }

    // Holds the schedule whose click opened the dialog, so the dialog callbacks know which item
    // and which bay to act on.
    var selectedSchedule by remember { mutableStateOf<ScheduleItem?>(null) }

    // Sets the schedule before raising the flag, so selectedSchedule is already non-null whenever
    // the dialog is shown.
    fun openScheduleEditor(schedule: ScheduleItem) {
        selectedSchedule = schedule
        showDialog = true
    }

    if (showDialog) {
        // Both confirm paths close the dialog and read selectedSchedule with !!, which relies on
        // openScheduleEditor having set it. The fragrance path passes only the schedule's bay
        // type, while the schedule path passes the whole item. Dismissing only closes the dialog.
        ScheduleConfirmDialog(
            onFragranceConfirmed = {
                showDialog = false
                onAddFragrance(selectedSchedule!!.schedule.bayType)
            },
            onScheduleConfirmed = {
                showDialog = false
                onEditScheduleClick(selectedSchedule!!)
            },
            onDismiss = { showDialog = false }
        )
    }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = values,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(DimenResIds.padding_normal)),
    ) {
        // One group per fragranceData entry, in that map's iteration order. value supplies the
        // chip name, colour and dummy flag for every item of the group.
        for ((key, value) in fragranceData) {
            item {
                // Headers appear only when there is more than one bay. With two entries each group
                // gets a bay header; with a single entry a spacer takes its place.
                if (fragranceData.size > 1) {
                    SchedulesListFragranceHeader(diffuserBayType = key)
                } else {
                    Spacer(modifier = Modifier.height(AppTheme.spacing.large))
                }
            }
            val scheduleItems = baySchedules[key]
            // Both a missing key and an empty list lead to the empty placeholder, whose add
            // callback receives this group's bay key.
            if (!scheduleItems.isNullOrEmpty()) {
                // Items are added without explicit keys, so item identity in the lazy list follows
                // position.
                items(scheduleItems) { scheduleItem ->
                    ScheduleListItem(
                        fragranceName = value.fragranceName,
                        backgroundColor = value.placeholder,
                        scheduleItem = scheduleItem,
                        onScheduleStateToggleChanged = onScheduleStateToggleChanged,
                        onEditScheduleClick = {
                            selectedSchedule = scheduleItem
                            if (value.isDummy) {
                                // Dummy fragrance data sends the click to the confirm dialog
                                // instead of editing at once.
                                openScheduleEditor(scheduleItem)
                            } else {
                                // Real fragrance data opens the editor directly. selectedSchedule
                                // was still updated just above, but no dialog is shown.
                                onEditScheduleClick(scheduleItem)
                            }
                        }
                    )
                }
            } else {
                item {
                    ScheduleListEmptyItem(onAddScheduleClick = { onAddScheduleClick(key) })
                }
            }
        }
    }
}

/**
 * Shows the schedule name produced by TimeFormatter from the whole schedule and the current
 * Android context, in medium weight. Unlike the time and days texts, it sets no line limit or
 * ellipsis.
 */
@Composable
fun ScheduleNameText(
    scheduleItem: ScheduleItem,
    modifier: Modifier = Modifier
) {
    val scheduleName = TimeFormatter.formatScheduleName(scheduleItem.schedule, context = LocalContext.current)
    val scheduleNameTextSize = DesignSystemUtils.fontDimenResource(id = SchedulesDimenResIds.schedules_list_view_item_schedule_name_text_size)
    val scheduleNameLineHeight = DesignSystemUtils.fontDimenResource(id = SchedulesDimenResIds.schedules_list_view_item_schedule_name_line_height)
    Text(
        text = scheduleName,
        modifier = modifier,
        style = TextStyle(
            color = AppTheme.colorScheme.onSurface,
            fontSize = scheduleNameTextSize,
            fontWeight = FontWeight.Medium,
            fontFamily = appFontFamily,
            lineHeight = scheduleNameLineHeight
        )
    )
}

@Composable
fun ScheduleTimeText(
    startTime: DeviceScheduleTimeEntity,
    endTime: DeviceScheduleTimeEntity,
    modifier: Modifier = Modifier
) {
    // The two times are joined by a spaced hyphen. If formatTime returned "08:00" and "10:00", the
    // text would be "08:00 - 10:00". It is limited to one ellipsized line.
    val time = TimeFormatter.formatTime(startTime) + " - " + TimeFormatter.formatTime(endTime)
    val scheduleDetailsTextSize = DesignSystemUtils.fontDimenResource(id = SchedulesDimenResIds.schedules_list_view_item_schedule_details_text_size)
    val scheduleDetailsLineHeight = DesignSystemUtils.fontDimenResource(id = SchedulesDimenResIds.schedules_list_view_item_schedule_details_line_height)
    Text(
        text = time,
        modifier = modifier,
        style = TextStyle(
            color = AppTheme.colorScheme.onSurface,
            fontSize = scheduleDetailsTextSize,
            fontWeight = FontWeight.Normal,
            fontFamily = appFontFamily,
            lineHeight = scheduleDetailsLineHeight
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Bay header row: a vial image followed by a formatted bay label that receives
 * diffuserBayType.bayIndex as its argument.
 */
@Composable
fun SchedulesListFragranceHeader(
    diffuserBayType: DiffuserBayType,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // An empty content description marks the vial image as decorative for accessibility
        // services.
        Image(
            painter = painterResource(id = DrawableIds.ic_vial),
            contentDescription = ""
        )
        val bayStyle = TextStyle(
            color = AppTheme.colorScheme.onSurface,
            fontSize = DesignSystemUtils.fontDimenResource(SchedulesDimenResIds.schedules_list_view_item_header_text_size),
            fontWeight = FontWeight.Medium,
            fontFamily = appFontFamily,
            lineHeight = DesignSystemUtils.fontDimenResource(SchedulesDimenResIds.schedules_list_view_item_header_text_line_height)
        )
        Text(
            text = stringResource(id = StringResIds.schedules_overview_list_fragrance_bay, diffuserBayType.bayIndex),
            style = bayStyle,
            modifier = Modifier.padding(
                top = dimensionResource(id = DimenResIds.default_vertical_padding_body_large)
            )
        )
    }
}

/**
 * Turns day values into a label. The list is sorted first, so [b, a] matches a preset that equals
 * [a, b]. A duplicated day, however, keeps the list from equalling a preset unless that preset
 * repeats it too.
 */
@Composable
fun formatDays(days: List<Int>): String {
    val sortedDays = days.sorted()

    return when {
        // Presets are checked in order: weekdays, then everyday, then weekends. The first equal
        // list decides the label.
        sortedDays == ScheduleDay.weekdays -> stringResource(StringResIds.schedules_overview_list_item_weekdays)
        sortedDays == ScheduleDay.everyday -> stringResource(StringResIds.schedules_overview_list_item_everyday)
        sortedDays == ScheduleDay.weekends -> stringResource(StringResIds.schedules_overview_list_item_weekends)
        else -> {
            // Each day value is used as a position in ScheduleDay.entries, so every value must be
            // between zero and the entry count minus one. Otherwise the array access throws.
            val dayEntries = ScheduleDay.entries.toTypedArray()
            val context = LocalContext.current
            // Long-form day names are joined with single spaces. An empty list that matches no
            // preset yields an empty string.
            sortedDays.joinToString(" ") { day -> context.getString(dayEntries[day].longForm) }
        }
    }
}

/**
 * Displays the formatDays result in the detail size with medium weight, on one ellipsized line.
 */
@Composable
fun ScheduleDaysText(
    scheduleDays: List<Int>,
    modifier: Modifier = Modifier,
) {
    val formattedDays = formatDays(scheduleDays)
    val scheduleDetailsTextSize = DesignSystemUtils.fontDimenResource(id = SchedulesDimenResIds.schedules_list_view_item_schedule_details_text_size)
    val scheduleDetailsLineHeight = DesignSystemUtils.fontDimenResource(id = SchedulesDimenResIds.schedules_list_view_item_schedule_details_line_height)
    Text(
        text = formattedDays,
        modifier = modifier,
        style = TextStyle(
            color = AppTheme.colorScheme.onSurface,
            fontSize = scheduleDetailsTextSize,
            fontWeight = FontWeight.Medium,
            fontFamily = appFontFamily,
            lineHeight = scheduleDetailsLineHeight
        ),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Rounded chip with the fragrance name on the given ARGB background colour, limited to one
 * ellipsized line.
 */
@Composable
fun ScheduleFragranceNameChip(
    fragranceName: String,
    @ColorInt backgroundColor: Int
) {
    // TextTone judges the background colour. When it asks for light text the chip uses white; any
    // other tone uses onSurface.
    val textColor = if (TextTone.forBackground(backgroundColor) == TextTone.LIGHT) {
        colorResource(ColorTokens.white)
    } else {
        AppTheme.colorScheme.onSurface
    }
    val fragranceNameDescription = stringResource(id = StringResIds.cd_schedule_fragrance_name)
    Text(
        text = fragranceName,
        modifier = Modifier
            .background(
                color = Color(backgroundColor),
                shape = RoundedCornerShape(AppTheme.spacing.cornerRadiusSmall)
            )
            .padding(
                horizontal = AppTheme.spacing.paddingSmall,
                vertical = dimensionResource(id = SchedulesDimenResIds.schedules_list_view_item_chip_vertical_padding)
            )
            .semantics { contentDescription = fragranceNameDescription },
        style = AppTheme.typography.labelSmall.copy(color = textColor),
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}

/**
 * Flat outlined button with an add icon and a label, all in the primary colour. The disabled
 * content colour is primary at 30 percent alpha.
 */
@Composable
fun AddScheduleButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.semantics { contentDescription?.let { this.contentDescription = it } },
        elevation = ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp,
            hoveredElevation = 0.dp,
            focusedElevation = 0.dp
        ),
        shape = RoundedCornerShape(AppTheme.spacing.cornerRadiusSmall),
        border = BorderStroke(
            dimensionResource(id = SchedulesDimenResIds.schedules_list_view_empty_item_button_stroke_width),
            AppTheme.colorScheme.primary
        ),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = Color.Transparent,
            contentColor = AppTheme.colorScheme.primary,
            disabledContentColor = AppTheme.colorScheme.primary.copy(alpha = 0.3f)
        )
    ) {
        // The empty content description leaves the icon to the button's label for accessibility.
        Icon(
            painter = painterResource(id = CommonDrawableIds.ic_add),
            contentDescription = "",
            modifier = Modifier.size(dimensionResource(id = SchedulesDimenResIds.schedules_overview_ic_add_size)),
            tint = AppTheme.colorScheme.primary
        )
        // This gap between icon and label reuses the large spacing value that also separates the
        // message from the button in the empty item.
        Spacer(modifier = Modifier.width(AppTheme.spacing.large))
        Text(
            text = text,
            style = AppTheme.typography.labelLarge.copy(color = AppTheme.colorScheme.primary)
        )
    }
}
