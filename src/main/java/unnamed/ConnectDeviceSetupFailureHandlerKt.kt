package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import com.daldevio.base.analytics.ScreenEvent
import java.net.HttpURLConnection
import java.net.UnknownHostException

@Composable
fun ConnectDeviceSetupFailureHandler(
    setupFailedState: HomeDiffuserConnectionUiState.ConnectionError,
    onRetryClick: (String, DiffuserRegisterDetail) -> Unit,
    onGoBackClick: () -> Unit,
    screenEvent: ScreenEvent
) {
    AnalyticsScreenLog(screenEvent = screenEvent, lifecycleOwner = LocalLifecycleOwner.current)
    // Retrying hands back the same retry key and diffuser detail held by the failed state.
    val onGotoWifiSetupClick = {
        onRetryClick(setupFailedState.retryKey, setupFailedState.diffuserDetail)
    }

    when {
        // Checked before the unknown-host case, so a 409 takes priority even when a throwable is
        // also set. Throws if the diffuser detail has no BLE MAC address.
        setupFailedState.errorCode == HttpURLConnection.HTTP_CONFLICT -> {
            ShowClaimFailedDialog(
                onGotoConnectDevice = onGoBackClick,
                errorCode = setupFailedState.errorCode.toString(),
                macId = setupFailedState.diffuserDetail.deviceBleMacAddress!!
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
            // Any other failure, including one with no throwable, gets the generic dialog with the
            // numeric code as text.
            ShowGenericFailDialog(
                errorCode = setupFailedState.errorCode.toString(),
                onGotoWifiSetupClick = onGotoWifiSetupClick,
                onGoBackClick = onGoBackClick
            )
        }
    }
}
