/*
 * Renders one pairing step as a padded, centred column chosen by the PairingUiState. While
 * connecting it shows a header, body text and a spinner. On success it shows a connected message
 * with a continue button, and on failure an error with a try-again button. Each button first logs
 * its own analytics event, built from the diffuser's setup version and the flow taken from
 * LocalAnalyticsFlow, and then calls the shared callback. The caller therefore decides what a tap
 * means from the state it passed in.
 */
package com.daldevio.autodetect.pairing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.R
import com.daldevio.autodetect.LocalAnalyticsFlow
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.analytics.ScreenEvents.AutoPair
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.DiffuserAnalyticsMapper

/**
 * The pairing step shared by home and car diffusers: a spinner while connecting, then continue
 * (paired) or try again (failed); both buttons call onPairingButtonClick, which tells them apart by
 * the state.
 */
@Composable
fun DiffuserPairingSheet(
    diffuserModel: DiffuserModel,
    pairingUiState: PairingUiState,
    logEvent: (AnalyticsEvent) -> Unit,
    onPairingButtonClick: () -> Unit,
) {
    // The flow is read from the nearest provider of LocalAnalyticsFlow above this composable, so
    // both button events carry the flow of the surrounding screen.
    val analyticsFlow = LocalAnalyticsFlow.current
    // The setup version is mapped once per diffuserModel and kept across recompositions. A
    // different model triggers a new mapping, so the logged events follow the current model.
    val setupVersion = remember(diffuserModel) { DiffuserAnalyticsMapper.map(diffuserModel) }
    Column(
        modifier = Modifier.padding(
            start = PuraTheme.globalDimens.paddingLarge,
            end = PuraTheme.globalDimens.paddingLarge,
            bottom = PuraTheme.globalDimens.padding32,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Each state brings its own header and its own action. The in-progress branch has no
        // button, so nothing can be tapped while connecting.
        when (pairingUiState) {
            PairingUiState.PairingInProgress -> {
                Text(text = stringResource(R.string.connecting_to_diffuser_header), style = PuraTheme.typography.bodyXLarge)
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(text = stringResource(R.string.connecting_to_diffuser_body), style = PuraTheme.typography.body)
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
                CircularProgressIndicator()
            }

            PairingUiState.PairingComplete -> {
                Text(text = stringResource(R.string.dialog_connect_pura_ble_diffuser_connected), style = PuraTheme.typography.bodyXLarge)
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
                // The tap is logged before onPairingButtonClick runs, so it is recorded before the
                // caller acts on the tap and possibly moves on from this sheet.
                FilledButton(
                    onClick = {
                        logEvent(ContinueTapped(AutoPair.PairingCompleteScreenEvent(setupVersion, analyticsFlow)))
                        onPairingButtonClick()
                    },
                    content = { ButtonText(stringResource(R.string.global_continue)) }
                )
            }

            PairingUiState.PairingFailed -> {
                Text(text = stringResource(R.string.error_something_went_wrong), style = PuraTheme.typography.bodyXLarge)
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
                // This tap is logged as TryAgainTapped against the pairing-failed screen event
                // rather than as ContinueTapped. That is how analytics tells the two taps apart,
                // even though both invoke the same callback.
                FilledButton(
                    onClick = {
                        logEvent(TryAgainTapped(AutoPair.PairingFailedScreenEvent(setupVersion, analyticsFlow)))
                        onPairingButtonClick()
                    },
                    content = { ButtonText(stringResource(R.string.diffuser_pairing_failed_sheet_try_again_button)) }
                )
            }
        }
    }
}
