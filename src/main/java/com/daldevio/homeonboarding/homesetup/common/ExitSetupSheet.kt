/*
 * Shows a bottom sheet asking the user to confirm leaving setup. It offers a filled button that
 * exits and an underlined text button that continues Wi-Fi setup. ExitSetupSheet gets a
 * HomeBaseViewModel from Koin and passes only its logEvent down, so ExitSetupSheetContent depends
 * on a plain function rather than the view model. The content builds one screen event per
 * composition and uses it as the source for both button-tap events. Each tap logs its event first
 * and then calls the matching callback.
 */
package com.daldevio.homeonboarding.homesetup.common

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.Onboarding
import com.daldevio.base.utility.getEnglishString
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.homeonboarding.homesetup.HomeBaseViewModel
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.homeonboarding.R
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.getHomeSetupScreenEvent

@Composable
fun ExitSetupSheet(
    onExitSetupClicked: () -> Unit,
    onContinueWiFiSetupClicked: () -> Unit,
    model: HomeBaseViewModel = koinViewModel<HomeBaseViewModel>()
) {

    // remember(model) keeps the same function reference across recompositions while the model
    // instance is unchanged, so ExitSetupSheetContent receives a stable lambda; a different model
    // produces a new reference.
    val logEvent = remember(model) { model::logEvent }

    ExitSetupSheetContent(
        onExitSetupClicked = onExitSetupClicked,
        onContinueWiFiSetupClicked = onContinueWiFiSetupClicked,
        logEvent = logEvent
    )
}

@Composable
fun ExitSetupSheetContent(
    onExitSetupClicked: () -> Unit,
    onContinueWiFiSetupClicked: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {
    // Captured during composition because the click lambdas run outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    ///////////
    // Analytics
    ///////////
    val screenEvent = getHomeSetupScreenEvent { diffuserSetupVersion, appFlow ->
        Onboarding.ExitSetupConfirmationScreenEvent(
            diffuserSetupVersion,
            appFlow
        )
    }
    HomeSetupAnalyticsScreenLog(screenEvent)

    BottomSheetWithDragIndicator {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32)
        ) {

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            ) {
                Text(
                    text = stringResource(R.string.exit_setup_title),
                    style = PuraTheme.typography.bodyXLarge
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(
                    text = stringResource(R.string.exit_setup_body),
                    style = PuraTheme.typography.body
                )
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            // Read here in composable scope because stringResource cannot be called inside the
            // semantics blocks or onClick lambdas below.
            val primaryButtonText = stringResource(R.string.exit_setup_primary_button)
            val secondaryButtonText =
                stringResource(R.string.exit_setup_secondary_button)
            // The suffix is concatenated directly onto each label with no separator, so any
            // spacing must come from the suffix string itself.
            val buttonSuffix = (stringResource(R.string.cd_global_button_suffix))

            // The resource id is passed alongside the displayed text so the analytics label is
            // resolved from the id through getEnglishString, separately from the localized label
            // shown on screen.
            FilledButton(
                onClick = {
                    onExitSetupButtonTapped(
                        logEvent = logEvent,
                        screenEvent = screenEvent,
                        onExitSetupClicked = onExitSetupClicked,
                        context = context,
                        buttonStringId = R.string.exit_setup_primary_button
                    )
                },
                modifier = Modifier.semantics {
                    // Replaces the content description with label plus suffix. For example, with a
                    // label "Exit" and a suffix " button", accessibility services read "Exit
                    // button".
                    setPrimaryButtonContentDescription(
                        primaryButtonText,
                        buttonSuffix
                    )
                }
            ) {
                ButtonText(primaryButtonText)
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            // Mirrors the primary button: same screenEvent and the same id-based analytics text,
            // but a different callback and the secondary string id.
            TextButton(
                onClick = {
                    onContinueWiFiSetupButtonTapped(
                        logEvent = logEvent,
                        screenEvent = screenEvent,
                        onContinueWiFiSetupClicked = onContinueWiFiSetupClicked,
                        context = context,
                        buttonStringId = R.string.exit_setup_secondary_button
                    )
                },
                modifier = Modifier.semantics {
                    setSecondaryButtonContentDescription(
                        secondaryButtonText,
                        buttonSuffix
                    )
                }
            ) {
                UnderlinedButtonTextNew(secondaryButtonText)
            }

        }
    }
}

private fun onExitSetupButtonTapped(
    logEvent: (AnalyticsEvent) -> Unit,
    onExitSetupClicked: () -> Unit,
    screenEvent: DefaultScreenViewedEvent,
    context: Context,
    buttonStringId: Int
) {
    // Logging happens before onExitSetupClicked, so the tap event is emitted before the exit
    // callback runs.
    logEvent(
        DefaultButtonTappedEvent(
            source = screenEvent,
            buttonText = context.getEnglishString(buttonStringId)
        )
    )
    onExitSetupClicked()
}

private fun SemanticsPropertyReceiver.setPrimaryButtonContentDescription(
    primaryButtonText: String,
    buttonSuffix: String
) {
    // Plain string concatenation. An empty suffix leaves just the label, and an empty label leaves
    // just the suffix.
    contentDescription = (primaryButtonText + buttonSuffix)
}

private fun onContinueWiFiSetupButtonTapped(
    logEvent: (AnalyticsEvent) -> Unit,
    onContinueWiFiSetupClicked: () -> Unit,
    screenEvent: DefaultScreenViewedEvent,
    context: Context,
    buttonStringId: Int
) {
    logEvent(
        DefaultButtonTappedEvent(
            source = screenEvent,
            buttonText = context.getEnglishString(buttonStringId)
        )
    )
    // Called only after the tap event has been passed to logEvent, matching the order used for the
    // exit button.
    onContinueWiFiSetupClicked()

}

private fun SemanticsPropertyReceiver.setSecondaryButtonContentDescription(
    secondaryButtonText: String,
    buttonSuffix: String
) {

    // Same concatenation rule as the primary button, applied to the secondary label.
    contentDescription = (secondaryButtonText + buttonSuffix)
}
