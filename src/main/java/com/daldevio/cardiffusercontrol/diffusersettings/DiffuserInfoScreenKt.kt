/*
 * Shows a car diffuser's details (its id, serial number, cartridge id and cartridge run time) and
 * drives its firmware update over Bluetooth Low Energy. DiffuserInfoScreen gets a per-diffuser
 * connection manager from the user session scope, asks it for the serial id, and hosts
 * DiffuserInfoContent through ScreenContent. DiffuserInfoContent collects the controller's flows
 * as state and wraps its methods in rememberUpdatedState. A set of effects keyed on connection
 * state, OTA status, details and network state then moves the update along: setting OTA mode,
 * starting the transfer on disconnect, reconnecting afterwards and reporting success or error.
 * Local state (the in-progress flag, progress fraction, set-OTA-mode flag and bottom-sheet type)
 * is shared by those effects, the Bluetooth broadcast receiver, the back handler and the result
 * sheet. The top-level helpers below unwrap State holders, cast the stored KFunction values to
 * plain function types and invoke them in a fixed order.
 */
@file:Suppress("UNCHECKED_CAST")

package com.daldevio.cardiffusercontrol.diffusersettings

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.R
import com.daldevio.cardiffusercontrol.utility.CarProOtaRemainingTimeUtility
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.isNetworkAvailable
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import com.daldevio.usersession.UserSessionScope
import androidx.activity.compose.BackHandler
import androidx.lifecycle.compose.LocalLifecycleOwner
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.haze
import dev.chrisbanes.haze.hazeChild
import java.net.URL
import java.util.Timer
import kotlin.concurrent.schedule
import kotlin.reflect.KFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.LocalCarControlFlow

/**
 * Resets the flag to false rather than null, reports Initial through the dismiss callback's
 * current value, and only then closes the dialog, so the callback sees the screen state before the
 * dialog goes away.
 */
private fun resetDismissAndInvoke(
    dismissDialog: () -> Unit,
    isDismissed: MutableState<Boolean?>,
    onDialogDismiss: State<(BLECarDiffuserScreenState) -> Unit>,
) {
    isDismissed.value = false
    onDialogDismiss.value(BLECarDiffuserScreenState.Initial)
    dismissDialog()
}

/**
 * A non-null value stored here makes handleUpdateResultSheetAction run its sheet action instead of
 * the fallback.
 */
internal fun setUpdateResultSheetType(
    updateResultSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>,
    value: DiffuserUpdateResultBottomSheetType,
) {
    updateResultSheetType.value = value
}

/**
 * Precedence: a stored sheet type wins and returns at once; otherwise the fallback runs only while
 * no update dialog is shown. With no type stored and the dialog shown, neither action runs.
 */
private fun handleUpdateResultSheetAction(
    sheetAction: () -> Unit,
    fallbackAction: () -> Unit,
    updateResultSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>,
    isUpdateDialogShown: MutableState<Boolean>,
) {
    if (updateResultSheetType.value != null) {
        sheetAction()
        return
    }
    if (!isUpdateDialogShown.value) {
        fallbackAction()
    }
}

/**
 * Unchecked cast: a value of another type throws ClassCastException, and a null value throws as
 * well, because the result type is non-null.
 */
