/*
 * Bottom sheet that asks whether to leave car diffuser onboarding. It builds one screen event from
 * the analytics form of the diffuser model and the app flow, and uses it both for the screen-view
 * log and as the source of each button's tap event. Each button passes its label's resource id to
 * onButtonTapped, which logs the tap and then runs onExit or onCancel. For accessibility, each
 * button's description is its localized label followed by a localized button suffix.
 */
package unnamed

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
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.Onboarding
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.getEnglishString
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Exit confirmation sheet of car onboarding: the primary button leaves the setup, the secondary
 * one returns to it. Each tap is logged with the sheet's screen event before its callback runs.
 */
@Composable
fun ExitCarOnboardingSetupSheet(
    onExit: () -> Unit,
    onCancel: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    diffuserType: DiffuserModel,
    flow: AnalyticsAppFlow,
) {
    // Captured during composition because onButtonTapped runs from click callbacks and needs a
    // context to look up the English label.
    val context = LocalContext.current
    // Remembered per diffuser model and flow, so recompositions reuse one event until either input
    // changes.
    val screenEvent = remember(diffuserType, flow) {
        Onboarding.ExitSetupConfirmationScreenEvent(DiffuserAnalyticsMapper.map(diffuserType), flow)
    }
    // Logs the sheet's screen view with the same event object the button taps name as their
    // source.
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)

    BottomSheetWithDragIndicator {
        // The outer column pads only the bottom; the inner one pads the two texts horizontally, so
        // the buttons below are not inset by it.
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
                    text = stringResource(R.string.dialog_car_onboarding_exit_title),
                    style = PuraTheme.typography.bodyXLarge
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(
                    text = stringResource(R.string.dialog_car_onboarding_exit_message),
                    style = PuraTheme.typography.body
                )
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            val exitText = stringResource(R.string.dialog_car_onboarding_exit_positive_btn_label)
            val continueText = stringResource(R.string.dialog_car_onboarding_exit_negative_btn_label)
            // Joined to each label with plain concatenation, so any space between label and suffix
            // must be part of the suffix string itself.
            val buttonSuffix = stringResource(R.string.cd_global_button_suffix)

            // Passes the label's resource id, not exitText, so the logged text comes from the
            // English lookup and not the device language.
            FilledButton(
                onClick = {
                    onButtonTapped(logEvent, screenEvent, context, R.string.dialog_car_onboarding_exit_positive_btn_label, onExit)
                },
                modifier = Modifier.semantics { contentDescription = exitText + buttonSuffix }
            ) {
                ButtonText(exitText)
            }

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            // Mirrors the exit button with the negative label and onCancel as its callback.
            TextButton(
                onClick = {
                    onButtonTapped(logEvent, screenEvent, context, R.string.dialog_car_onboarding_exit_negative_btn_label, onCancel)
                },
                modifier = Modifier.semantics { contentDescription = continueText + buttonSuffix }
            ) {
                UnderlinedButtonTextNew(continueText)
            }
        }
    }
}

/**
 * The tap is logged under the English button label before the callback runs.
 */
private fun onButtonTapped(
    logEvent: (AnalyticsEvent) -> Unit,
    screenEvent: ScreenEvent,
    context: Context,
    buttonStringId: Int,
    onClicked: () -> Unit,
) {
    // Logging comes first, so the event is sent even when the callback closes the sheet or leaves
    // the screen.
    logEvent(DefaultButtonTappedEvent(source = screenEvent, buttonText = context.getEnglishString(buttonStringId)))
    onClicked()
}
