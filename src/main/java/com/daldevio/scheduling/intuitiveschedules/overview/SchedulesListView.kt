/*
 * Renders the schedule overview list: for each bay in the fragrance map it shows a bay header,
 * then one card per schedule or one empty card with an add button. Each schedule card shows a
 * name, a days label, a time range and a fragrance chip, plus a switch that passes toggles to the
 * caller. Tapping an enabled schedule opens a dialog first, while tapping a disabled one goes
 * straight to editing; the dialog's buttons then lead to adding a fragrance or to editing. The
 * list holds only two pieces of state: whether the dialog is visible and which schedule it is
 * about.
 */
package com.daldevio.scheduling.intuitiveschedules.overview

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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.diffuser.DeviceScheduleTimeEntity
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.utility.DeviceScheduleDaysEnum
import com.daldevio.designsystem.components.PuraSwitchDefaults
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.apercuPro
import com.daldevio.designsystem.utility.TextColorTheme
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.scheduling.common.utility.getDisplayName
import com.daldevio.scheduling.common.utility.getDisplayTime
import com.daldevio.scheduling.R
import unnamed.FragranceData
import unnamed.ScheduleEmptyBayDialog
import unnamed.SchedulesOverviewViewModel

/**
 * Builds the list from two maps keyed by bay. The fragrance map decides which bays appear and in
 * what order, and the schedule map supplies each bay's cards. A bay with schedules but no
 * fragrance entry is not shown at all. Every action is sent out through the callbacks, so this
 * composable never changes schedules itself.
 */
@Composable
internal fun ScheduleListView(
    analyticsScreen: DefaultScreenViewedEvent,
    baySchedules: Map<DiffuserBayType, List<ScheduleItem>>,
    fragranceData: Map<DiffuserBayType, FragranceData>,
    onAddScheduleClick: (DiffuserBayType) -> Unit,
    onEditScheduleClick: (ScheduleItem) -> Unit,
    onAddFragrance: (DiffuserBayType) -> Unit,
    onScheduleStateToggleChanged: (ScheduleItem, Boolean) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    diffuserModel: DiffuserModel,
    model: SchedulesOverviewViewModel = viewModel()
) {
    // Remembered across recompositions so the dialog stays open until one of its buttons or a
    // dismiss closes it.
    var showEditDialog by remember { mutableStateOf(false) }

    // The enabled schedule whose card was tapped. The dialog callbacks read it, so it must be set
    // before the dialog is shown.
    var bayWithActiveSchedule by remember { mutableStateOf<ScheduleItem?>(null) }

    // The dialog is composed only while the flag is true. Each of its callbacks clears the flag
    // first, so one choice closes it.
    if (showEditDialog) {
        // The not-null assertions in these callbacks hold because the card click sets the schedule
        // before it sets the flag. Confirm passes that schedule's bay to the add-fragrance
        // callback, and edit passes the schedule itself to the edit callback.
        ScheduleEmptyBayDialog(
            onConfirm = {
                showEditDialog = false
                onAddFragrance(bayWithActiveSchedule!!.scheduleEntity.bayType)
            },
            onDismiss = {
                showEditDialog = false
            },
            onEdit = {
                showEditDialog = false
                onEditScheduleClick(bayWithActiveSchedule!!)
            }
        )
    }
    // Items are spaced evenly by the normal padding dimension. The content padding lets the caller
    // keep the first and last items clear of surrounding bars.
    LazyColumn(
        modifier = modifier
            .fillMaxSize(),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding_normal))
    ) {
        // Each bay adds a header item followed by either its schedule cards or a single empty
        // card. For example, in the preview the first bay gives a header and one card, and the
        // second bay gives a header and an empty card.
        fragranceData.forEach { (bayType, fragrance) ->

            item {
                // The header is left out for the mini model, and a small spacer takes its place,
                // so single-bay devices show no bay label.
                if (!fragranceData.isEmpty() && diffuserModel != DiffuserModel.PURA_MINI) {
                    SchedulesListFragranceHeader(bayType)
                } else {
                    Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
                }
            }

            // A missing key and an empty list are handled the same way below: both show the empty
            // card.
            val schedules = baySchedules[bayType]

            if (!schedules.isNullOrEmpty()) {
                // Each card gets the fragrance name and color of the bay it is listed under, not
                // of the bay stored in the schedule entity.
                items(schedules) { scheduleItem ->
                    ScheduleListItem(fragranceName = fragrance.name,
                        fragranceColor = fragrance.placeholderColor,
                        scheduleItem = scheduleItem,
                        onScheduleStateToggleChanged = { item, isScheduleEnabled ->
                            onScheduleStateToggleChanged(item, isScheduleEnabled)
                        }, onEditScheduleClick = {
                            val hasActiveSchedule = scheduleItem.isEnabled
                            if (hasActiveSchedule) {
                                // Enabled schedules go through the dialog instead of opening the
                                // editor right away. The schedule is stored here for the dialog's
                                // callbacks to use.
                                bayWithActiveSchedule = scheduleItem
                                showEditDialog = true
                            } else {
                                // Disabled schedules skip the dialog and go straight to the
                                // caller's edit callback.
                                onEditScheduleClick(scheduleItem)
                            }
                        })
                }
            } else {
                // Shown in place of cards, so the user can add a first schedule to this bay. The
                // callback receives the bay type, not a schedule.
                item {
                    ScheduleListEmptyItem(
                        onAddScheduleClick = {
                            onAddScheduleClick(bayType)
                        }
                    )
                }
            }

        }
    }
}