private fun getOtaStatus(state: State<*>): OTAStatus {
    return state.value as OTAStatus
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
    // The lambda reads every State at event time rather than at registration, so it always sees
    // the latest screen state and callbacks.
    val observer = LifecycleEventObserver { _, event ->
        val screenState = DiffuserScreenState.value
        // The safe cast yields null for any screen state other than BLEError, so the resume branch
        // below cannot match then.
        val connectivityErr = (screenState as? BLECarDiffuserScreenState.BLEError)?.bleConnectivityErrorState
        // Permission state is checked again on each event, so granting permissions in system
        // settings is seen on the next resume.
        val permissionErr = context.checkBLEPermissions()

        // Adding an observer to an owner that is already created replays ON_CREATE to it, so this
        // branch also runs right after registration.
        if (event == Lifecycle.Event.ON_CREATE) {
            if (isReadyToConnect.value && isPermissionGranted.value) {
                val currentConnectivityState = connectivityState.value
                // Only a Connected.Default state is handed on; other connected variants, such as
                // Updating, are ignored here.
                if (currentConnectivityState is BLEDeviceConnectivityState.Connected.Default) {
                    onDeviceConnected.value(currentConnectivityState, false)
                }
            }
        } else if (event == Lifecycle.Event.ON_RESUME) {
            // Recovery needs all three: the screen shows the Bluetooth-disabled error, permissions
            // now report NONE, and the update dialog is open.
            if (connectivityErr == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                permissionErr == BLEConnectivityErrorState.NONE &&
                isUpdateDialogShown.value
            ) {
                // Scanning stops and the error is cleared before the reset, and the dismiss
                // callback gets OTAError last, so the update ends as failed rather than resuming.
                stopScan.value()
                clearConnectivityError.value()
                reset.value()
                onDialogDismiss.value(BLECarDiffuserScreenState.OTAError)
            }
        }
    }

    // Registration happens inside the DisposableEffect, and the observer is removed in onDispose,
    // so a changed key never leaves two observers attached.
    lifecycleOwner.lifecycle.addObserver(observer)
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

/**
 * Thin wrapper that draws the given whole minutes with RemainingUpdateTimeText.
 */
@Composable
private fun showRemainingUpdateTime(minutesRemaining: Int, modifier: Modifier) {
    RemainingUpdateTimeText(minutesRemaining, modifier)
}

/**
 * Draws an estimate of the minutes left for a Car Pro update from its progress and the time
 * elapsed so far.
 */
@Composable
private fun CarProOtaRemainingTime(
    progressPercent: Float,
    updateElapsedMs: Long,
    modifier: Modifier,
) {
    // When the utility returns null (no estimate yet), the composable returns early and draws
    // nothing.
    val minutesRemaining =
        CarProOtaRemainingTimeUtility.getCarProOtaRemainingMinutesEstimate(progressPercent, updateElapsedMs)
            ?: return
    RemainingUpdateTimeText(minutesRemaining, modifier)
}

/**
 * Screen body. It turns controller flows into Compose state, runs the update state machine in its
 * effects, and passes the resulting values and callbacks to updateDiffuserInfoContent and the
 * result sheet.
 */
@Composable
private fun DiffuserInfoContent(
	onNavigateBack: () -> Unit,
	shouldAutoStartUpdate: Boolean = false,
	carDiffuserController: CarDiffuserController,
) {
	// Selects the car or Car Pro branches in the effects below; read once per composition from the
	// composition local.
	val localCarControlFlowDiffuserType = LocalCarControlFlow.current.diffuserType

	// collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so these
	// values can lag while the screen is in the background.
	val diffuserSettingsData by
		carDiffuserController.diffuserDetailsData.collectAsStateWithLifecycle()

	val diffuserConnectionState by
		carDiffuserController.diffuserConnectionState.collectAsStateWithLifecycle()

	val diffuserConnectionButtonCarStatusType by
		carDiffuserController.diffuserConnectionButtonCarStatusType.collectAsStateWithLifecycle()

	val diffuserControllerScreenState by carDiffuserController.carDiffuserScreenState.collectAsStateWithLifecycle()

	// The pair is the Car Pro firmware URL string and the flag requesting set-OTA-mode; reading
	// .value directly recomposes this function whenever the pair changes.
	val (executeSetOTAModeCarProURL, isExecuteSetOTAModeCarPro) =
		carDiffuserController.executeSetOTAModeCarPro.collectAsStateWithLifecycle().value

	val diffuserDetailsState by carDiffuserController.diffuserDetails.collectAsStateWithLifecycle()

	val bleCommandToExecuteAfterReConnectState by
		carDiffuserController.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()

	val isStartFirmwareUpdate by carDiffuserController.isStartFirmwareUpdate.collectAsStateWithLifecycle()

	val diffuserOTAUpdateState by carDiffuserController.diffuserOTAUpdateState.collectAsStateWithLifecycle()

	// rememberUpdatedState wraps each method reference so that effects launched earlier still call
	// the method of the current controller.
	val reConnectAfterOTA by rememberUpdatedState(carDiffuserController::reConnectAfterOTA)

	val checkForFirmwareUpdate by rememberUpdatedState(carDiffuserController::checkForFirmwareUpdate)

	val updateDiffuserInfoScreenState by
		rememberUpdatedState(carDiffuserController::updateGenericScreenState)

	val updateExecuteSetOTAModeCarPro by
		rememberUpdatedState(carDiffuserController::updateExecuteSetOTAModeCarPro)

	val updateIsShowFirmwareVersionUpToDateText by
		rememberUpdatedState(carDiffuserController::updateIsShowFirmwareVersionUpToDateText)

	val updateDiffuserDetailsData by rememberUpdatedState(carDiffuserController::updateDiffuserDetailsData)

	val isConnectedToBLEDevice by rememberUpdatedState(carDiffuserController::isConnectedToBLEDevice)

	val connectToBLEDiffuser by rememberUpdatedState(carDiffuserController::connect)

	val deleteFirmwareBinaryFile by rememberUpdatedState(carDiffuserController::deleteFirmwareBinaryFile)

	val logCarDiffuserConnectEvent by rememberUpdatedState(carDiffuserController::logCarDiffuserConnectEvent)

	val clean by rememberUpdatedState(carDiffuserController::clean)

	val cancelOTAUpdateProcess by rememberUpdatedState(carDiffuserController::cancelOTAUpdateProcess)

	val closeGATT by rememberUpdatedState(carDiffuserController::closeGATT)

	val logCarDiffuserDisconnectEvent by
		rememberUpdatedState(carDiffuserController::logCarDiffuserDisconnectEvent)

	val executeGetDiffuserDetailsCommand by
		rememberUpdatedState(carDiffuserController::executeGetDiffuserDetailsCommand)

	val executeSetOnboardedFlagCommand by rememberUpdatedState(carDiffuserController::executeSetOnboardedFlagCommand)

	val executeSetOTAModeCommand by rememberUpdatedState(carDiffuserController::executeSetOTAModeCommand)

	val updateBLECommandToExecuteAfterReConnectState by
		rememberUpdatedState(carDiffuserController::updateBLECommandToExecuteAfterReConnectState)

	val updateStartFirmwareUpdateState by
		rememberUpdatedState(carDiffuserController::updateStartFirmwareUpdateState)

	val updateDiffuserConnectionButtonCarStatusType by
		rememberUpdatedState(carDiffuserController::updateDiffuserConnectionButtonCarStatusType)

	val updateDiffuserControlBannersPriorityList  by
		rememberUpdatedState(carDiffuserController::updateDiffuserControlBannersPriorityList )

	// The GATT connection is closed first, then the controller's clean runs.
	val onResetConnection = {
		closeGATT()
		clean()
	}

	val context = LocalContext.current

	// derivedStateOf below is re-created whenever networkState changes, because networkState is
	// the remember key.
	val networkState by observerNetworkConnectivityState()

	val isConnectedToNetwork by
		remember(networkState) {
			derivedStateOf { isNetworkAvailable(networkState) }
		}

	// INITIAL differs from HIDE_STATUS so the network effect can tell the first online reading
	// (bar stays hidden) from a return to online (bar flashes the online status).
	var networkConnectedStatusBarState by remember {
		mutableStateOf(NetworkConnectivityStatusBarState.INITIAL)
	}

	// Set to true on every disconnect; the next Connected.Default then fetches the details once
	// and clears it, so a reconnect is logged exactly once.
	var isLogConnectEvent by remember { mutableStateOf(false) }

	// Kept as a state object and passed whole to updateDiffuserInfoContent, so that code can read
	// and write the same flag as these effects.
	val isFirmwareUpdateInProgressState = remember { mutableStateOf(false) }
	var isFirmwareUpdateInProgress by isFirmwareUpdateInProgressState

	// Set only after the set-OTA-mode command was sent while connected. It gates the Car Pro
	// start-on-disconnect, the Car Pro reconnect and the handling of OTA errors.
	var isSetOTAModeCommandExecuted by remember { mutableStateOf(false) }

	// Fraction from 0 to 1; Car Pro percentages are divided by 100 before being stored, and exact
	// 1.0f is tested by the disconnect branches.
	var otaUpdateProgress by remember { mutableFloatStateOf(0.0f) }

	// The firmware version of the car's last details answer; the stored one is the server's during an update.
	var reportedFw by remember { mutableStateOf<String?>(null) }

	// Does nothing while an update runs or without a connection, so repeated triggers cannot start
	// a second check. The check is not the set-up's (false): it starts the update it finds itself.
	val startUpdate = {
		if (!isFirmwareUpdateInProgress && diffuserConnectionState is BLEDeviceConnectivityState.Connected) {
			// A property read through a delegate cannot be smart cast, so the type is cast again
			// explicitly after the is-check.
			checkForFirmwareUpdate(diffuserConnectionState as BLEDeviceConnectivityState.Connected, false)
		}
	}

	val bottomSheetStateWrapper =
		rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

	val coroutineScope = rememberCoroutineScope()

	var currentSheetType by remember { mutableStateOf<DiffuserUpdateResultBottomSheetType?>(null) }

	// hide() and the reset of the type run in one coroutine, so the type becomes null only after
	// hide() returns and the sheet keeps its content while it closes.
	val hideBottomSheet: () -> Unit = {
		coroutineScope.launch {
			bottomSheetStateWrapper.hide()
			currentSheetType = null
		}
	}

	// The type is set before show() is launched, so the sheet already has content when it opens.
	val onSheetTypeSelected: (DiffuserUpdateResultBottomSheetType) -> Unit = { type ->
		currentSheetType = type
		coroutineScope.launch {
			bottomSheetStateWrapper.show()
		}
	}

	// Clears the start-update flag and returns the screen state to Initial before navigating back,
	// so a later visit does not resume the old update.
	val onDismissAndInvoke = {
		updateStartFirmwareUpdateState(false)
		updateDiffuserInfoScreenState(BLECarDiffuserScreenState.Initial)
		onNavigateBack()
	}

	// An open sheet is closed first; otherwise back leaves the screen only when no update is
	// running, so during an update the back press does nothing.
	BackHandler {
		if (currentSheetType != null) {
			hideBottomSheet()
		} else if (!isFirmwareUpdateInProgress) {
			onDismissAndInvoke()
		}
	}

	val lifecycleOwner = LocalLifecycleOwner.current

	// Keyed on the lifecycle owner, so the body runs once per owner. It starts an update check
	// when the screen was opened to update, the network and the diffuser are connected, and no OTA
	// is already showing.
	DisposableEffect(lifecycleOwner) {
		if (isStartFirmwareUpdate && isConnectedToNetwork &&
			diffuserConnectionState is BLEDeviceConnectivityState.Connected &&
			diffuserControllerScreenState !is BLECarDiffuserScreenState.OTA
		) {
			checkForFirmwareUpdate(diffuserConnectionState as BLEDeviceConnectivityState.Connected, false)
		}

		// Leaving the screen mid-update deletes the downloaded binary, cleans up and cancels the
		// transfer before reporting OTAError, so a later visit starts from a failed state.
		onDispose {
			if (isFirmwareUpdateInProgress) {
				deleteFirmwareBinaryFile()
				clean()
				cancelOTAUpdateProcess()

				updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
			}
		}
	}

	// Reruns only when the flag changes. If the diffuser is not connected at that moment, no
	// command is sent and isSetOTAModeCommandExecuted stays false.
	LaunchedEffect(isExecuteSetOTAModeCarPro) {
		if (isExecuteSetOTAModeCarPro) {
			if(diffuserConnectionState is BLEDeviceConnectivityState.Connected) {
				executeSetOTAModeCommand(false, diffuserConnectionState as BLEDeviceConnectivityState.Connected)
				isSetOTAModeCommandExecuted = true
			}
		}
	}

	LaunchedEffect(shouldAutoStartUpdate) {
		// Opened to install an update (isStartFirmwareUpdate), the check above runs alone: a second one would store the
		// server's version as the car's first, and the check that starts the update, answered later, would find it up to date.
		if (shouldAutoStartUpdate && !isStartFirmwareUpdate) {
			// Guarded by startUpdate itself, so it does nothing while an update runs or while not
			// connected.
			startUpdate()
		}
	}

	// Offline always shows the offline bar. Back online shows the online bar for 3 seconds, but
	// the first online reading only hides it; a drop during the delay cancels this run before the
	// hide.
	LaunchedEffect(isConnectedToNetwork) {
		if (isConnectedToNetwork) {
			if (networkConnectedStatusBarState == NetworkConnectivityStatusBarState.INITIAL) {
				networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
			} else {
				networkConnectedStatusBarState =
					NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
				// Hide the online status bar again after a short while
				delay(3000)
				networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
			}
		} else {
			networkConnectedStatusBarState = NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS
		}
	}

	// Keyed on both values, so a change to either cancels the running body, including any pending
	// delay(100) before a reconnect, and starts it again.
	LaunchedEffect(diffuserConnectionState, diffuserOTAUpdateState) {
		when (diffuserConnectionState) {
			is BLEDeviceConnectivityState.Connected.Default -> {
				if (isLogConnectEvent) {
					// The first connect after a disconnect fetches fresh details; their answer is
					// handled by the diffuserDetailsState effect.
					executeGetDiffuserDetailsCommand(
						false, diffuserConnectionState as BLEDeviceConnectivityState.Connected
					)

					isLogConnectEvent = false

					// On the car, reconnecting after an update sets the onboarded flag again and
					// then marks the update successful.
					if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR) {
						if (diffuserOTAUpdateState is OTAStatus.Reconnecting) {
							executeSetOnboardedFlagCommand(
								diffuserConnectionState as BLEDeviceConnectivityState.Connected
							)

							updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)

							isFirmwareUpdateInProgress = false
						}
					}

					// Because && binds tighter than ||, a Reconnecting status alone satisfies this
					// test whatever the in-progress flag, while Reconnect needs the flag to be
					// set.
					if (isFirmwareUpdateInProgress && diffuserOTAUpdateState is OTAStatus.Reconnect ||
						diffuserOTAUpdateState is OTAStatus.Reconnecting
					) {
						isFirmwareUpdateInProgress = false

						updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)
					}
				}
				else {
					// A pending firmware-update command runs only once the MTU differs from 27. It
					// is cleared before the check, so a later relaunch of this effect does not run
					// it twice.
					if (bleCommandToExecuteAfterReConnectState is BLECommandToExecuteAfterReConnect.BLEFirmwareUpdateCommand) {
						if ((diffuserConnectionState as BLEDeviceConnectivityState.Connected.Default).mtu != 27) {
							updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.None)

							checkForFirmwareUpdate(diffuserConnectionState as BLEDeviceConnectivityState.Connected.Default, false)
						}
					}
					else if (diffuserOTAUpdateState is OTAStatus.Reconnect &&
						localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO
					) {
						// Resets the Car Pro URL/flag pair to the controller's initial value,
						// which changes the key of the set-OTA-mode effect again.
						updateExecuteSetOTAModeCarPro(carDiffuserController.initialExecuteSetOTAModeCarPro)

						updateDiffuserInfoScreenState(
							BLECarDiffuserScreenState.OTAUpdateSuccessful
						)

						isFirmwareUpdateInProgress = false
					}
					else if (diffuserOTAUpdateState is OTAStatus.Reconnecting &&
						localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR
					) {
						updateDiffuserInfoScreenState(
							BLECarDiffuserScreenState.OTAUpdateSuccessful
						)
					}
				}

				// Every Connected.Default, whatever branch ran above, sets the connection button
				// to CONNECTED.
				updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.CONNECTED)
			}
			is BLEDeviceConnectivityState.Disconnected -> {
				// Marks that the next Connected.Default must fetch details and log a connect
				// event.
				isLogConnectEvent = true

				// Handles a disconnect while the OTA screen is shown; other screen states go to
				// the Progress check below.
				if (diffuserControllerScreenState is BLECarDiffuserScreenState.OTA) {
					if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR) {
						// On the car, a disconnect during a running update that is not the
						// expected Reconnecting step aborts it: the binary is deleted, state
						// cleaned, the transfer cancelled and OTAError reported.
						if (isFirmwareUpdateInProgress && diffuserOTAUpdateState !is OTAStatus.Reconnecting) {
							deleteFirmwareBinaryFile()
							clean()
							cancelOTAUpdateProcess()

							updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
						} else {
							// Otherwise the disconnect is the expected restart after the transfer,
							// so the binary is deleted and a new connection to the same address is
							// started.
							deleteFirmwareBinaryFile()

							connectToBLEDiffuser(carDiffuserController.diffuserMACAddress)
						}
					} else if (isSetOTAModeCommandExecuted && diffuserOTAUpdateState is OTAStatus.Started) {
						// On the Car Pro, a disconnect after set-OTA-mode with status Started
						// means the car left normal mode; the transfer then starts from the stored
						// URL. An unparsable URL string makes the constructor throw.
						val diffuserFirmwareUrl = URL(executeSetOTAModeCarProURL)

						carDiffuserController.updateFirmware(firmwareFileURL = diffuserFirmwareUrl)

						isFirmwareUpdateInProgress = true
					} else if (diffuserOTAUpdateState is OTAStatus.Reconnect && isSetOTAModeCommandExecuted && otaUpdateProgress == 1.0f) {
						val diffuserConnectivityState = diffuserConnectionState as BLEDeviceConnectivityState.Disconnected

						if(diffuserConnectivityState.status != BLEDeviceConnectivityState.Disconnected.Status.Timeout) {
							clean()
							delay(100)
							reConnectAfterOTA(carDiffuserController.diffuserMACAddress)
						}
					}
				} else {
					// Outside the OTA screen, only the Progress screen state on a Car Pro can
					// trigger the same cleanup-and-reconnect sequence as above.
					when (diffuserControllerScreenState) {
						is BLECarDiffuserScreenState.Progress -> {
							if(localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO) {
								if(diffuserOTAUpdateState is OTAStatus.Reconnect) {
									if (isSetOTAModeCommandExecuted && otaUpdateProgress == 1.0f) {
										val diffuserConnectivityState = diffuserConnectionState as BLEDeviceConnectivityState.Disconnected

										if(diffuserConnectivityState.status != BLEDeviceConnectivityState.Disconnected.Status.Timeout) {
											clean()
											delay(100)
											reConnectAfterOTA(carDiffuserController.diffuserMACAddress)
										}
									}
								}
							}
						}
						else -> {}
					}
				}

				// Every disconnect ends with the connection button set to DISCONNECTED, after any
				// OTA handling above.
				updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
			}
			is BLEDeviceConnectivityState.Connected.Updating -> {
				// While the connection is in the updating state, a Reconnecting status starts a
				// connection only if the controller is not already connected, so no second
				// connection is opened.
				when ((diffuserConnectionState as? BLEDeviceConnectivityState.Connected.Updating)?.otaStatus) {
					is OTAStatus.Reconnecting -> {
						if(!isConnectedToBLEDevice()) {
							connectToBLEDiffuser(carDiffuserController.diffuserMACAddress)
						}
					}
					else -> {}
				}
			}
			else -> {}
		}
	}

	// Keyed on the OTA status only; each new status value (including a new progress value) runs
	// this once.
	LaunchedEffect(diffuserOTAUpdateState) {
		when (diffuserOTAUpdateState) {
			is OTAStatus.Progress -> {
				// The Car Pro reports its progress as a percentage
				val progressPercentage = if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO) {
					(diffuserOTAUpdateState as OTAStatus.Progress).progress / 100
				} else {
					(diffuserOTAUpdateState as OTAStatus.Progress).progress
				}

				// Example: a Car Pro progress of 45 is stored as 0.45, while the car's value is
				// stored as it is.
				otaUpdateProgress = progressPercentage
			}
			is OTAStatus.Reconnecting -> {
				// Reconnecting means the transfer itself has ended, so the in-progress flag is
				// cleared and back navigation is allowed again.
				if(isFirmwareUpdateInProgress) {
					isFirmwareUpdateInProgress = false
				}

				// Only the car jumps to full progress here; the Car Pro does so on Reconnect.
				if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR) {
					otaUpdateProgress = 1.0f
				}
			}
			is OTAStatus.Reconnect -> {
				// The Car Pro reconnects as soon as Reconnect arrives, and progress is set to
				// exactly 1.0, the value the disconnect branches test before reconnecting.
				if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO) {
					reConnectAfterOTA(carDiffuserController.diffuserMACAddress)

					otaUpdateProgress = 1.0f
				}
			}
			is OTAStatus.Error -> {
				// Errors before set-OTA-mode was sent are ignored; the labelled return ends this
				// run of the effect.
				if (!isSetOTAModeCommandExecuted) {
					return@LaunchedEffect
				}

				val errorType = (diffuserOTAUpdateState as OTAStatus.Error).bleDeviceOTAUpdateDFUErrorType

				// Only ERROR_OTHERS ends the update here: the binary is deleted, the Car Pro pair
				// is reset and OTAError is shown. Other error types leave the screen state
				// unchanged.
				when (errorType) {
					BLEDeviceOTAUpdateDFUErrorType.ERROR_OTHERS -> {
						deleteFirmwareBinaryFile()

						updateExecuteSetOTAModeCarPro(carDiffuserController.initialExecuteSetOTAModeCarPro)

						updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
					}
					else -> {}
				}
			}
			else -> {}
		}
	}

	// Keyed on the details notification; a new Success value runs this once, and other
	// notification kinds are ignored.
	LaunchedEffect(diffuserDetailsState) {
		when(diffuserDetailsState) {
			is Notification.Success<*> -> {
				val notification = diffuserDetailsState as Notification.Success<*>
				// Unchecked cast: a success whose response is not a details response throws
				// ClassCastException here.
				val response = notification.response as DiffuserDetailsCommandInfo.DiffuserDetailsResponse

				// Only the versions are set, on the details as they stand: a copy of the screen's
				// snapshot dropped what the car reported since (its serial number, the cartridge's
				// run time). The connect event below logs the new firmware version, but its other
				// fields come from the screen's snapshot.
				carDiffuserController.updateDiffuserDetailsDataNew { it.copy(hw = response.hw, fw = response.fw) }
				// On a new firmware (after an update) the car is asked again for its cartridge id, and then its serial number.
				if (reportedFw != null && reportedFw != response.fw) {
					// Reads the flow's current value rather than the collected state, so the state
					// at this moment is used even before recomposition.
					val connectionState = carDiffuserController.diffuserConnectionState.value
					carDiffuserController.getFragranceCartridgeId(connectionState) { carDiffuserController.getSerialId(connectionState) }
				}
				// Stored after the comparison, so the first answer only sets the baseline and
				// never triggers the cartridge and serial requests.
				reportedFw = response.fw

				// The identifier is the MAC address with its colons removed, the same form
				// ContentBody shows.
				logCarDiffuserConnectEvent(
					carDiffuserController.diffuserMACAddress.removeColons(),
					response.fw,
					diffuserSettingsData.fragranceIntensity,
					diffuserSettingsData.cartridgeRunTimeSeconds,
					diffuserSettingsData.fragranceCartridgeId,
					diffuserSettingsData.serialId
				)
			}
			else -> {}
		}
	}

	// This action string is the platform's Bluetooth adapter state-change broadcast.
	BroadCastReceiver("android.bluetooth.adapter.action.STATE_CHANGED") { intent ->
		val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)

		if (bluetoothState == BluetoothAdapter.STATE_OFF) {
			// Bluetooth off during an update cancels the transfer, clears the flag and reports
			// OTAError, before the disconnect is logged.
			if (isFirmwareUpdateInProgress) {
				cancelOTAUpdateProcess()
				isFirmwareUpdateInProgress = false

				updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
			}

			// The firmware argument is null here, unlike the connect event, which logs the version
			// the car reported.
			logCarDiffuserDisconnectEvent(
				carDiffuserController.diffuserMACAddress.removeColons(),
				diffuserSettingsData.cartridgeRunTimeSeconds,
				null,
				diffuserSettingsData.fragranceCartridgeId,
				diffuserSettingsData.serialId
			)

			updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)

			// The GATT connection is closed and state cleaned last, after the status and the log
			// entry are written.
			onResetConnection()
		}
	}

	// Dismissing the sheet by gesture or outside tap cancels any OTA process before hiding it.
	ModalBottomSheetLayout(
		sheetContent = {
			updateFirmwareResultSheet(
				currentSheetType,
				diffuserConnectionState,
				checkForFirmwareUpdate,
				connectToBLEDiffuser,
				carDiffuserController,
				updateStartFirmwareUpdateState,
				updateDiffuserInfoScreenState,
				hideBottomSheet
			)
		},
		sheetState = bottomSheetStateWrapper,
		onDismiss = {
			cancelOTAUpdateProcess()
			hideBottomSheet()
		},
		sheetGesturesEnabled = true
	) {
		// The in-progress flag is passed as its state object, so this content can change it; the
		// other values are passed as they stand in this composition.
		updateDiffuserInfoContent(
			localCarControlFlowDiffuserType,
			onSheetTypeSelected,
			carDiffuserController,
			networkConnectedStatusBarState,
			diffuserOTAUpdateState,
			isFirmwareUpdateInProgressState,
			diffuserControllerScreenState,
			otaUpdateProgress,
			diffuserConnectionState,
			updateStartFirmwareUpdateState,
			updateDiffuserInfoScreenState,
			cancelOTAUpdateProcess,
			updateIsShowFirmwareVersionUpToDateText,
			updateDiffuserControlBannersPriorityList,
			diffuserSettingsData,
			updateDiffuserDetailsData,
			updateExecuteSetOTAModeCarPro,
			diffuserConnectionButtonCarStatusType,
			clean,
			onNavigateBack,
			deleteFirmwareBinaryFile,
			onDismissAndInvoke,
			startUpdate,
			isConnectedToNetwork
		)
	}
}

