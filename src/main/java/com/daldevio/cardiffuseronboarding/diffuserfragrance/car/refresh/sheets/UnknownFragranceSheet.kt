/*
 * Shows a bottom sheet saying the fragrance was not recognized, with a button to continue anyway
 * and a button to troubleshoot. It reads the setup flow from CarSetupFlowLocal and builds one
 * screen analytics event from it. That event is logged as a screen view, and it is also passed
 * into the tap event for each button. Each button sends its tap event through logEvent before it
 * calls its own callback, so analytics always runs before the caller's handling.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.utility.getEnglishString
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.R
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.CarSetupFlowMapper
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Navigation is left to the caller through the two callbacks, and the caller also decides where
 * logEvent sends events.
 */
@Composable
fun UnknownFragranceSheet(
    onContinueWithUnknownClicked: () -> Unit,
    onTroubleshootClicked: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    val context = LocalContext.current

    // The same flow value is mapped twice: once to the setup-flow field of the event and once,
    // through its diffuserType, to the setup version.
    val flow = CarSetupFlowLocal.current
    // flow.diffuserType must map to DiffuserSetupVersion.CarDiffuserSetup, because any other
    // subtype makes the cast throw during composition. The event is built again on every
    // recomposition of this function.
    val analyticlEvent = CarOnboarding.UnknownFragranceDetectedScreen(
        CarSetupFlowMapper.map(flow),
        DiffuserAnalyticsMapper.map(flow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
    )
    // Only the screen event goes here, together with the current lifecycle owner; button taps are
    // logged separately through the logEvent callback.
    AnalyticsScreenLog(analyticlEvent, LocalLifecycleOwner.current)

    BottomSheetWithDragIndicator {

        // The bottom padding keeps the buttons off the sheet's lower edge. The buttons sit outside
        // the inner Column, so they do not get its horizontal padding.
        Column(
            modifier = Modifier
                .padding(bottom = PuraTheme.globalDimens.padding32),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,

            ) {

            Column(
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The horizontal padding stacks with the inner Column's own paddingLarge, so the
                // image is inset by twice paddingLarge on each side.
                Image(
                    painter = painterResource(id = R.drawable.ic_unknown_cartridge),
                    contentDescription = stringResource(id = R.string.cd_fragrance_image),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                        .padding(bottom = PuraTheme.globalDimens.padding40)
                        .padding(top = PuraTheme.globalDimens.paddingSmall),
                    alignment = Alignment.Center,
                )

                Text(
                    text = stringResource(id = R.string.unknown_fragrance),
                    style = PuraTheme.typography.bodyXLarge
                )

                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

                Text(
                    text = stringResource(id = R.string.car_pro_diffuser_unknown_fragrance_description),
                    style = PuraTheme.typography.body,
                )
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            // stringResource can only be called in a composable scope, so the labels are read here
            // and then captured by the onClick and semantics lambdas below.
            val continueText =
                stringResource(id = R.string.car_unknown_fragrance_continue_with_unknown_button_label)
            val troubleshootBtnLabel = stringResource(R.string.car_pro_troubleshoot_btn_label)
            val btnSuffix = stringResource(R.string.cd_global_button_suffix)

            FilledButton(
                onClick = {
                    analyticlEvent?.let {
                        // The logged label comes from getEnglishString, not from the displayed
                        // continueText.
                        logEvent(
                            DefaultButtonTappedEvent(
                                analyticlEvent,
                                context.getEnglishString(R.string.car_unknown_fragrance_continue_with_unknown_button_label)
                            )
                        )
                    }
                    onContinueWithUnknownClicked()
                },
                modifier = Modifier.semantics {
                    // The suffix is joined straight onto the label with no separator, so the
                    // spoken text is exactly label followed by suffix.
                    contentDescription = "$continueText$btnSuffix"
                }
            ) {
                ButtonText(text = continueText)
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

            // This button logs the same screen event as the filled button, and only the label
            // passed with it differs.
            TextButton(
                onClick = {
                    logEvent(
                        DefaultButtonTappedEvent(
                            analyticlEvent,
                            context.getEnglishString(R.string.car_pro_troubleshoot_btn_label)
                        )
                    )
                    onTroubleshootClicked()
                },
                modifier = Modifier.semantics {
                    contentDescription = "$troubleshootBtnLabel${btnSuffix}"
                },
            ) {
                UnderlinedButtonTextNew(text = troubleshootBtnLabel)
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun UnknownFragranceSheetPreview() {
    PuraTheme {
        // The preview passes no-op lambdas, so taps in the preview log nothing and navigate
        // nowhere.
        UnknownFragranceSheet({}, {}, {})
    }
}