/**
 * Row with a vial icon and a label whose string resource is formatted with the bay's index, so
 * each bay gets its own numbered label.
 */
@Composable
fun SchedulesListFragranceHeader(
    diffuserBayType: DiffuserBayType,
    modifier: Modifier = Modifier,
) {
    // Items are aligned to the start and centered vertically, so the icon lines up with the
    // label's middle.
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // An empty content description keeps accessibility services from announcing the icon. The
        // label text next to it names the bay.
        Image(
            painterResource(R.drawable.ic_vial), contentDescription = ""
        )
        // Fragrance bay label
        Text(
            text = stringResource(
                R.string.schedules_overview_list_fragrance_bay, diffuserBayType.bayIndex
            ),
            modifier = Modifier.padding(
                top = dimensionResource(R.dimen.default_vertical_padding_body_large),
            ),
            style = TextStyle(
                color = PuraTheme.colors.textPrimary,
                fontSize = fontDimenResource(id = R.dimen.schedules_list_view_item_header_text_size),
                fontWeight = FontWeight.Medium,
                fontFamily = apercuPro,
                lineHeight = fontDimenResource(id = R.dimen.schedules_list_view_item_header_text_line_height)
            )
        )
    }


}

/**
 * Lays out one schedule card with constraints. The name, days and time are stacked in a vertical
 * chain on the start side, the switch sits at the top end, and the fragrance chip sits at the end
 * beside the days and time. The whole card is clickable and calls the edit callback. The switch
 * reports its new checked value together with this schedule.
 */
