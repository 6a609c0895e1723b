/*
 * Renders a bottom sheet body that shows how much fragrance is left and how long ago it was
 * replaced, with a button to swap or replace it. FragranceUsageBottomSheet reads
 * FragranceUsageData and derives a level with getFragranceLevel to pick the swap button label. It
 * lays out two rounded cards, their text, a tooltip and the button in one ConstraintLayout, and
 * getFragranceLastReplacementLabel turns the day count into a relative phrase. Its only local
 * state is the tooltip visibility flag: the info button toggles it, a tap on the tooltip clears it
 * and a five-second timer resets it. Each button logs a DefaultButtonTappedEvent through logEvent
 * before it runs its callback.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.FragranceUsageScreen
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextWithClickableSubstring as TextWithLink
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.delay
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalyticsLogger
import com.daldevio.devicecontrol.R

/**
 * Apart from the tooltip flag, this holds no state. All data comes from fragranceUsageData, and
 * every tap leaves through one of the three click callbacks, so the caller decides what each one
 * does. In each click handler, logEvent is called synchronously before the matching callback.
 */
@Composable
public fun FragranceUsageBottomSheet(
    onQuestionMarkClick: () -> Unit,
    onSwapFragranceClick: () -> Unit,
    onLearnWhyClick: () -> Unit,
    fragranceUsageData: FragranceUsageData,
    logEvent: (event: DefaultButtonTappedEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Passes the screen object and the current LocalAnalyticsLogger value to AnalyticsScreenLog
    // whenever this function composes.
    AnalyticsScreenLog(FragranceUsageScreen(), LocalAnalyticsLogger.current)
    val howDoesItWorkLink = stringResource(R.string.dialog_fragrance_runtime_header_experiment)
    // Held with remember, so the flag survives recomposition but starts hidden again when the
    // sheet re-enters the composition.
    var isTooltipVisible by remember {
        mutableStateOf(false)
    }
    // Animates the tooltip's alpha between 0 and 1 over 500 ms. The tooltip stays laid out while
    // hidden and only fades, so its place above the info button is always reserved.
    val elevationAnimation by animateFloatAsState(
        targetValue = if (isTooltipVisible) 1f else 0f,
        animationSpec = tween(durationMillis = 500),
        label = "Tooltip visibility animation",
    )
    // Hides the tooltip again five seconds after it was shown.
    LaunchedEffect(isTooltipVisible) {
        // The effect is keyed on the flag, so any change cancels a pending timer. Hiding the
        // tooltip early stops the delay, and showing it again starts a fresh five seconds instead
        // of continuing the old one.
        if (isTooltipVisible) {
            delay(timeMillis = 5000)
            isTooltipVisible = false
        }
    }

    // Only compared against FragranceLevel.HIGH below; every other level falls through to the
    // replace label.
    val twoStateDescription = getFragranceLevel(fragranceUsageData.remainingFraction)

    // The same string is shown on the button and sent as the analytics buttonText, so logged taps
    // record the label the user saw.
    val swapLabel = if (twoStateDescription == FragranceLevel.HIGH) {
        stringResource(R.string.fragrance_usage_try_different_scent)
    } else {
        stringResource(R.string.replace)
    }

    val smallPadding = dimensionResource(id = R.dimen.padding_small)
    val smallPlusPadding =
        dimensionResource(id = R.dimen.padding_small_plus)
    val normalPadding =
        dimensionResource(id = R.dimen.padding_normal)
    val bigPadding = dimensionResource(id = R.dimen.padding_xxlarge)
    // The layout is one vertical chain: the title at the top, the usage card under it, the
    // replacement card under that, and the swap button, whose bottom margin to the parent ends the
    // sheet. The cards are plain background boxes whose heights come from the content placed over
    // them.
    ConstraintLayout(
        modifier = modifier
            .fillMaxWidth()
            .background(
                color = PuraTheme.colors.surface,
            )
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
    ) {
        // References for the fourteen children; each one is attached to a single child below
        // through constrainAs.
        val (
            title,
            helpButton,
            usageCard,
            scentRemainingText,
            levelIndicator,
            learnWhyMessage,
            replacementCard,
            lastReplacementTitle,
            lastReplacementText,
            infoButton,
            swapButton,
            tooltip,
            usageSpacer,
            replacementSpacer,
        ) = createRefs()
        // Declared before the texts it backs so that it draws beneath them, since children
        // declared later draw on top.
        Box(
            modifier = Modifier
                .constrainAs(ref = usageCard) {
                    top.linkTo(anchor = title.bottom, margin = normalPadding)
                    linkTo(start = parent.start, end = parent.end)
                    // Its bottom is tied to usageSpacer, which sits under learnWhyMessage with
                    // height normalPadding. Together with fillToConstraints, this makes the card
                    // grow with the message text and keep normalPadding below it.
                    bottom.linkTo(anchor = usageSpacer.bottom)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .background(
                    color = colorResource(id = R.color.primary_linen),
                    shape = RoundedCornerShape(size = PuraTheme.globalDimens.cornerRadiusNormal),
                ),
        )

        Text(
            text = howDoesItWorkLink,
            style = PuraTheme.typography.titleSemiBold,
            modifier = Modifier
                .constrainAs(ref = title) {
                    start.linkTo(anchor = parent.start)
                    top.linkTo(anchor = parent.top)
                },
        )

        val introductionText = "Scent remaining"
        Text(
            text = introductionText,
            style = PuraTheme.typography.body,
            modifier = Modifier
                .constrainAs(ref = scentRemainingText) {
                    // Positioned against usageCard rather than the parent, so it sits inside the
                    // card, normalPadding in from its top-left corner.
                    start.linkTo(anchor = usageCard.start, margin = normalPadding)
                    top.linkTo(anchor = usageCard.top, margin = normalPadding)
                },
        )

        val questionMarkDescription = stringResource(R.string.cd_more_question_mark_btn)
        // The content description also serves as the analytics buttonText, because the icon button
        // has no visible label.
        IconButton(
            onClick = {
                logEvent.invoke(
                    DefaultButtonTappedEvent(
                        source = FragranceUsageScreen(),
                        buttonText = questionMarkDescription,
                    ),
                )
                onQuestionMarkClick.invoke()
            },
            modifier = Modifier
                .constrainAs(ref = helpButton) {
                    top.linkTo(anchor = parent.top)
                    end.linkTo(anchor = parent.end)
                }
                .size(size = 24.dp),
            content = {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_help_center),
                    contentDescription = questionMarkDescription,
                    modifier = Modifier
                        .size(size = 24.dp),
                )
            },
        )

        // Receives the raw remainingFraction. fillToConstraints with the margins below makes it
        // span the card's width minus normalPadding on each side.
        FragranceLevelIndicator(
            fragranceUsageData.remainingFraction,
            Modifier
                .constrainAs(ref = levelIndicator) {
                    top.linkTo(anchor = scentRemainingText.bottom, margin = normalPadding)
                    linkTo(
                        start = usageCard.start,
                        end = usageCard.end,
                        startMargin = normalPadding,
                        endMargin = normalPadding,
                    )
                    width = Dimension.fillToConstraints
                },
        )

        val learnWhyText = stringResource(
            R.string.learn_why,
        )
        val scentRemainingMessage = stringResource(
            R.string.fragrance_usage_scent_remaining_message,
        )
        // Shows scentRemainingMessage with learnWhyText styled by the SpanStyle. The trailing
        // lambda is the click handler: it logs the tap with learnWhyText and then calls
        // onLearnWhyClick.
        TextWithLink(
            scentRemainingMessage,
            learnWhyText,
            Modifier
                .constrainAs(ref = learnWhyMessage) {
                    top.linkTo(anchor = levelIndicator.bottom, margin = normalPadding)
                    // Only a start margin is given, so the text may run to the card's right edge
                    // without an end inset.
                    linkTo(start = usageCard.start, end = usageCard.end, startMargin = normalPadding)
                    width = Dimension.fillToConstraints
                },
            SpanStyle(color = colorResource(id = R.color.system_call_out_dark)),
            TextStyle(
                color = colorResource(id = R.color.primary_black),
                fontSize = 14.sp,
                fontWeight = FontWeight(400),
                fontFamily = FontFamily(Font(R.font.apercu_regular_pro)),
                lineHeight = 24.sp,
            ),
        ) {
            logEvent.invoke(
                DefaultButtonTappedEvent(
                    source = FragranceUsageScreen(),
                    buttonText = learnWhyText,
                ),
            )
            onLearnWhyClick.invoke()
        }

        // Gives the usage card its bottom inset, because the card's bottom links to this spacer's
        // bottom.
        Spacer(
            modifier = Modifier
                .height(height = normalPadding)
                .constrainAs(ref = usageSpacer) {
                    top.linkTo(anchor = learnWhyMessage.bottom)
                },
        )

        // The second card, chained under the usage card with normalPadding between them; its
        // height comes from replacementSpacer in the same way.
        Box(
            modifier = Modifier
                .background(
                    color = colorResource(id = R.color.primary_linen),
                    shape = RoundedCornerShape(size = PuraTheme.globalDimens.cornerRadiusNormal),
                )
                .constrainAs(ref = replacementCard) {
                    linkTo(start = parent.start, end = parent.end)
                    top.linkTo(anchor = usageCard.bottom, margin = normalPadding)
                    bottom.linkTo(anchor = replacementSpacer.bottom)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                },
        )

        Text(
            text = "Last replacement",
            style = PuraTheme.typography.body,
            modifier = Modifier
                .constrainAs(ref = lastReplacementTitle) {
                    start.linkTo(anchor = replacementCard.start, margin = normalPadding)
                    top.linkTo(anchor = replacementCard.top, margin = normalPadding)
                },
        )

        val moreInfoDescription = stringResource(R.string.cd_more_info_btn)
        // Toggles the tooltip instead of calling out to the caller, so a second tap hides it
        // before the five-second timer does.
        IconButton(
            onClick = {
                logEvent.invoke(
                    DefaultButtonTappedEvent(
                        source = FragranceUsageScreen(),
                        buttonText = moreInfoDescription,
                    ),
                )
                isTooltipVisible = !isTooltipVisible
            },
            modifier = Modifier
                .size(size = dimensionResource(id = R.dimen.small_icon))
                .constrainAs(ref = infoButton) {
                    top.linkTo(anchor = replacementCard.top, margin = normalPadding)
                    end.linkTo(anchor = replacementCard.end, margin = normalPadding)
                },
            content = {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_info),
                    contentDescription = moreInfoDescription,
                    modifier = Modifier
                        .size(size = 20.dp),
                )
            },
        )

        // Counts of more than 90 days switch the text below to the error color: 90 days stays
        // primary_black, while 91 turns system_error_dark.
        val daysSinceRefill = fragranceUsageData.daysSinceRefill
        Text(
            text = getFragranceLastReplacementLabel(daysSinceRefill),
            style = PuraTheme.typography.titleSemiBold,
            color = colorResource(
                id = if (daysSinceRefill > 90) R.color.system_error_dark else R.color.primary_black,
            ),
            modifier = Modifier
                .constrainAs(ref = lastReplacementText) {
                    start.linkTo(anchor = replacementCard.start, margin = normalPadding)
                    top.linkTo(anchor = lastReplacementTitle.bottom, margin = smallPlusPadding)
                },
        )

        // The tooltip bubble with its arrow beneath. Its end is constrained to the parent and its
        // bottom to the info button's top, so it floats above the button, aligned with the sheet's
        // end edge.
        Column(
            modifier = Modifier
                .width(width = 165.dp)
                .alpha(alpha = elevationAnimation)
                .then(
                    if (isTooltipVisible) {
                        // A click handler is attached only while the tooltip is visible, so the
                        // faded-out tooltip does not react to taps over the card.
                        Modifier.clickable(
                            onClick = {
                                isTooltipVisible = false
                            },
                        )
                    } else {
                        Modifier
                    },
                )
                .constrainAs(ref = tooltip) {
                    end.linkTo(anchor = parent.end)
                    bottom.linkTo(anchor = infoButton.top)
                },
        ) {
            // refillDate and refillTime from fragranceUsageData are passed as they are, as format
            // arguments to the string resource.
            Text(
                text = stringResource(
                    R.string.fragrance_usage_inserted_date_and_time,
                    fragranceUsageData.refillDate,
                    fragranceUsageData.refillTime,
                ),
                modifier = Modifier
                    .background(
                        color = colorResource(id = R.color.primary_black),
                        shape = RoundedCornerShape(
                            size = dimensionResource(id = R.dimen.corner_radius_extra_small),
                        ),
                    )
                    .padding(horizontal = normalPadding, vertical = smallPadding),
                color = Color.White,
            )

            // Aligned to the column's end with padding_20 of end padding, which places the arrow
            // near the right side under the bubble.
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_tooltip_arrow),
                contentDescription = stringResource(
                    R.string.cd_more_info_btn,
                ),
                modifier = Modifier
                    .align(alignment = Alignment.End)
                    .padding(end = dimensionResource(id = R.dimen.padding_20)),
                tint = colorResource(id = R.color.primary_black),
            )
        }

        // Bottom inset for the replacement card, built the same way as usageSpacer.
        Spacer(
            modifier = Modifier
                .height(height = normalPadding)
                .constrainAs(ref = replacementSpacer) {
                    top.linkTo(anchor = lastReplacementText.bottom)
                },
        )

        // Logs with swapLabel and then calls onSwapFragranceClick; the same callback runs
        // whichever label is shown.
        FilledButton(
            onClick = {
                logEvent.invoke(
                    DefaultButtonTappedEvent(
                        source = FragranceUsageScreen(),
                        buttonText = swapLabel,
                    ),
                )
                onSwapFragranceClick.invoke()
            },
            modifier = Modifier
                .constrainAs(ref = swapButton) {
                    top.linkTo(anchor = replacementCard.bottom, margin = normalPadding)
                    linkTo(start = parent.start, end = parent.end)
                    // This bottom link closes the vertical chain, so bigPadding sets the empty
                    // space under the button at the end of the sheet.
                    bottom.linkTo(anchor = parent.bottom, margin = bigPadding)
                    width = Dimension.fillToConstraints
                },
            horizontalPadding = PuraTheme.globalDimens.paddingNormal,
            contentPadding = PaddingValues(all = PuraTheme.globalDimens.paddingNormal),
            content = {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_vial_swap_thin),
                    contentDescription = stringResource(id = R.string.cd_swap_image),
                    modifier = Modifier
                        .height(
                            height = dimensionResource(
                                id = R.dimen.bottom_bar_icon_height,
                            )
                        )
                        .padding(
                            end = PuraTheme.globalDimens.paddingSmall,
                        ),
                    tint = PuraTheme.colors.onButton,
                )
                ButtonText(text = swapLabel)
            },
        )
    }
}

