package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.apercuPro
import unnamed.ColorRes2
import unnamed.OnboardingStrings
import unnamed.ScheduleStringIds

/**
 * A banner warning about a schedule that runs past midnight. It offers a learn-more tap and a
 * dismiss button.
 */
@Composable
fun OverMidnightScheduleWarning(
    visible: Boolean,
    onLearnMoreClick: () -> Unit,
    onDismissClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dimens = PuraTheme.globalDimens

    // Entering waits 250 ms and then expands over 100 ms, so the banner is fully shown about 350
    // ms after visible turns true. Leaving starts at once and takes 100 ms.
    AnimatedVisibility(
        modifier = modifier,
        visible = visible,
        enter = expandVertically(
            animationSpec = tween(
                delayMillis = 250,
                durationMillis = 100,
            ),
        ),
        exit = shrinkVertically(
            animationSpec = tween(
                durationMillis = 100,
            ),
        ),
    ) {
        val warningText = stringResource(id = ScheduleStringIds.schedules_overview_over_midnight_warning_text)
        val learnMoreText = stringResource(
            id = ScheduleStringIds.schedules_overview_over_midnight_warning_learn_more,
        )
        val annotatedText = buildAnnotatedString {
            withStyle(
                style = ParagraphStyle(
                    textAlign = TextAlign.Start,
                    lineHeight = PuraTheme.globalDimens.lineHeightCaption
                ),
            ) {
                withStyle(
                    style = SpanStyle(
                        color = colorResource(id = ColorRes2.white),
                        fontSize = PuraTheme.globalDimens.fontSizeCaption,
                        fontWeight = FontWeight.Normal,
                        fontFamily = apercuPro,
                        letterSpacing = 0.sp,
                    ),
                ) {
                    append(warningText)
                    // The line break puts the link on its own line. The underline span is nested
                    // inside the white caption span, so the link keeps the same colour, size and
                    // font.
                    append("\n")
                    withStyle(
                        style = SpanStyle(
                            textDecoration = TextDecoration.Underline,
                        ),
                    ) {
                        append(learnMoreText)
                    }
                }
            }
        }

        // enabled = false means the row's own background never reacts to taps. Only the text and
        // the dismiss button do.
        Row(
            modifier = Modifier
                .background(PuraTheme.colors.onSurface)
                .clickable(enabled = false) { }
                .padding(horizontal = dimens.paddingLarge, vertical = dimens.paddingNormal),
            horizontalArrangement = Arrangement.spacedBy(dimens.paddingSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The whole text is tappable, including the warning sentence and not just the
            // underlined link. weight(1f) gives the text the width left over after the button, so
            // long text wraps instead of pushing the dismiss button out of the row.
            Text(
                text = annotatedText,
                modifier = Modifier
                    .clickable { onLearnMoreClick() }
                    .weight(weight = 1f),
            )
            TextButton(onClick = onDismissClick) {
                OnboardingStrings.dismiss()
            }
        }
    }
}

@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFF,
)
@Composable
fun OverMidnightScheduleWarningPreview() {
    PuraTheme {
        OverMidnightScheduleWarning(
            visible = true,
            onLearnMoreClick = {},
            onDismissClick = {},
        )
    }
}