/**
 * Title bar whose back button runs handleBackNavigation, so the error flag and screen state are
 * reset before onBack.
 */
@Composable
internal fun TitleBarContent(
    titleBarBackgroundBrush: HazeState,
    outOfScreenErrorActionState: State<KFunction<*>>,
    disconnectIfNeededActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>,
    onBack: () -> Unit
) {
    TopNavigationBar(
        // Blurred title bar drawn over the scrolling content
        modifier = Modifier.hazeChild(
            state = titleBarBackgroundBrush,
            style = HazeStyle(
                backgroundColor = PuraTheme.colors.background,
                tint = HazeTint(Color.Transparent),
                blurRadius = PuraTheme.globalDimens.blurRadius20,
                noiseFactor = 0f
            )
        ).fillMaxWidth(),
        onBackClick = {
            handleBackNavigation(
                onBack,
                outOfScreenErrorActionState,
                disconnectIfNeededActionState,
                screenStateActionState
            )
        },
        title = stringResource(R.string.car_diffuser_settings_diffuser_info),
        navBarTitleTextStyle = PuraTheme.typography.toolbar.copy(fontWeight = FontWeight.Normal),
    )
}

/**
 * The Boolean is passed positionally and lands in shouldAutoStartUpdate, so true starts an update
 * check once the content is composed.
 */
