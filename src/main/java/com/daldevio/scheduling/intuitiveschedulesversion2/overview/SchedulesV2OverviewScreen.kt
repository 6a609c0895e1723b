package com.daldevio.scheduling.intuitiveschedulesversion2.overview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.OnboardingStrings
import unnamed.ScheduleStringIds

/**
 * Shows two onboarding actions: continuing setup as the filled primary button and adding another
 * schedule as the secondary text button. It holds no state; each click only calls its callback.
 */
@Composable
fun OnboardingActionPrompt(
    onContinueSetupClick: () -> Unit,
    onAddAnotherScheduleClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val theme = PuraTheme
    val onboardingStrings = OnboardingStrings

    // Content colour also equals the background, so any child that inherits LocalContentColor
    // instead of setting its own colour would not show against the card.
    Card(
        modifier = modifier,
        shape =
            RoundedCornerShape(
                topStart = theme.globalDimens.cornerRadiusXlarge,
                topEnd = theme.globalDimens.cornerRadiusXlarge,
                bottomStart = 0.dp,
                bottomEnd = 0.dp,
            ),
        colors =
            CardColors(
                containerColor = theme.colors.background,
                contentColor = theme.colors.background,
                disabledContainerColor = theme.colors.background,
                disabledContentColor = theme.colors.background,
            ),
        elevation = CardDefaults.elevatedCardElevation(defaultElevation = theme.globalDimens.elevation10),
    ) {
        Column(
            modifier =
                Modifier.padding(
                    vertical = theme.globalDimens.paddingLarge,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            FilledButton(
                onClick = onContinueSetupClick,
                content = onboardingStrings.continueSetupLabel(),
            )
            Spacer(modifier = Modifier.height(theme.globalDimens.paddingSmallPlus))
            TextButton(
                onClick = onAddAnotherScheduleClick,
                content = onboardingStrings.addAnotherScheduleLabel(),
            )
        }
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
private fun OnboardingActionPromptPreview() {
    PuraTheme(OnboardingStrings.FlowPreviewProvider())
}

@Composable
fun OverMidnightScheduleSupportArticleBottomSheet(onCloseClick: () -> Unit) {
    // The article URL comes from a remote feature flag, so the page can change without an app
    // update.
    InAppWebView(
        url = FeatureFlags.Remote.categorizedHelpArticleUrls.features.schedules,
        title =
            stringResource(
                ScheduleStringIds.schedules_overview_over_midnight_warning_help_center,
            ),
        onBack = onCloseClick,
    )
}