@Composable
internal fun ScheduleListItem(
    fragranceName: String,
    fragranceColor: Int,
    scheduleItem: ScheduleItem,
    onScheduleStateToggleChanged: (ScheduleItem, Boolean) -> Unit,
    onEditScheduleClick: () -> Unit
) {
    // Resolved before the layout block because the constraint lambdas use them as margins and
    // paddings.
    val paddingXSmall = dimensionResource(R.dimen.padding_xsmall)
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val schedulesItemPadding = dimensionResource(R.dimen.padding_normal)
    val schedulesItemBackgroundCornerRadius = dimensionResource(id = R.dimen.corner_radius_small)
    // The background is drawn before the click handler and the inner padding. The padded area,
    // rounded cream background included, is therefore all clickable.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .background(
                color = colorResource(R.color.cream),
                shape = RoundedCornerShape(schedulesItemBackgroundCornerRadius)
            )
            .clickable {
                onEditScheduleClick()
            }
            .padding(horizontal = schedulesItemPadding, vertical = schedulesItemPadding)
    ) {
        // One reference per child that takes part in constraints. Names here are only layout
        // handles, separate from the composables they tag.
        val (scheduleNameText,
            scheduleState,
            scheduleDaysText,
            scheduleTimeText,
            scheduleFragranceName) = createRefs()
        // Schedule name
        val scheduleNameDescription = stringResource(R.string.cd_schedule_name)
        // The name ends a small margin before the switch, so a long name wraps or shrinks before
        // it reaches the toggle.
        ScheduleNameText(scheduleItem = scheduleItem, modifier = Modifier
            .constrainAs(scheduleNameText) {
                start.linkTo(parent.start)
                end.linkTo(scheduleState.start, margin = paddingSmall)
            }
            .padding(
                bottom = paddingSmall
            )
            .semantics {
                contentDescription = scheduleNameDescription
            })

        // Schedule state toggle
        Box(modifier = Modifier.constrainAs(scheduleState) {
            // The switch is pinned to the top end. It is not part of the vertical chain, so it
            // does not push the details down.
            top.linkTo(parent.top)
            end.linkTo(parent.end)
        }) {
            // While loading, a spinner replaces the switch. The user therefore cannot toggle the
            // schedule again until the loading flag clears.
            if (scheduleItem.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(dimensionResource(R.dimen.progress_bar_size_xsmall))
                        .padding(
                            end = dimensionResource(R.dimen.padding_small_plus),
                        ),
                    color = PuraTheme.colors.onSurface,
                    strokeWidth = dimensionResource(R.dimen.progress_bar_thickness_medium)
                )
            } else {
                val switchDescription = stringResource(R.string.cd_schedule_switch)
                // The switch shows the enabled state from the schedule item and never changes it
                // locally. It only calls the callback with the requested value, so the shown state
                // changes only when the caller supplies an updated item.
                PuraSwitchNew(checked = scheduleItem.isEnabled, onCheckedChange = {
                    onScheduleStateToggleChanged(scheduleItem, it)
                }, modifier = Modifier.semantics {
                    contentDescription = switchDescription
                }, thumbSize = PuraSwitchDefaults.defaultThumbSizeSmallNew, trackHeight = PuraSwitchDefaults.defaultTrackHeightSmallNew, trackWidth = PuraSwitchDefaults.defaultTrackWidthSmallNew, thumbOffset = PuraSwitchDefaults.defaultThumbOffsetSmallNew)
            }
        }

        // Schedule days text
        val scheduleDaysDescription = stringResource(R.string.cd_schedule_days)
        // Half the card width is kept for the days label. The label is single-line and ellipsized,
        // and its end is linked to the chip so the two do not overlap.
        ScheduleDaysText(
            scheduleItem.scheduleEntity.days, modifier = Modifier
                .constrainAs(scheduleDaysText) {
                    start.linkTo(parent.start)
                    end.linkTo(scheduleFragranceName.start, margin = paddingXSmall)
                }
                .fillMaxWidth(0.5f)
                .padding(
                    bottom = paddingXSmall
                )
                .semantics {
                    contentDescription = scheduleDaysDescription
                }
        )

        // Schedule time text
        val scheduleTimeDescription = stringResource(R.string.cd_schedule_time)
        // Only the start edge is constrained horizontally; the vertical position comes from the
        // chain defined at the end of the layout.
        ScheduleTimeText(scheduleItem.scheduleEntity.startTime,
            scheduleItem.scheduleEntity.endTime,
            Modifier
                .constrainAs(scheduleTimeText) {
                    start.linkTo(parent.start)
                }
                .semantics {
                    contentDescription = scheduleTimeDescription
                })

        // Schedule fragrance name
        val fragranceChipDescription = stringResource(
            R.string.cd_fragrance_name_chip_box,
            scheduleItem.scheduleEntity.bayType.bayIndex
        )
        // The chip's box spans vertically from the top of the days text to the bottom of the time
        // text and takes the other half of the width. The chip is right-aligned inside it, so it
        // sits centered beside those two lines.
        Box(modifier = Modifier
            .constrainAs(scheduleFragranceName) {
                top.linkTo(scheduleDaysText.top)
                bottom.linkTo(scheduleTimeText.bottom)
                end.linkTo(parent.end)
            }
            .fillMaxWidth(0.5f)
            .semantics {
                contentDescription = fragranceChipDescription
            }, contentAlignment = Alignment.CenterEnd) {
            ScheduleFragranceNameChip(fragranceName, fragranceColor)
        }

        // Stack name, days and time vertically
        val scheduleDetailsChain = createVerticalChain(scheduleNameText, scheduleDaysText, scheduleTimeText)
        constrain(scheduleDetailsChain) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }
    }
}