@Composable
private fun ScreenContent(
    onBack: () -> Unit,
    connectedToBLEDevice: Boolean,
    carDiffuserController: CarDiffuserController
) {
    DiffuserInfoContent(
        onBack,
        connectedToBLEDevice,
        carDiffuserController
    )
}

/**
 * Four label/value rows followed by two full-width buttons, stacked in a ConstraintLayout that
 * scrolls vertically and feeds the haze state the title bar blurs.
 */
@Composable
internal fun ContentBody(
    titleBarBackgroundBrush: HazeState,
    diffuserModel: DiffuserModel,
    carDiffuserController: CarDiffuserController,
    diffuserDetailsState: State<DiffuserDetailsData>,
    updateActionCallbackAction: () -> Unit,
    setRetryCallbackAction: () -> Unit,
    otaStatusState: State<OTAStatus?>,
    connectivityStateState: State<BLEDeviceConnectivityState>,
    paddingValues: PaddingValues
) {
    ConstraintLayout(
        modifier = Modifier.fillMaxSize().haze(titleBarBackgroundBrush)
            .verticalScroll(rememberScrollState())
    ) {
        val (
            diffuserIdLabelRef, diffuserIdValueRef,
            diffuserSerialNumberLabelRef, diffuserSerialNumberValueRef,
            diffuserCartridgeIdLabelRef, diffuserCartridgeIdValueRef,
            diffuserCartridgeRunTimeLabelRef, diffuserCartridgeRunTimeValueRef,
            updateButtonRef, retryButtonRef
        ) = createRefs()

        // Reading the State's value during composition makes this layout recompose whenever the
        // details change.
        val diffuserDetails = diffuserDetails(diffuserDetailsState)

        Text(
            modifier = Modifier.constrainAs(diffuserIdLabelRef) {
                // The content scrolls under the title bar, so it starts below its padding
                top.linkTo(parent.top, margin = paddingValues.calculateTopPadding() + 12.dp)
                // Each label spans from the parent start to its value's start, and
                // fillToConstraints makes its width take that space.
                start.linkTo(parent.start, margin = 10.dp)
                end.linkTo(diffuserIdValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.diffuser_details),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserIdValueRef) {
                // Each value is centred vertically on its label's row and stretches to 28 dp from
                // the parent end, right-aligned.
                top.linkTo(diffuserIdLabelRef.top)
                bottom.linkTo(diffuserIdLabelRef.bottom)
                start.linkTo(diffuserIdLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                width = Dimension.fillToConstraints
            },
            text = carDiffuserController.diffuserMACAddress.removeColons(),
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserSerialNumberLabelRef) {
                top.linkTo(diffuserIdLabelRef.bottom, margin = 12.dp)
                start.linkTo(parent.start, margin = 10.dp)
                end.linkTo(diffuserSerialNumberValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.serial_number),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserSerialNumberValueRef) {
                top.linkTo(diffuserSerialNumberLabelRef.top)
                bottom.linkTo(diffuserSerialNumberLabelRef.bottom)
                start.linkTo(diffuserSerialNumberLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                width = Dimension.fillToConstraints
            },
            text = diffuserDetails.serialId.orEmpty(),
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )

        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeIdLabelRef) {
                top.linkTo(diffuserSerialNumberLabelRef.bottom, margin = 12.dp)
                start.linkTo(parent.start, margin = 10.dp)
                end.linkTo(diffuserCartridgeIdValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.cartridge_id),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeIdValueRef) {
                top.linkTo(diffuserCartridgeIdLabelRef.top)
                bottom.linkTo(diffuserCartridgeIdLabelRef.bottom)
                start.linkTo(diffuserCartridgeIdLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                width = Dimension.fillToConstraints
            },
            text = diffuserDetails.fragranceCartridgeId.orEmpty(),
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )

        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeRunTimeLabelRef) {
                top.linkTo(diffuserCartridgeIdLabelRef.bottom, margin = 12.dp)
                start.linkTo(parent.start, margin = 10.dp)
                end.linkTo(diffuserCartridgeRunTimeValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.cartridge_remaining_life),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeRunTimeValueRef) {
                top.linkTo(diffuserCartridgeRunTimeLabelRef.top)
                bottom.linkTo(diffuserCartridgeRunTimeLabelRef.bottom)
                start.linkTo(diffuserCartridgeRunTimeLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                // The run time is shown as the raw seconds count, with no formatting.
                width = Dimension.fillToConstraints
            },
            text = diffuserDetails.cartridgeRunTimeSeconds.toString(),
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )

        Button(
            modifier = Modifier.constrainAs(updateButtonRef) {
                width = Dimension.fillToConstraints
                height = Dimension.value(48.dp)
                start.linkTo(parent.start, margin = 16.dp)
                end.linkTo(parent.end, margin = 16.dp)
                // The update button is placed 12 dp below the last row; the first button's click
                // runs the update callback.
                top.linkTo(diffuserCartridgeRunTimeLabelRef.bottom, margin = 12.dp)
            },
            shape = RoundedCornerShape(40.dp),
            onClick = updateActionCallbackAction
        ) {
            Text(
                text = stringResource(R.string.update_diffuser),
                color = PuraTheme.colors.onButton,
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.button,
            )
        }

        Button(
            modifier = Modifier.constrainAs(retryButtonRef) {
                width = Dimension.fillToConstraints
                height = Dimension.value(48.dp)
                start.linkTo(parent.start, margin = 16.dp)
                end.linkTo(parent.end, margin = 16.dp)
                top.linkTo(updateButtonRef.bottom, margin = 12.dp)
                // Linking the retry button to the parent bottom closes the vertical chain, giving
                // the scroll container its full height.
                bottom.linkTo(parent.bottom, margin = 12.dp)
            },
            shape = RoundedCornerShape(40.dp),
            onClick = setRetryCallbackAction
        ) {
            Text(
                text = stringResource(R.string.retry_diffuser_update),
                color = PuraTheme.colors.onButton,
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.button,
            )
        }
    }
}

