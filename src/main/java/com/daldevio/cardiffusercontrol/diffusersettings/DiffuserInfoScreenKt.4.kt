package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.PluralsRes
import unnamed.StringsRes

@Composable
@Preview(showBackground = true)
private fun OtaInProgressContentPreview() {
	PuraTheme {
		DiffuserInfoScreenPreview()
	}
}

/**
 * These getters cast the state's value without checking it. A value of another type throws
 * ClassCastException, and a null value throws as well.
 */
fun getStopAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getPauseAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getCarDiffuserScreenState(state: State<*>): BLECarDiffuserScreenState = state.value as BLECarDiffuserScreenState

@Composable
private fun RemainingUpdateTimeText(remainingTimeMinutes: Int, modifier: Modifier) {
	// Values below 1, including 0 and negatives, use the fixed under-a-minute text. Otherwise the
	// count picks the plural form and is also passed as the format argument. For example, 5
	// selects the quantity form for 5 and fills it with 5.
	Text(text = if (remainingTimeMinutes < 1) { stringResource(id = StringsRes.car_diffuser_firmware_update_remaining_time_less_than_minute) } else { pluralStringResource(id = PluralsRes.car_diffuser_firmware_update_remaining_time, count = remainingTimeMinutes, remainingTimeMinutes) }, modifier = modifier, textAlign = TextAlign.Center, style = PuraTheme.typography.bodySmall);
}

fun getCloseAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getCancelAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getDismissAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getConfirmAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getReconnectAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

/**
 * The element types of the pair are not checked.
 */
fun getStatusPair(state: State<*>): Pair<*, *> = state.value as Pair<*, *>

fun getRenameAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getRemoveAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getSettingsAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getHelpAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getTipsAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getNotification(state: State<*>): Notification = state.value as Notification

fun getBackAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

// Runs the dismiss action first, then the close action.
fun dismissAndClose(dismissAction: State<*>, closeAction: State<*>) {
	(getDismissAction(dismissAction) as Function0<*>).invoke()
	(getCloseAction(closeAction) as Function0<*>).invoke()
}

fun getNetworkConnectionState(state: State<*>): NetworkConnectionState = state.value as NetworkConnectionState

/**
 * Every state other than Online gives false.
 */
fun isNetworkOnline(state: State<*>): Boolean = getNetworkConnectionState(state) == NetworkConnectionState.Online

/**
 * A null or non-Boolean value throws instead of reading as false.
 */
fun isInProgress(state: State<*>): Boolean = state.value as Boolean

fun getStatusBarState(state: MutableState<NetworkConnectivityStatusBarState>): NetworkConnectivityStatusBarState = state.value

fun setStatusBarState(state: MutableState<NetworkConnectivityStatusBarState>, statusBarState: NetworkConnectivityStatusBarState) {
	state.value = statusBarState
}

fun isDialogShown(state: MutableState<Boolean>): Boolean = state.value

fun getCommandToExecuteAfterReconnect(state: State<*>): BLECommandToExecuteAfterReConnect = state.value as BLECommandToExecuteAfterReConnect

fun setDialogShown(state: MutableState<Boolean>, shown: Boolean) {
	state.value = shown
}

fun isUpdateRequested(state: MutableState<Boolean>): Boolean = state.value

fun setUpdateRequested(state: MutableState<Boolean>, requested: Boolean) {
	state.value = requested
}

fun isWarningShown(state: MutableState<Boolean>): Boolean = state.value

fun setWarningShown(state: MutableState<Boolean>, shown: Boolean) {
	state.value = shown
}

fun getProgressValue(state: MutableFloatState): Float = state.floatValue

/**
 * The value is stored as given, with no range enforced here.
 */
fun setProgressValue(state: MutableFloatState, progress: Float) {
	state.floatValue = progress
}

fun isEnabled(state: State<*>): Boolean = state.value as Boolean

// Marks the update as requested and, when a default connection is active, passes it on to the connected callback.
@Suppress("UNCHECKED_CAST")
fun requestUpdate(updateRequested: MutableState<Boolean>, connectivityState: State<*>, deviceConnectedCallback: State<*>): Unit? {
	// This is set before the connectivity check, so the request stays recorded even when no
	// callback runs.
	setUpdateRequested(updateRequested, true)
	// Only a Connected.Default state invokes the callback, with false as its second argument. Any
	// other state returns null, with the request flag already set.
	val connected = getConnectivityState(connectivityState) as? BLEDeviceConnectivityState.Connected.Default ?: return null
	(getDeviceConnectedCallback(deviceConnectedCallback) as Function2<BLEDeviceConnectivityState.Connected.Default, Boolean, Any?>).invoke(connected, false)
	return Unit
}

fun getBottomSheetType(state: MutableState<DiffuserUpdateResultBottomSheetType?>): DiffuserUpdateResultBottomSheetType? = state.value

fun setBottomSheetType(state: MutableState<DiffuserUpdateResultBottomSheetType?>, type: DiffuserUpdateResultBottomSheetType?) {
	state.value = type
}

/**
 * The type is cleared only after hide() returns, so the sheet keeps its type until hiding has
 * finished.
 */
fun hideBottomSheet(scope: CoroutineScope, modalBottomSheetState: ModalBottomSheetStateWrapper, bottomSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>): Job = scope.launch {
	modalBottomSheetState.hide()
	bottomSheetType.value = null
}

fun showBottomSheet(scope: CoroutineScope, modalBottomSheetState: ModalBottomSheetStateWrapper, bottomSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>, sheetType: DiffuserUpdateResultBottomSheetType) {
	// The type is set before show() so the sheet opens with its content type already chosen.
	scope.launch {
		bottomSheetType.value = sheetType
		modalBottomSheetState.show()
	}
}