/**
 * Shows the schedule's display name in the medium-weight header style. Any layout constraints come
 * from the modifier passed in.
 */
@Composable
fun ScheduleNameText(scheduleItem: ScheduleItem, modifier: Modifier = Modifier) {
    // The name comes from the schedule entity's `getDisplayName` with the current context.
    val name = scheduleItem.scheduleEntity.getDisplayName(LocalContext.current)
    Text(
        text = name, modifier = modifier, style = TextStyle(
            color = PuraTheme.colors.textPrimary,
            fontSize = fontDimenResource(id = R.dimen.schedules_list_view_item_schedule_name_text_size),
            fontWeight = FontWeight.Medium,
            fontFamily = apercuPro,
            lineHeight = fontDimenResource(id = R.dimen.schedules_list_view_item_schedule_name_line_height)
        )
    )
}

/**
 * Single-line label for the schedule's days. Long custom day lists are cut off with an ellipsis
 * instead of wrapping.
 */
@Composable
fun ScheduleDaysText(scheduleDays: List<Int>, modifier: Modifier = Modifier) {
    val daysString = formatDays(scheduleDays)
    Text(
        text = daysString,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = TextStyle(
            color = PuraTheme.colors.textPrimary,
            fontSize = fontDimenResource(id = R.dimen.schedules_list_view_item_schedule_details_text_size),
            fontWeight = FontWeight.Medium,
            fontFamily = apercuPro,
            lineHeight = fontDimenResource(id = R.dimen.schedules_list_view_item_schedule_details_line_height)
        )
    )
}

/**
 * Sorts the day numbers first, so a match does not depend on their order. The sorted list is then
 * compared for equality with three fixed lists, which gives the weekdays, every day or weekends
 * labels. For example, [1, 0, 4] becomes [0, 1, 4]. If that equals none of the fixed lists, it
 * falls through to the per-day names.
 */
@Composable
private fun formatDays(days: List<Int>): String {
    val sortedDays = days.sorted()
    return when (sortedDays) {
        DeviceScheduleDaysEnum.WEEKDAYS -> stringResource(R.string.schedules_overview_list_item_weekdays)
        DeviceScheduleDaysEnum.EVERYDAY -> stringResource(R.string.schedules_overview_list_item_everyday)
        DeviceScheduleDaysEnum.WEEKENDS -> stringResource(R.string.schedules_overview_list_item_weekends)
        else -> {
            // In the fallback, each day number is used as an index into the enum entries. Values
            // must therefore lie between zero and the entry count minus one.
            val allDays = DeviceScheduleDaysEnum.entries.toTypedArray()
            val context = LocalContext.current
            // Long-form day names are joined with single spaces in ascending order of day number.
            // An empty list yields an empty string unless it equals one of the fixed lists.
            sortedDays.joinToString(" ") {
                context.getString(allDays[it].longForm)

            }
        }
    }
}

