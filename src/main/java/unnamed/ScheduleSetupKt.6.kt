package unnamed

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import com.daldevio.base.entities.DiffuserBayType

@Composable
private fun GetFormattedDaysText(builder: AnnotatedString.Builder, schedule: List<Int>) {
    // Separates the localized "on" prefix from the bold day text that follows it.
    val cutoffChar = " "
    val startText = stringResource(StringResIds.schedule_setup_mad_libs_on) + cutoffChar
    val boldStyle = SpanStyle(fontWeight = FontWeight.Bold)
    // Comparing as a set ignores order and duplicates, so [1, 2] and [2, 1, 1] pick the same
    // branch.
    val scheduleSet = schedule.toSet()
    when (scheduleSet) {
        ScheduleDay.weekdays -> {
            builder.append(startText)
            builder.withStyle(boldStyle) {
                append(stringResource(StringResIds.schedules_overview_list_item_weekdays))
            }
        }

        // "Everyday" reads on its own, so it gets no "on" prefix, unlike the other branches.
        ScheduleDay.everyday -> {
            builder.withStyle(boldStyle) {
                append(stringResource(StringResIds.schedules_overview_list_item_everyday))
            }
        }

        ScheduleDay.weekends -> {
            builder.append(startText)
            builder.withStyle(boldStyle) {
                append(stringResource(StringResIds.schedules_overview_list_item_weekends))
            }
        }

        else -> {
            // Each schedule Int is used as a position in ScheduleDay.entries. A value outside 0
            // until entries.size throws IndexOutOfBoundsException.
            val schedulesArray = ScheduleDay.entries.toTypedArray()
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
    val padding = AppTheme.spacing

    Column(
        modifier = modifier
            .stepModifier()
            .padding(top = padding.x8, bottom = padding.x4),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A step number marks the setup flow. Without one, the list only shows the current
        // fragrance, with no selection or numbering.
        val isSetup: Boolean = stepNumber != null
        if (stepNumber != null) {
            StepNumber(
                number = stepNumber,
                modifier = Modifier.padding(horizontal = padding.x2)
            )
        }
        StepTitle(
            title = stringResource(if (isSetup) StringResIds.schedule_setup_select_fragrance else StringResIds.schedule_setup_current_fragrance),
            modifier = Modifier.padding(
                start = padding.x2,
                end = padding.x2,
                bottom = padding.x8,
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
                StringResIds.cd_select_fragrance_row,
                type.bayIndex,
                fragranceData.name
            )

            FragranceItem(
                data = fragranceData,
                selected = isSetup && type == selectedBay,
                modifier = Modifier
                    .padding(start = padding.x4, end = padding.x4, bottom = padding.x5)
                    .semantics { this.contentDescription = description },
                onClick = {
                    if (type != selectedBay) {
                        onSelectedBayChanged(type)
                    }
                },
                stepNumber = if (isSetup) type.bayIndex else null,
            )
        }
    }
}

/**
 * Styles a schedule-aware circular day button.
 *
 * @param deviceScheduleDaysEnum The [ScheduleDay] being displayed.
 * @param isSelected Whether [deviceScheduleDaysEnum] is currently selected.
 * @param isHighlighted Whether [deviceScheduleDaysEnum] is currently highlighted.
 * @param onCheckedChanged The action to be performed when the button is clicked.
 */
@Composable
fun ScheduleDayButton(
    deviceScheduleDaysEnum: ScheduleDay,
    isSelected: Boolean,
    isHighlighted: Boolean,
    onCheckedChanged: (Boolean) -> Unit,
) {
    val fullForm = stringResource(deviceScheduleDaysEnum.fullForm)
    val pureBlack = colorResource(ColorTokens.pura_black)
    val white = colorResource(ColorTokens.white)
    val buttonSize = dimensionResource(DimenResources.schedule_setup_days_btn_size)
    val orange = AppTheme.colorScheme.orange
    val backgroundCircleRadius =
        dimensionResource(DimenResources.schedule_setup_days_circle_radius)
    val backgroundCircleStrokeWidth =
        dimensionResource(DimenResources.schedule_setup_days_circle_stroke_width)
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
            fontFamily = AppFontFamily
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