/**
 * Entry point: gets the connection manager for the current diffuser id and shows the content in a
 * Scaffold that pads for the status bar.
 */
@Composable
fun DiffuserInfoScreen(
    onBackButtonClicked: () -> Unit,
    connectedToBLEDevice: Boolean
) {
    val diffuserAddress = LocalCarControlFlow.current.diffuserId
    // Gets or creates one manager per diffuser address in the user session scope, so returning to
    // the screen reuses the same connection state.
    val carConnectionManager = UserSessionScope.getOrCreateScope()
        .get<CarConnectionsManager>()
        .getOrCreateCarConnectionManager(diffuserAddress)
    // The serial number shown is the one the car reports (read once the screen opens; a Car Pro only).
    LaunchedEffect(carConnectionManager) { carConnectionManager.getSerialId(carConnectionManager.diffuserConnectionState.value) }
    // The Scaffold's content padding is ignored; ContentBody takes its own top padding.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        bottomBar = { },
        containerColor = PuraTheme.colors.background,
        content = { _ ->
            ScreenContent(onBackButtonClicked, connectedToBLEDevice, carConnectionManager)
        }
    )
}

/**
 * Preview showing only the empty theme.
 */
@Preview
@Composable
private fun DiffuserInfoScreenPreview() {
    PuraTheme {
    }
}

