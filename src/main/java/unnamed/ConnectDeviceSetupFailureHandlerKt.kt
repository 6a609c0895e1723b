/*
 * Picks the dialog for a failed diffuser connection: a claim-failed dialog for HTTP 409, an
 * unknown-host dialog when the throwable is an UnknownHostException, and a generic dialog
 * otherwise. The screen event and current lifecycle owner go to AnalyticsScreenLog before the
 * choice is made. The retry and go-back callbacks are then routed into the chosen dialog.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import java.net.HttpURLConnection
import java.net.UnknownHostException

@Composable
fun ConnectDeviceSetupFailureHandler(
    setupFailedState: HomeDiffuserConnectionUiState.ConnectionFailed,
    onRetryClick: (String, DeviceDetailsEntity) -> Unit,
    onGoBackClick: () -> Unit,
    screenEvent: ScreenEvent
) {
    AnalyticsScreenLog(screenEvent = screenEvent, lifecycleOwner = LocalLifecycleOwner.current)
    // Retrying hands back the same BLE address and diffuser detail held by the failed state.
    val onGotoWifiSetupClick = {
        onRetryClick(setupFailedState.deviceBleMacAddress, setupFailedState.diffuserDetail)
    }

    when {
        // Checked before the unknown-host case, so a 409 takes priority even when a throwable is
        // also set.
        setupFailedState.errorCode == HttpURLConnection.HTTP_CONFLICT -> {
            // This branch passes only go-back, with no retry path, plus the error code as text and
            // the BLE address.
            ShowClaimFailedDialog(
                onGotoConnectDevice = onGoBackClick,
                errorCode = setupFailedState.errorCode.toString(),
                macId = setupFailedState.deviceBleMacAddress
            )
        }

        setupFailedState.throwable is UnknownHostException -> {
            ShowFailedDialog(
                errorTitle = stringResource(id = R.string.dialog_api_request_unknown_host_body),
                onGotoWifiSetupClick = onGotoWifiSetupClick,
                onGoBackClick = onGoBackClick
            )
        }
        else -> {
            // Fallback for any other code or throwable, for example a 500 with no throwable, which
            // is shown as the string "500".
            ShowGenericFailDialog(
                errorCode = setupFailedState.errorCode.toString(),
                onGotoWifiSetupClick = onGotoWifiSetupClick,
                onGoBackClick = onGoBackClick
            )
        }
    }
}