/**
 * Joins the start and end times, each formatted by its own display helper, with a spaced hyphen.
 * The result is single-line and ellipsized.
 */
@Composable
fun ScheduleTimeText(
    startTime: DeviceScheduleTimeEntity, endTime: DeviceScheduleTimeEntity, modifier: Modifier = Modifier
) {
    val timeString = "${startTime.getDisplayTime()} - ${endTime.getDisplayTime()}"
    Text(
        text = timeString,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = TextStyle(
            color = PuraTheme.colors.textPrimary,
            fontSize = fontDimenResource(id = R.dimen.schedules_list_view_item_schedule_details_text_size),
            fontWeight = FontWeight.Normal,
            fontFamily = apercuPro,
            lineHeight = fontDimenResource(id = R.dimen.schedules_list_view_item_schedule_details_line_height)
        )
    )
}

/**
 * Draws a pill whose background is the fragrance's integer color. The text color is picked against
 * that background for contrast.
 */
@Composable
fun ScheduleFragranceNameChip(fragranceName: String, coreScentColor: Int) {
    // White text is used when the helper rates the background as the light theme; otherwise the
    // primary text color is used.
    val fragranceNameTextColor = if (TextColorTheme.getThemeForColor(coreScentColor) == TextColorTheme.LIGHT) {
        colorResource(R.color.white)
    } else {
        PuraTheme.colors.textPrimary
    }

    val chipText = stringResource(id = R.string.cd_schedule_fragrance_name)
    // The background comes before the padding, so the color fills the padded pill. Long fragrance
    // names are cut to one line with an ellipsis.
    Text(
        text = fragranceName, modifier = Modifier
            .background(
                color = Color(coreScentColor),
                shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadius100)
            )
            .padding(
                horizontal = PuraTheme.globalDimens.paddingSmallPlus,
                vertical = dimensionResource(R.dimen.schedules_list_view_item_chip_vertical_padding)
            )
            .semantics {
                contentDescription = chipText
            }, overflow = TextOverflow.Ellipsis, maxLines = 1, style = PuraTheme.typography.caption.copy(color = fragranceNameTextColor)
    )
}

/**
 * Cream card with a dimmed message and an add button. The button's click is the callback passed
 * in.
 */
@Composable
fun ScheduleListEmptyItem(
    onAddScheduleClick: () -> Unit, modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(
                color = colorResource(R.color.cream),
                shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall)
            )
            .padding(PuraTheme.globalDimens.paddingLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The message uses the primary text color at 70% alpha, so it reads as secondary to the
        // button below.
        Text(
            text = stringResource(R.string.schedules_overview_no_schedules_set),
            color = PuraTheme.colors.textPrimary.copy(alpha = .7f),
            style = PuraTheme.typography.bodySmall
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
        AddScheduleButton(
            text = stringResource(R.string.schedules_overview_add_new_schedule),
            onClick = onAddScheduleClick
        )
    }
}

/**
 * Outlined, pill-shaped button with an add icon and a label. It has a transparent container, and
 * its border and content use the surface-contrast color.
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
        modifier = modifier.semantics {
            // A content description is set only when one is given. Otherwise the semantics block
            // adds nothing, and the button's text is what gets announced.
            contentDescription?.let {
                this.contentDescription = it
            }
        },
        border = BorderStroke(
            dimensionResource(R.dimen.schedules_list_view_empty_item_button_stroke_width),
            PuraTheme.colors.onSurface
        ),
        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadius100),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = PuraTheme.colors.onSurface,
            containerColor = Color.Transparent,
            disabledContentColor = PuraTheme.colors.onSurface.copy(alpha = 0.3f),
        ),
        // Reset elevation to zero
        elevation = ButtonDefaults.buttonElevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            focusedElevation = 0.dp,
            hoveredElevation = 0.dp,
            disabledElevation = 0.dp,
        )
    ) {
        // An empty description keeps the icon silent; the label next to it names the action.
        Icon(
            painter = painterResource(R.drawable.ic_add),
            contentDescription = "",
            modifier = Modifier.size(
                dimensionResource(
                    id = R.dimen.schedules_overview_ic_add_size,
                )
            ),
            tint = PuraTheme.colors.onSurface
        )
        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
        Text(
            text = text,
            style = PuraTheme.typography.bodySmallSemiBold.copy(color = PuraTheme.colors.onSurface)
        )
    }
}

/**
 * Preview with two bays: the first has one schedule and the second has none. It therefore shows
 * both a filled card and an empty card. With the unknown model, the bay headers are shown.
 */
