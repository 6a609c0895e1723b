/*
 * Coroutine task that asks a launcher for a permission status and sends the answer to
 * onPermissionResult. That function logs the outcome and refreshes the view model. Only on a grant
 * does it fire the callbacks and stop the launcher, while run also stops the launcher after its
 * final wait.
 */
package unnamed

import androidx.compose.runtime.State
import com.daldevio.base.entities.PermissionStatusEnum
import kotlinx.coroutines.delay

class PermissionRequestTask(
    private val launcher: PermissionLauncher,
    private val viewModel: AwayModeSettingsViewModel,
    private val refresh: Boolean,
    private val onGranted: () -> Unit,
    private val onSetupNeeded: () -> Unit,
    private val uiState: State<AwayModeState>
) {
    /** Waits briefly, requests the permission status, then stops the launcher after three seconds. */
    suspend fun run() {
        delay(750)
        launcher.requestStatus { status ->
            onPermissionResult(viewModel, refresh, onGranted, onSetupNeeded, launcher, uiState, status)
        }
        delay(3000)
        launcher.stop()
    }

    companion object {
        /** Reports the result, refreshes state, and performs post-permission callbacks. */
        fun onPermissionResult(
            viewModel: AwayModeSettingsViewModel,
            refresh: Boolean,
            onGranted: () -> Unit,
            onSetupNeeded: () -> Unit,
            launcher: PermissionLauncher,
            uiState: State<AwayModeState>,
            status: PermissionStatusEnum
        ) {
            // Only GRANTED counts as granted, and every other status is treated as a denial.
            val granted = status == PermissionStatusEnum.GRANTED
            reportBackgroundPermissionResult(granted, viewModel::logEvent)
            viewModel.refreshState(refresh)
            // A status other than GRANTED ends here, after it is logged and the view model is
            // refreshed.
            if (!granted) return

            onGranted()
            // onSetupNeeded runs after onGranted and only while the current UI state is
            // InitialSetup.
            if (getUiStateValue(uiState) is AwayModeState.InitialSetup) onSetupNeeded()
            launcher.stop()
        }
    }
}