/**
 * Plain reads of the State value; callers see whatever the holder has at call time.
 */
fun diffuserDetails(state: State<DiffuserDetailsData>): DiffuserDetailsData = state.value

fun otaStatus(state: State<OTAStatus>): OTAStatus = state.value

fun connectivityState(state: State<BLEDeviceConnectivityState>): BLEDeviceConnectivityState = state.value

// Reacts to Bluetooth adapter state broadcasts while the screen is shown
fun onBluetoothStateChanged(
    onBluetoothTurningOff: () -> Unit,
    carDiffuserController: CarDiffuserController,
    connectionButtonStatusActionState: State<KFunction<*>>,
    updateDiffuserDetailsActionState: State<KFunction<*>>,
    diffuserDetailsState: State<DiffuserDetailsData>,
    endOtaSessionActionState: State<KFunction<*>>,
    screenActiveState: MutableState<Boolean>,
    screenStateActionState: State<KFunction<*>>,
    intent: Intent?
) {
    // Int.MIN_VALUE is the default for a missing extra, and a null intent gives null; neither
    // matches a Bluetooth state.
    val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
    // TURNING_OFF marks the connection DISCONNECTED, runs the caller's callback, then passes the
    // id, run time, battery data, cartridge id and serial id on, and ends the OTA session last.
    if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
        (connectionButtonStatusActionState.value as (Any?) -> Any?)
            .invoke(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
        onBluetoothTurningOff()
        (updateDiffuserDetailsActionState.value as (Any?, Any?, Any?, Any?, Any?) -> Any?)
            .invoke(
                carDiffuserController.diffuserMACAddress.removeColons(),
                diffuserDetails(diffuserDetailsState).cartridgeRunTimeSeconds,
                carDiffuserController.diffuserBatteryDetailsData.value,
                diffuserDetails(diffuserDetailsState).fragranceCartridgeId,
                diffuserDetails(diffuserDetailsState).serialId
            )
        (endOtaSessionActionState.value as () -> Any?).invoke()
    } else if (bluetoothState == BluetoothAdapter.STATE_OFF && screenActiveState.value) {
        (setScreenStateAction(screenStateActionState) as (Any?) -> Any?)
            .invoke(BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR))
    }
}