@Preview(showBackground = true, backgroundColor = 0x00FFFFFF)
@Composable
fun ScheduleListViewPreview() {
    // The schedule's own bay is the second one, but it is placed under the first bay in the map,
    // so its card takes the first bay's fragrance.
    val scheduleItems = listOf(
        ScheduleItem(
            DiffuserSchedule(
                "1", DeviceScheduleTimeEntity(9, 10), DeviceScheduleTimeEntity(11, 50), listOf(1, 0, 4),
                FragranceIntensity.MEDIUM, DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS, DiffuserBayType.SECOND_BAY, 0L
            )
        )
    )
    val emptySchedules = emptyList<ScheduleItem>()
    val fragranceData1 = FragranceData("Sea Salt & Grapefruit", android.graphics.Color.GREEN)
    val fragranceData2 = FragranceData("Test Fragrance", 0x00FFFF)

    PuraTheme {
        val analyticsScreen = DefaultScreenViewedEvent("Screen Name")
        val bayToSchedulesMap = mapOf(
            DiffuserBayType.FIRST_BAY to scheduleItems,
            DiffuserBayType.SECOND_BAY to emptySchedules
        )
        val fragranceDataMap = mapOf(
            DiffuserBayType.FIRST_BAY to fragranceData1,
            DiffuserBayType.SECOND_BAY to fragranceData2
        )

        ScheduleListView(
            analyticsScreen = analyticsScreen,
            baySchedules = bayToSchedulesMap,
            fragranceData = fragranceDataMap,
            onAddScheduleClick = {},
            onEditScheduleClick = {},
            onAddFragrance = {},
            onScheduleStateToggleChanged = { _, _ -> },
            diffuserModel = DiffuserModel.UNKNOWN
        )
    }
}

/**
 * Previews a single disabled card with no loading spinner. Its days [1, 0, 4] are shown sorted as
 * [0, 1, 4], unless that list equals one of the fixed day lists.
 */
@Preview(showBackground = true, backgroundColor = 0x00FFFFFF)
@Composable
fun ScheduleListItemPreview() {
    PuraTheme {
        ScheduleListItem(fragranceName = "Sea Salt & Grapefruit",
            fragranceColor = Color.Red.toArgb(),
            scheduleItem = ScheduleItem(
                DiffuserSchedule(
                    "1",
                    DeviceScheduleTimeEntity(9, 10),
                    DeviceScheduleTimeEntity(11, 50),
                    listOf(1, 0, 4),
                    FragranceIntensity.MEDIUM,
                    DiffuserLightSettings.DEFAULT_LIGHT_SETTINGS,
                    DiffuserBayType.SECOND_BAY,
                    0L
                ), false
            ),
            onScheduleStateToggleChanged = { scheduleItem, isScheduleEnabled -> },
            onEditScheduleClick = {})
    }
}

/**
 * Previews the empty-bay card on its own, with a click handler that does nothing.
 */
@Preview(showBackground = true, backgroundColor = 0x00FFFFFF)
@Composable
fun ScheduleListEmptyItemPreview() {
    PuraTheme {
        ScheduleListEmptyItem(onAddScheduleClick = {})
    }
}
