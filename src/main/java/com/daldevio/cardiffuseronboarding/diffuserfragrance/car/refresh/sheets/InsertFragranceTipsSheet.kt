/*
 * Shows a bottom sheet of numbered tips for inserting the fragrance during car setup, followed by
 * Close and Contact Support buttons. The composable reads the current setup flow from a
 * composition local and builds one analytics screen from it. That screen goes to
 * AnalyticsScreenLog along with the lifecycle owner, and it is reused in every button-tap event.
 * Each button first logs its English label and then calls the caller's callback. The preview wraps
 * the sheet in the theme and passes no-op callbacks.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets

import androidx.lifecycle.compose.LocalLifecycleOwner
import android.content.Context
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
import com.daldevio.cardiffuseronboarding.CarSetupFlow
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R
import unnamed.CarSetupFlowMapper

@Composable
fun InsertFragranceTipsSheet(
    onCloseClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {
    val context: Context = LocalContext.current
    val flow: CarSetupFlow = CarSetupFlowLocal.current
    // The cast throws a ClassCastException if the flow's diffuserType maps to anything other than
    // CarDiffuserSetup. The sheet can therefore only be shown inside a flow whose diffuser maps to
    // a car setup version.
    val screen = CarOnboarding.InsertFragranceTipsScreen(
        CarSetupFlowMapper.map(flow),
        DiffuserAnalyticsMapper.map(flow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
    )
    AnalyticsScreenLog(screen, LocalLifecycleOwner.current)
    BottomSheetWithDragIndicator {
        // The outer column has only bottom padding, so the buttons span its full width. The inner
        // column adds horizontal padding only to the title and the tips.
        Column(
            modifier = Modifier.padding(
                bottom = PuraTheme.globalDimens.padding32
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.car_insert_fragrance_tips_title),
                    style = PuraTheme.typography.bodyXLarge,
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
                // Each entry of the string array becomes one row, in array order. An empty array
                // shows the title with no rows between the two spacers.
                val samplePagerData = stringArrayResource(R.array.car_insert_fragrance_tips_steps)
                samplePagerData.forEachIndexed { index, data ->
                    Row(
                        modifier = Modifier.padding(
                            bottom = PuraTheme.globalDimens.paddingSmall
                        ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The displayed number is the zero-based index shifted by one. For
                        // example, the third entry, at index 2, is labeled "3".
                        TipText(
                            tipNumber = (index + 1).toString(),
                            tipDescriptionText = data,
                            circleColor = PuraTheme.colors.background,
                            strokeColor = PuraTheme.colors.buttonFilled,
                            textColor = PuraTheme.colors.buttonFilled,
                            verticalAlignment = Alignment.CenterVertically,
                            numberStyle = PuraTheme.typography.bodySmall,
                            descriptionStyle = PuraTheme.typography.body,
                        )
                    }
                }
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            }
            // These strings are resolved here in the composable body because stringResource can
            // only be called during composition, not inside the onClick lambdas. They are
            // localized and are used for both the visible label and the accessibility description.
            val closeText = stringResource(id = R.string.global_close)
            val contactSupportText = stringResource(id = R.string.global_contact_support)
            val buttonDescSuffix = stringResource(id = R.string.cd_global_button_suffix)
            // The analytics label comes from getEnglishString rather than the localized closeText,
            // so the event value stays the same on every device language. The event is logged
            // before onCloseClicked runs, so it is recorded even if the callback dismisses the
            // sheet.
            FilledButton(
                onClick = {
                    logEvent(
                        DefaultButtonTappedEvent(
                            screen,
                            context.getEnglishString(R.string.global_close)
                        )
                    )
                    onCloseClicked()
                },
                modifier = Modifier.semantics(mergeDescendants = false) {
                    // The label and the suffix are joined with no separator. Any spacing between
                    // "Close" and the suffix has to come from the suffix resource itself.
                    contentDescription = closeText + buttonDescSuffix
                }
            ) {
                ButtonText(closeText)
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            // This button follows the same order as Close: it logs the English contact-support
            // label with the shared screen and then calls onContactSupportClicked.
            TextButton(
                onClick = {
                    logEvent(
                        DefaultButtonTappedEvent(
                            screen,
                            context.getEnglishString(R.string.global_contact_support)
                        )
                    )
                    onContactSupportClicked()
                },
                modifier = Modifier.semantics(mergeDescendants = false) {
                    // This uses the same concatenation as Close, pairing the localized
                    // contact-support text with the button suffix.
                    contentDescription = contactSupportText + buttonDescSuffix
                }
            ) {
                // The underlined text styling sets this secondary action apart visually from the
                // filled Close button above it.
                UnderlinedButtonTextNew(text = contactSupportText)
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun InsertFragranceTipsSheetPreview() {
    PuraTheme {
        // All three callbacks are empty lambdas, so taps in the preview neither log events nor
        // navigate.
        InsertFragranceTipsSheet(
            onCloseClicked = {},
            onContactSupportClicked = {},
            logEvent = {}
        )
    }
}