/**
 * The cast to a function type fails with ClassCastException if the stored function takes a
 * different number of parameters.
 */
fun connectDeviceAction(state: State<KFunction<*>>): KFunction<*> = state.value

// Disconnects a connected diffuser, or cancels the pending connection, then leaves the screen
fun disconnectAndLeave(
    carDiffuserController: CarDiffuserController,
    onDone: () -> Unit,
    connectivityStateState: State<BLEDeviceConnectivityState>,
    disconnectDeviceActionState: State<KFunction<*>>,
    cancelConnectionActionState: State<KFunction<*>>,
    outOfScreenErrorActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>
) {
    // A connected diffuser is disconnected with false as the second argument; any other state
    // cancels the pending connection to the controller's address.
    if (connectivityState(connectivityStateState) is BLEDeviceConnectivityState.Connected.Default) {
        val disconnect = disconnectDeviceAction(disconnectDeviceActionState) as (Any?, Any?) -> Any?
        disconnect.invoke(
            connectivityState(connectivityStateState) as BLEDeviceConnectivityState.Connected.Default,
            false
        )
    } else {
        (cancelConnectionAction(cancelConnectionActionState) as (Any?) -> Any?)
            .invoke(carDiffuserController.diffuserMACAddress)
    }
    (outOfScreenErrorActionState.value as (Any?) -> Any?).invoke(false)
    (setScreenStateAction(screenStateActionState) as (Any?) -> Any?).invoke(BLECarDiffuserScreenState.Initial)
    // onDone runs only after the error flag is cleared and the screen state reset to Initial.
    onDone()
}

fun disconnectDeviceAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * Ends the OTA session before the caller continues.
 */
fun endOtaSessionThen(onDone: () -> Unit, endOtaSessionActionState: State<KFunction<*>>) {
    (endOtaSessionActionState.value as () -> Any?).invoke()
    onDone()
}

fun setScreenStateAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * The session is ended before the OTA state is reset.
 */
fun endOtaSessionAndReset(endOtaSessionActionState: State<KFunction<*>>, resetOtaActionState: State<KFunction<*>>) {
    (endOtaSessionActionState.value as () -> Any?).invoke()
    (resetOtaActionState.value as () -> Any?).invoke()
}

fun refreshVersionAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * Resets OTA state, then hands control back.
 */
fun resetOtaActionThen(onDone: () -> Unit, resetOtaActionState: State<KFunction<*>>) {
    (resetOtaActionState.value as () -> Any?).invoke()
    onDone()
}

fun setDisconnectIfNeededAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * Does nothing while the screen is inactive. Otherwise it aborts, resets, ends the session, and
 * only then sets OTAError.
 */
fun abortOtaIfScreenActive(
    screenActiveState: MutableState<Boolean>,
    abortOtaActionState: State<KFunction<*>>,
    resetOtaActionState: State<KFunction<*>>,
    endOtaSessionActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>
) {
    if (screenActiveState.value) {
        (abortOtaActionState.value as () -> Any?).invoke()
        (resetOtaActionState.value as () -> Any?).invoke()
        (endOtaSessionActionState.value as () -> Any?).invoke()
        (setScreenStateAction(screenStateActionState) as (Any?) -> Any?).invoke(BLECarDiffuserScreenState.OTAError)
    }
}

