/*
 * Shows a bottom sheet after an update fails during home setup, offering to restart setup or
 * update later. On composition it logs a screen-viewed event through HomeSetupAnalyticsScreenLog.
 * Each button tap logs a DefaultButtonTappedEvent tagged with that same screen event, then calls
 * the matching callback. The caller owns isLoading: while it is true, the restart button shows
 * progress and ignores taps, but the update-later button still works.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.refresh.common

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.Onboarding
import com.daldevio.base.utility.getEnglishString
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.homeonboarding.R
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.getHomeSetupScreenEvent

@Composable
fun UpdateFailedSheet(onRestartSetupClicked: () -> Unit, onUpdateLaterClicked: () -> Unit, isLoading: Boolean, logEvent: (AnalyticsEvent) -> Unit) {
    // Computed on every composition and reused as the source of both button events, so taps are
    // tied to this screen's event.
    val homeSetupScreenEvent: DefaultScreenViewedEvent = getHomeSetupScreenEvent(Onboarding::DiffuserUpdateFailedScreenEvent)
    HomeSetupAnalyticsScreenLog(screenEvent = homeSetupScreenEvent)
    // Read here because getEnglishString needs a Context, and the onClick lambdas are not
    // composable, so they cannot read LocalContext themselves.
    val context = LocalContext.current
    BottomSheetWithDragIndicator {

        Column(
            modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the title and body get horizontal padding. The buttons below sit in the outer
            // column, which pads only the bottom.
            Column(
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(id = R.string.ota_failed_sheet_title),
                    style = PuraTheme.typography.bodyXLarge
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(
                    text = stringResource(id = R.string.ota_failed_sheet_body),
                    style = PuraTheme.typography.body
                )
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            // Taps while isLoading is true do nothing: no event is logged and
            // onRestartSetupClicked is not called, so repeated taps during a pending restart are
            // dropped.
            FilledButton(
                onClick = {
                    if(!isLoading) {
                        // The event is logged before the callback runs, so the tap is recorded
                        // even if the callback leaves this screen.
                        logEvent.invoke(
                            DefaultButtonTappedEvent(
                                source = homeSetupScreenEvent,
                                buttonText = context.getEnglishString(R.string.ota_failed_restart_setup_button)
                            )
                        )
                        onRestartSetupClicked.invoke()
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label stays inside the progress wrapper, and showProgress follows isLoading
                // on each recomposition.
                ButtonTextWithProgressIndicator(showProgress = isLoading) {
                    ButtonText(text = stringResource(id = R.string.ota_failed_restart_setup_button))
                }
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            // Unlike the restart button, this one has no isLoading check, so it logs and calls
            // onUpdateLaterClicked even while a restart is loading.
            TextButton(
                onClick = {
                    logEvent.invoke(
                        DefaultButtonTappedEvent(
                            source = homeSetupScreenEvent,
                            buttonText = context.getEnglishString(R.string.ota_failed_update_later_button)
                        )
                    )
                    onUpdateLaterClicked.invoke()
                }
            ) {
                UnderlinedButtonTextNew(text = stringResource(id = R.string.ota_failed_update_later_button))
            }
        }
    }
}
