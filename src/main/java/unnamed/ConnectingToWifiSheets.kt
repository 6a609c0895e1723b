/*
 * Four bottom sheets for the Wi-Fi connection step, each with a title, a body and two buttons,
 * built from string resource ids by one private helper. Three of them log an analytics screen
 * event while composing, made from the set-up flow read from a composition local; the exit sheet
 * logs nothing. Every action is the caller's lambda, passed straight to a button.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.DiffuserConfigurationConnectionIssueScreenEvent
import com.daldevio.base.analytics.DiffuserConfigurationNetworkConnectionIssueScreenEvent
import com.daldevio.base.analytics.DiffuserConfigurationWrongNetworkPasswordScreenEvent
import com.daldevio.designsystem.components.bottomsheet.SimpleTwoActionsBottomSheet
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.toHomeDiffuserSetup
import com.daldevio.base.R

/**
 * The sheets of the "connecting to Wi-Fi" screen: a title and body over a primary and a secondary action.
 */
@Composable
private fun ConnectingToWifiSheet(header: Int, body: Int, primaryText: Int, onPrimary: () -> Unit, secondaryText: Int, onSecondary: () -> Unit) {
    // All four strings are resolved here, so callers pass only resource ids; the first action is
    // wrapped in the primary button style.
    SimpleTwoActionsBottomSheet(
        title = stringResource(header),
        description = stringResource(body),
        primaryButtonDetails = PrimaryButtonDetails(buttonDetails = ButtonDetails(stringResource(primaryText), onPrimary)),
        secondaryButtonDetails = ButtonDetails(stringResource(secondaryText), onSecondary),
    )
}

@Composable
fun WrongPasswordSheet(onReenterPassword: () -> Unit, onSelectDifferentNetwork: () -> Unit) {
    // Reads whichever flow the surrounding composition provides for LocalHomeSetupFlow.
    val flow = LocalHomeSetupFlow.current
    // The wrong-password event takes the flow's set-up version, while the two connection-issue
    // events take its home-diffuser mapping.
    HomeSetupAnalyticsScreenLog(DiffuserConfigurationWrongNetworkPasswordScreenEvent(flow.toAnalyticsAppFlow(), flow.toDiffuserSetupVersion()))
    ConnectingToWifiSheet(
        R.string.wrong_network_password_header, R.string.wrong_network_password_body,
        R.string.wrong_network_password_reenter_password, onReenterPassword,
        R.string.connecting_to_wifi_select_different_network, onSelectDifferentNetwork,
    )
}

@Composable
fun DiffuserConnectionIssueSheet(onTryAgain: () -> Unit, onSelectDifferentNetwork: () -> Unit) {
    val flow = LocalHomeSetupFlow.current
    // Logging is a call made on each composition; how often a view is recorded is left to
    // HomeSetupAnalyticsScreenLog.
    HomeSetupAnalyticsScreenLog(DiffuserConfigurationConnectionIssueScreenEvent(flow.toAnalyticsAppFlow(), flow.toHomeDiffuserSetup()))
    ConnectingToWifiSheet(
        R.string.diffuser_connection_issue_header, R.string.diffuser_connection_issue_body,
        R.string.global_try_again, onTryAgain,
        R.string.connecting_to_wifi_select_different_network, onSelectDifferentNetwork,
    )
}

@Composable
fun NetworkConnectionIssueSheet(onTryAgain: () -> Unit, onSelectDifferentNetwork: () -> Unit) {
    val flow = LocalHomeSetupFlow.current
    HomeSetupAnalyticsScreenLog(DiffuserConfigurationNetworkConnectionIssueScreenEvent(flow.toAnalyticsAppFlow(), flow.toHomeDiffuserSetup()))
    // Same buttons as the diffuser issue sheet; only the text and the event differ.
    ConnectingToWifiSheet(
        R.string.network_connection_issue_header, R.string.network_connection_issue_body,
        R.string.global_try_again, onTryAgain,
        R.string.connecting_to_wifi_select_different_network, onSelectDifferentNetwork,
    )
}

/** Asks before leaving the Wi-Fi connection: leave the set-up, or stay in it. */
@Composable
fun ExitSetupFromWiFiSheet(onExitSetup: () -> Unit, onContinueSetup: () -> Unit) {
    // Leaving is the primary action here, so continuing the set-up is the secondary one.
    ConnectingToWifiSheet(
        R.string.leave_wifi_connection_dialog_header, R.string.leave_wifi_connection_dialog_body,
        R.string.leave_wifi_connection_dialog_confirm_leave, onExitSetup,
        R.string.leave_wifi_connection_dialog_continue_setup, onContinueSetup,
    )
}
