package com.daldevio.cardiffusercontrol.diffusersettings

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.cardiffusercontrol.utility.CarProOtaRemainingTimeUtility

private fun resetDismissAndInvoke(
    dismissDialog: () -> Unit,
    isDismissed: State<Boolean?>,
    onDialogDismiss: State<(BLECarDiffuserScreenState) -> Unit>,
) {
    // The dismissed flag is cleared and the Initial state reported before the dialog itself is
    // closed.
    getDismissCallback(isDismissed)(false)
    getStateCallback(onDialogDismiss)(BLECarDiffuserScreenState.Initial)
    dismissDialog()
}

private fun setUpdateResultSheetType(
    updateResultSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>,
    value: DiffuserUpdateResultBottomSheetType,
) {
    writeUpdateResultSheetType(updateResultSheetType, value)
}

private fun handleUpdateResultSheetAction(
    sheetAction: () -> Unit,
    fallbackAction: () -> Unit,
    updateResultSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>,
    isUpdateDialogShown: MutableState<Boolean>,
) {
    // An open result sheet takes precedence. The fallback runs only when there is no sheet and no
    // update dialog. With the dialog shown, nothing happens.
    if (getUpdateResultSheetType(updateResultSheetType) != null) {
        sheetAction()
        return
    }
    if (!isUpdateDialogShown(isUpdateDialogShown)) {
        fallbackAction()
    }
}

private fun getOtaStatus(state: State<*>): OTAStatus {
    return getOtaStatus2(state)
}

// Dispatches the connected device on create and recovers from a Bluetooth-disabled error on resume.
private fun DisposableEffectScope.registerLifecycleObserver(
    lifecycleOwner: LifecycleOwner,
    context: Context,
    DiffuserScreenState: State<BLECarDiffuserScreenState>,
    isReadyToConnect: State<Boolean>,
    isPermissionGranted: State<Boolean>,
    connectivityState: State<BLEDeviceConnectivityState>,
    onDeviceConnected: State<(BLEDeviceConnectivityState.Connected.Default, Boolean) -> Unit>,
    isUpdateDialogShown: MutableState<Boolean>,
    stopScan: State<() -> Unit>,
    clearConnectivityError: State<() -> Unit>,
    reset: State<() -> Unit>,
    onDialogDismiss: State<(BLECarDiffuserScreenState) -> Unit>
): DisposableEffectResult {
    // Values are read through State inside the callback, so each event sees the latest screen
    // state, flags and callbacks, not those at registration.
    val observer = LifecycleEventObserver { _, event ->
        val screenState = getScreenState(DiffuserScreenState)
        // Only BLEError screen states carry a connectivity error. Any other state gives null, so
        // the resume branch does nothing.
        val connectivityErr = (screenState as? BLECarDiffuserScreenState.BLEError)?.bleConnectivityErrorState
        val permissionErr = checkBLEPermissions(context)

        if (event == Lifecycle.Event.ON_CREATE) {
            if (isReadyToConnect(isReadyToConnect) && isPermissionGranted(isPermissionGranted)) {
                val currentConnectivityState = getConnectivityState(connectivityState)
                if (currentConnectivityState is BLEDeviceConnectivityState.Connected.Default) {
                    getDeviceConnectedCallback(onDeviceConnected)(currentConnectivityState, false)
                }
            }
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // Recovery needs all three: the Bluetooth-disabled error, no permission error, and the
            // update dialog still shown. It then stops the scan, clears the error and resets
            // before reporting OTAError.
            if (connectivityErr == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                permissionErr == BLEConnectivityErrorState.NONE &&
                isUpdateDialogShown(isUpdateDialogShown)
            ) {
                getStopScanCallback(stopScan)()
                getClearErrorCallback(clearConnectivityError)()
                getResetCallback(reset)()
                getStateCallback(onDialogDismiss)(BLECarDiffuserScreenState.OTAError)
            }
        }
    }

    // A newly added observer is brought up to the current lifecycle state, so ON_CREATE, and
    // ON_RESUME if already resumed, are delivered right after registration.
    lifecycleOwner.lifecycle.addObserver(observer)
    // Removing the observer on dispose stops it firing after the effect leaves or restarts, and
    // keeps two copies from being registered.
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

@Composable
private fun showRemainingUpdateTime(minutesRemaining: Int, modifier: Modifier) {
    RemainingUpdateTimeText(minutesRemaining, modifier)
}

@Composable
private fun CarProOtaRemainingTime(
    progressPercent: Float,
    updateElapsedMs: Long,
    modifier: Modifier,
) {
    // With no estimate, nothing is drawn.
    val minutesRemaining =
        CarProOtaRemainingTimeUtility.getCarProOtaRemainingMinutesEstimate(progressPercent, updateElapsedMs)
            ?: return
    RemainingUpdateTimeText(minutesRemaining.toInt(), modifier)
}
