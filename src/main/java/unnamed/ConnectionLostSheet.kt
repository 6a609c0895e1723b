/*
 * Two car set-up bottom sheets for a lost diffuser connection: one offers reconnecting or leaving,
 * the other only leaving. Both remember the same error screen event per car set-up flow, log it as
 * a screen view with the lifecycle owner, and pass it as the source of each button-tap event.
 * Every tap logs first and then runs the caller's action. Analytics labels are English strings
 * read through the context, while the screen shows the current locale's text through one private
 * layout.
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
import com.daldevio.base.analytics.CarReconnectTapped
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserSetupErrorScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.utility.getEnglishString
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Car setup lost its link to the diffuser: reconnect (primary) or leave the setup (negative).
 * Shown as the setup's error screen; the reconnect tap is logged as a car reconnect.
 */
@Composable
fun ConnectionLostSheet(
    primaryButtonClick: () -> Unit,
    negativeButtonClick: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // Captured for the click lambdas, which run outside composition and cannot call
    // stringResource.
    val context = LocalContext.current
    // One event object serves both as the screen log and as the source of the tap events, so taps
    // are tied to this screen.
    val screenEvent = rememberCarSetupErrorScreenEvent()
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)

    ConnectionLostSheetContent(
        body = stringResource(R.string.car_dialog_diffuser_connection_lost_reconnect_description),
        primaryButtonTextId = R.string.global_reconnect,
        onPrimaryClick = {
            logEvent(CarReconnectTapped(screenEvent, context.getEnglishString(R.string.global_reconnect)))
            primaryButtonClick()
        },
        secondaryButtonTextId = R.string.leave_diffuser_setup_text,
        onSecondaryClick = {
            logTap(logEvent, screenEvent, context, R.string.leave_diffuser_setup_text)
            negativeButtonClick()
        },
    )
}

/**
 * Car setup lost its link and cannot go on: leaving the setup is the only action.
 */
@Composable
fun ConnectionLostRestartSetupSheet(
    onLeaveSetup: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    val context = LocalContext.current
    val screenEvent = rememberCarSetupErrorScreenEvent()
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)

    // Only the primary slot is filled, so the secondary id stays null and neither a second button
    // nor its spacer is drawn.
    ConnectionLostSheetContent(
        body = stringResource(R.string.car_dialog_diffuser_connection_lost_restart_description),
        primaryButtonTextId = R.string.leave_diffuser_setup_text,
        onPrimaryClick = {
            logTap(logEvent, screenEvent, context, R.string.leave_diffuser_setup_text)
            onLeaveSetup()
        },
    )
}

@Composable
private fun rememberCarSetupErrorScreenEvent(): ScreenEvent {
    val flow = CarSetupFlowLocal.current
    // Keyed on the flow, so the event and both mappings are rebuilt only when the flow changes,
    // not on each recomposition.
    return remember(flow) {
        DiffuserSetupErrorScreenEvent(CarSetupFlowMapper.map(flow), DiffuserAnalyticsMapper.map(flow.diffuserType))
    }
}

private fun logTap(logEvent: (AnalyticsEvent) -> Unit, screenEvent: ScreenEvent, context: Context, buttonStringId: Int) {
    // The English label keeps the analytics text the same whatever the device language.
    logEvent(DefaultButtonTappedEvent(source = screenEvent, buttonText = context.getEnglishString(buttonStringId)))
}

@Composable
private fun ConnectionLostSheetContent(
    body: String,
    primaryButtonTextId: Int,
    onPrimaryClick: () -> Unit,
    secondaryButtonTextId: Int? = null,
    onSecondaryClick: () -> Unit = {},
) {
    // Appended to each button's content description; for example, the label Reconnect is read out
    // as Reconnect followed by this suffix.
    val buttonSuffix = stringResource(R.string.cd_global_button_suffix)
    BottomSheetWithDragIndicator {
        // The outer column pads only the bottom; the text block adds horizontal padding of its
        // own, but the buttons do not.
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
                // The heading is fixed; only the body text differs between the two sheets.
                Text(
                    text = stringResource(R.string.diffuser_connection_lost),
                    style = PuraTheme.typography.bodyXLarge
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                Text(text = body, style = PuraTheme.typography.body)
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            // Resolved once for both the shown text and the spoken description.
            val primaryText = stringResource(primaryButtonTextId)
            FilledButton(
                onClick = onPrimaryClick,
                modifier = Modifier.semantics { contentDescription = primaryText + buttonSuffix }
            ) {
                ButtonText(primaryText)
            }

            // A null id skips the spacer and the button together, and the empty default for
            // onSecondaryClick is then never attached.
            secondaryButtonTextId?.let { textId ->
                val secondaryText = stringResource(textId)
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                TextButton(
                    onClick = onSecondaryClick,
                    modifier = Modifier.semantics { contentDescription = secondaryText + buttonSuffix }
                ) {
                    UnderlinedButtonTextNew(secondaryText)
                }
            }
        }
    }
}