/**
 * Maps a day count to a relative phrase: exact days up to 6, whole weeks from 7 to 59 days, and
 * months counted in 30-day blocks with a trailing plus from 60 on. Every branch except 0 wraps the
 * count in fragrance_usage_date_ago.
 */
@Composable
private fun getFragranceLastReplacementLabel(days: Int): String = when (days) {
    // Only exactly zero maps to today; negative values match none of the ranges and reach the
    // month branch.
    0 -> stringResource(R.string.today)
    in 1..6 -> {
        // The day count picks the plural form and is also the format argument, so 3 days yields
        // the plural day string with 3 inserted.
        val dayCount = pluralStringResource(R.plurals.plural_day_days, days, days)
        stringResource(R.string.fragrance_usage_date_ago, dayCount)
    }
    in 7..10 -> {
        // Every value from 7 to 10 gives days / 7 = 1, so this branch always picks the one-week
        // plural form.
        val weekCount = pluralStringResource(R.plurals.plural_week_weeks, days / 7)
        stringResource(R.string.fragrance_usage_date_ago, weekCount)
    }
    in 11..59 -> {
        // Rounded to the nearest whole week.
        val weeks = (days / 7f + 0.5).toInt()
        // For example, 13 days gives 13 / 7 = 1.86, and adding 0.5 gives 2.36, truncated to 2
        // weeks. 59 days gives 8.93, truncated to 8 weeks.
        val weekCount = pluralStringResource(R.plurals.plural_week_weeks, weeks, weeks)
        stringResource(R.string.fragrance_usage_date_ago, weekCount)
    }
    else -> {
        // Integer division truncates: 60 to 89 days give 2, 90 to 119 give 3, and a negative count
        // above -30 gives 0.
        val months = days / 30
        // The plural form is chosen by months, but the inserted text is the number followed by a
        // plus sign, such as 2+ for 75 days.
        val monthCount = pluralStringResource(R.plurals.plural_month_months, months, "$months+")
        stringResource(R.string.fragrance_usage_date_ago, monthCount)
    }
}
