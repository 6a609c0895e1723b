/*
 * Shows a bottom sheet of help for a car diffuser setup step where the fragrance is unknown: a
 * title, a description, a numbered list of tips from a string array, then a Close button and a
 * Contact Support button. The current setup flow, read from CarSetupFlowLocal, is mapped into one
 * screen event. That event is logged as a screen view through AnalyticsScreenLog and reused as the
 * screen of each button-tap event. Each button sends its tap event to logEvent before calling its
 * own callback, so the caller owns navigation and dismissal.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets

import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringArrayResource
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
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R
import unnamed.CarSetupFlowMapper

/**
 * Bottom sheet that helps when the fragrance is unknown.
 *
 * Features:
 * - Tips list display
 * - Contact Support action
 * - Close action
 * - Analytics logging for the screen and both buttons
 */
@Composable
fun UnknownFragranceHelpSheet(
    onCloseClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {
    // Read during composition because LocalContext.current cannot be read inside the click
    // lambdas. The context is used there only to resolve button labels for analytics.
    val context = LocalContext.current
    // The sheet must be composed under a provider of CarSetupFlowLocal, since both mappers below
    // take their input from this flow.
    val flow = CarSetupFlowLocal.current
    // Rebuilt on each recomposition of this function. The cast requires DiffuserAnalyticsMapper to
    // return a CarDiffuserSetup for flow.diffuserType; any other result throws ClassCastException
    // during composition.
    val screenEvent = CarOnboarding.UnknownFragranceHelpScreen(
        CarSetupFlowMapper.map(flow),
        DiffuserAnalyticsMapper.map(flow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
    )
    
    // Screen view analytics
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)
    
    // The outer column holds the padded content block and the two buttons. It sets only bottom
    // padding, so the buttons get no horizontal padding from it, unlike the inner content column.
    BottomSheetWithDragIndicator {
        Column(
            modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Content
            Column(
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title
                Text(
                    text = stringResource(R.string.car_pro_diffuser_unknown_fragrance_help_title),
                    style = PuraTheme.typography.bodyXLarge
                )
                
                // Small gap between title and description, against the larger gap before the tips.
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                
                // Description refresh
                Text(
                    text = stringResource(R.string.car_pro_diffuser_unknown_fragrance_help_description_refresh),
                    style = PuraTheme.typography.body
                )
                
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
                
                // Tips list, numbered from 1
                val tips = stringArrayResource(R.array.car_diffuser_unknown_fragrance_help_tips)
                // index is zero-based, so tipNumber adds one: the first array entry shows "1" and
                // the third shows "3". An empty array renders no rows and leaves only the spacers
                // around it.
                tips.forEachIndexed { index, tip ->
                    Row(
                        modifier = Modifier
                            .padding(bottom = PuraTheme.globalDimens.paddingSmall),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each tip sits alone in a Row that adds the small bottom gap. The last
                        // tip keeps that gap too, so it stacks with the spacer after the content
                        // column.
                        TipText(
                            tipNumber = (index + 1).toString(),
                            tipDescriptionText = tip,
                            circleColor = PuraTheme.colors.background,
                            textColor = PuraTheme.colors.buttonFilled,
                            strokeColor = PuraTheme.colors.buttonFilled,
                            verticalAlignment = Alignment.CenterVertically,
                            numberStyle = PuraTheme.typography.bodySmall,
                            descriptionStyle = PuraTheme.typography.body
                        )
                    }
                }
            }
            
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            
            // Close button (FilledButton)
            val closeText = stringResource(R.string.global_close)
            val contactSupportText = stringResource(R.string.global_contact_support)
            // Appended straight after each label with no separator, so the spoken description is
            // the label text immediately followed by the suffix text.
            val buttonSuffix = stringResource(R.string.cd_global_button_suffix)
            
            // Tapping logs a DefaultButtonTappedEvent with the shared screenEvent and a label
            // resolved separately through getEnglishString rather than reusing closeText. It then
            // calls onCloseClicked, so the event is sent before the callback runs.
            FilledButton(
                modifier = Modifier.semantics {
                    // Sets the description exposed to accessibility services to the visible label
                    // plus the suffix.
                    contentDescription = "$closeText$buttonSuffix"
                },
                onClick = {
                    logEvent(
                        DefaultButtonTappedEvent(
                        screenEvent,
                        context.getEnglishString(R.string.global_close)
                    )
                    )
                    onCloseClicked()
                },
                content = { ButtonText(closeText) }
            )
            
            // Small gap separates the filled Close button from the text-style Contact Support
            // button below.
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            
            // Contact Support button (TextButton)
            TextButton(
                modifier = Modifier.semantics {
                    // Same pattern as Close: the suffix is appended for accessibility, and a tap
                    // is logged with the shared screenEvent and a getEnglishString label before
                    // onContactSupportClicked runs.
                    contentDescription = "$contactSupportText$buttonSuffix"
                },
                onClick = {
                    logEvent(
                        DefaultButtonTappedEvent(
                        screenEvent,
                        context.getEnglishString(R.string.global_contact_support)
                    )
                    )
                    onContactSupportClicked()
                },
                content = {
                    UnderlinedButtonTextNew(contactSupportText)
                }
            )
        }
    }
}

/**
 * Preview only; showBackground draws a plain background behind the sheet in the preview pane.
 */
@Preview(showBackground = true)
@Composable
private fun UnknownFragranceHelpSheetPreview() {
    PuraTheme {
        // The preview passes no-op callbacks, so nothing is logged or navigated. It still reads
        // CarSetupFlowLocal and LocalLifecycleOwner from whatever the preview composition supplies.
        UnknownFragranceHelpSheet(
            onCloseClicked = { },
            onContactSupportClicked = { },
            logEvent = { }
        )
    }
}