/**
 * Current connection button status at call time.
 */
fun connectionButtonStatus(state: State<BLECarDiffuserConnectionButtonCarStatusType>): BLECarDiffuserConnectionButtonCarStatusType =
    state.value

fun doNothing() {
}

fun startUpdateAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * Clears the out-of-screen error and the disconnect-if-needed flag and resets the screen state
 * before onBack, so the next screen starts from Initial.
 */
fun handleBackNavigation(
    onBack: () -> Unit,
    outOfScreenErrorActionState: State<KFunction<*>>,
    disconnectIfNeededActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>
) {
    (outOfScreenErrorActionState.value as (Any?) -> Any?).invoke(false)
    (setDisconnectIfNeededAction(disconnectIfNeededActionState) as (Any?) -> Any?).invoke(false)
    (setScreenStateAction(screenStateActionState) as (Any?) -> Any?).invoke(BLECarDiffuserScreenState.Initial)
    onBack()
}

fun retryUpdateAction(state: State<KFunction<*>>): KFunction<*> = state.value

fun cancelConnectionAction(state: State<KFunction<*>>): KFunction<*> = state.value

@Composable
@Preview(showBackground = true)
private fun OtaInProgressContentPreview() {
	PuraTheme {
		DiffuserInfoScreenPreview()
	}
}

/**
 * Unchecked cast: any value that is not a KFunction throws ClassCastException, and a null value
 * throws as well.
 */
fun getStopAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getPauseAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getCarDiffuserScreenState(state: State<*>): BLECarDiffuserScreenState = state.value as BLECarDiffuserScreenState

@Composable
private fun RemainingUpdateTimeText(remainingTimeMinutes: Int, modifier: Modifier) {
	// Anything below 1, including 0 or negatives, shows the less-than-a-minute text; otherwise the
	// plural form gets the count twice, as quantity and format argument, e.g. 3 gives the plural
	// text for 3.
	Text(text = if (remainingTimeMinutes < 1) { stringResource(id = R.string.car_diffuser_firmware_update_remaining_time_less_than_minute) } else { pluralStringResource(id = R.plurals.car_diffuser_firmware_update_remaining_time, count = remainingTimeMinutes, remainingTimeMinutes) }, modifier = modifier, textAlign = TextAlign.Center, style = PuraTheme.typography.bodySmall);
}

fun getCloseAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getCancelAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getDismissAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getConfirmAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getReconnectAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

/**
 * Cast to a pair with unknown element types; callers must cast each component themselves.
 */
fun getStatusPair(state: State<*>): Pair<*, *> = state.value as Pair<*, *>

fun getRenameAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getRemoveAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getSettingsAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getHelpAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

fun getTipsAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

/**
 * Unchecked cast: throws when the holder contains something other than a Notification.
 */
fun getNotification(state: State<*>): Notification = state.value as Notification

fun getBackAction(state: State<*>): KFunction<*> = state.value as KFunction<*>

// Runs the dismiss action first, then the close action.
fun dismissAndClose(dismissAction: State<*>, closeAction: State<*>) {
	(getDismissAction(dismissAction) as Function0<*>).invoke()
	(getCloseAction(closeAction) as Function0<*>).invoke()
}

/**
 * A holder with another type, or null, throws on the cast.
 */
fun getNetworkConnectionState(state: State<*>): NetworkConnectionState = state.value as NetworkConnectionState

/**
 * True only for the Online value; any other connection state counts as offline.
 */
fun isNetworkOnline(state: State<*>): Boolean = getNetworkConnectionState(state) == NetworkConnectionState.Online

/**
 * The value must be a non-null Boolean; null or another type throws on the cast.
 */
fun isInProgress(state: State<*>): Boolean = state.value as Boolean

/**
 * Paired with setStatusBarState below; both work on the same holder the network effect changes.
 */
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

/**
 * Reads the float without boxing, matching mutableFloatStateOf.
 */
fun getProgressValue(state: MutableFloatState): Float = state.floatValue

fun setProgressValue(state: MutableFloatState, progress: Float) {
	state.floatValue = progress
}

/**
 * Same cast rule as isInProgress: only a non-null Boolean passes.
 */
fun isEnabled(state: State<*>): Boolean = state.value as Boolean

// Marks the update as requested and, when a default connection is active, passes it on to the connected callback.
@Suppress("UNCHECKED_CAST")
fun requestUpdate(updateRequested: MutableState<Boolean>, connectivityState: State<*>, deviceConnectedCallback: State<*>): Unit? {
	// The flag is set before the connection check, so it stays true even when the function returns
	// null.
	setUpdateRequested(updateRequested, true)
	// Returns null when the state is not Connected.Default, which tells the caller the callback
	// was not run; Unit means it was.
	val connected = connectivityState.value as? BLEDeviceConnectivityState.Connected.Default ?: return null
	(deviceConnectedCallback.value as Function2<BLEDeviceConnectivityState.Connected.Default, Boolean, Any?>).invoke(connected, false)
	return Unit
}

/**
 * A null type means no result sheet is selected.
 */
fun getBottomSheetType(state: MutableState<DiffuserUpdateResultBottomSheetType?>): DiffuserUpdateResultBottomSheetType? = state.value

fun setBottomSheetType(state: MutableState<DiffuserUpdateResultBottomSheetType?>, type: DiffuserUpdateResultBottomSheetType?) {
	state.value = type
}

/**
 * Returns the Job so callers can wait for it or cancel it; the type is cleared only after hide()
 * returns, as in the screen's own hideBottomSheet.
 */
fun hideBottomSheet(scope: CoroutineScope, modalBottomSheetState: ModalBottomSheetStateWrapper, bottomSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>): Job = scope.launch {
	modalBottomSheetState.hide()
	bottomSheetType.value = null
}

/**
 * The type is written inside the coroutine, before show(), so the sheet has content when it opens.
 */
fun showBottomSheet(scope: CoroutineScope, modalBottomSheetState: ModalBottomSheetStateWrapper, bottomSheetType: MutableState<DiffuserUpdateResultBottomSheetType?>, sheetType: DiffuserUpdateResultBottomSheetType) {
	scope.launch {
		bottomSheetType.value = sheetType
		modalBottomSheetState.show()
	}
}
