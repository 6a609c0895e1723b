package com.daldevio.cardiffusercontrol.diffusersettings

import android.bluetooth.BluetoothAdapter
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.isNetworkAvailable
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import java.net.URL
import java.util.Timer
import kotlin.concurrent.schedule
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.LocalCarControlFlow
import unnamed.hq0
import unnamed.v7d

@Composable
private fun DiffuserInfoContent(
	onNavigateBack: () -> Unit,
	shouldAutoStartUpdate: Boolean = false,
	carDiffuserController: CarDiffuserController,
) {
	val localCarControlFlowDiffuserType = LocalCarControlFlow.current.diffuserType

	val diffuserSettingsData by
		carDiffuserController.diffuserDetailsData.collectAsStateWithLifecycle()

	val diffuserConnectionState by
		carDiffuserController.diffuserConnectionState.collectAsStateWithLifecycle()

	val diffuserConnectionButtonCarStatusType by
		carDiffuserController.diffuserConnectionButtonCarStatusType.collectAsStateWithLifecycle()

	val diffuserControllerScreenState by carDiffuserController.carDiffuserScreenState.collectAsStateWithLifecycle()

	val (executeSetOTAModeCarProURL, isExecuteSetOTAModeCarPro) =
		carDiffuserController.executeSetOTAModeCarPro.collectAsStateWithLifecycle().value

	val diffuserDetailsState by carDiffuserController.diffuserDetails.collectAsStateWithLifecycle()

	val bleCommandToExecuteAfterReConnectState by
		carDiffuserController.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()

	val isStartFirmwareUpdate by carDiffuserController.isStartFirmwareUpdate.collectAsStateWithLifecycle()

	val diffuserOTAUpdateState by carDiffuserController.diffuserOTAUpdateState.collectAsStateWithLifecycle()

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

	// The GATT connection is closed before the controller state is cleared.
	val onResetConnection = {
		closeGATT()
		clean()
	}

	val context = LocalContext.current

	val networkState by observerNetworkConnectivityState()

	// Keyed on networkState, so the derived value is rebuilt for each new network state.
	val isConnectedToNetwork by
		remember(networkState) {
			derivedStateOf { isNetworkAvailable(networkState) }
		}

	var networkConnectedStatusBarState by remember {
		mutableStateOf(NetworkConnectivityStatusBarState.INITIAL)
	}

	var isLogConnectEvent by remember { mutableStateOf(false) }

	var isFirmwareUpdateInProgress by remember { mutableStateOf(false) }

	var isSetOTAModeCommandExecuted by remember { mutableStateOf(false) }

	var otaUpdateProgress by remember { mutableFloatStateOf(0.0f) }

	// Does nothing while an update runs or without a connection, so repeated triggers cannot start
	// a second check.
	val startUpdate = {
		if (!isFirmwareUpdateInProgress && diffuserConnectionState is BLEDeviceConnectivityState.Connected) {
			checkForFirmwareUpdate(diffuserConnectionState as BLEDeviceConnectivityState.Connected, true)
		}
	}

	val bottomSheetStateWrapper =
		rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

	val coroutineScope = rememberCoroutineScope()

	var currentSheetType by remember { mutableStateOf<BottomSheetType?>(null) }

	// The sheet type is cleared only after the hide animation ends, so the content stays visible
	// while it slides away.
	val hideBottomSheet: () -> Unit = {
		coroutineScope.launch {
			bottomSheetStateWrapper.bottomSheetState.hide()
			currentSheetType = null
		}
	}

	// The type is set before show() so the sheet opens with the right content.
	val onSheetTypeSelected: (BottomSheetType) -> Unit = { type ->
		currentSheetType = type
		coroutineScope.launch {
			bottomSheetStateWrapper.bottomSheetState.show()
		}
	}

	val onDismissAndInvoke = {
		updateStartFirmwareUpdateState(false)
		updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTA)
		onNavigateBack()
	}

	// An open sheet is hidden first; otherwise the screen is left only when no firmware update is
	// running, so back is ignored mid-update.
	hq0.d {
		if (currentSheetType != null) {
			hideBottomSheet()
		} else if (!isFirmwareUpdateInProgress) {
			onDismissAndInvoke()
		}
	}

	val lifecycleOwner = v7d.c().current

	DisposableEffect(lifecycleOwner) {
		// Runs on entry and whenever the lifecycle owner changes. The check is skipped while the
		// OTA screen is already showing.
		if (isStartFirmwareUpdate && isConnectedToNetwork &&
			diffuserConnectionState is BLEDeviceConnectivityState.Connected &&
			diffuserControllerScreenState !is BLECarDiffuserScreenState.OTA
		) {
			checkForFirmwareUpdate(diffuserConnectionState as BLEDeviceConnectivityState.Connected, false)
		}

		// Leaving the screen mid-update deletes the firmware binary, resets the controller,
		// cancels the OTA process and marks the state as OTAError.
		onDispose {
			if (isFirmwareUpdateInProgress) {
				deleteFirmwareBinaryFile()
				clean()
				cancelOTAUpdateProcess()

				updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
			}
		}
	}

	LaunchedEffect(isExecuteSetOTAModeCarPro) {
		if (isExecuteSetOTAModeCarPro) {
			if(diffuserConnectionState is BLEDeviceConnectivityState.Connected) {
				executeSetOTAModeCommand(false, diffuserConnectionState as BLEDeviceConnectivityState.Connected)
				// Gates the Pro disconnect handling and the OTA error handling below. It stays
				// false when not connected.
				isSetOTAModeCommandExecuted = true
			}
		}
	}

	LaunchedEffect(shouldAutoStartUpdate) {
		if (shouldAutoStartUpdate) {
			startUpdate()
		}
	}

	LaunchedEffect(isConnectedToNetwork) {
		if (isConnectedToNetwork) {
			// The first online report after entry just hides the bar; later reconnects show the
			// online status for three seconds.
			if (networkConnectedStatusBarState == NetworkConnectivityStatusBarState.INITIAL) {
				networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
			} else {
				networkConnectedStatusBarState =
					NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
				// Hide the online status bar again after a short while
				Timer()
					.schedule(3000) {
						networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
					}
			}
		} else {
			networkConnectedStatusBarState = NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS
		}
	}

	// Restarts on every change of either key, which also cancels a pending delay before a
	// reconnect below.
	LaunchedEffect(diffuserConnectionState, diffuserOTAUpdateState) {
		when (diffuserConnectionState) {
			is BLEDeviceConnectivityState.Connected.Default -> {
				// isLogConnectEvent is set on every disconnect, so the details request and OTA
				// completion checks run once per reconnection, not on each OTA state change.
				if (isLogConnectEvent) {
					executeGetDiffuserDetailsCommand(
						false, diffuserConnectionState as BLEDeviceConnectivityState.Connected
					)

					isLogConnectEvent = false

					// For PURA_CAR, reconnecting while Reconnecting means the update succeeded, so
					// the onboarded flag is set first.
					if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR) {
						if (diffuserOTAUpdateState is OTAStatus.Reconnecting) {
							executeSetOnboardedFlagCommand(
								diffuserConnectionState as BLEDeviceConnectivityState.Connected
							)

							updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)

							isFirmwareUpdateInProgress = false
						}
					}

					// Parsed as (in progress and Reconnect) or Reconnecting, so Reconnecting alone
					// marks the update successful.
					if (isFirmwareUpdateInProgress && diffuserOTAUpdateState is OTAStatus.Reconnect ||
						diffuserOTAUpdateState is OTAStatus.Reconnecting
					) {
						isFirmwareUpdateInProgress = false

						updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)
					}
				}
				else {
					if (bleCommandToExecuteAfterReConnectState is BLECommandToExecuteAfterReConnect.BLEFirmwareUpdateCommand) {
						// The pending firmware command stays queued until a connection reports an
						// mtu other than 27; only then is it cleared and the check run.
						if ((diffuserConnectionState as BLEDeviceConnectivityState.Connected.Default).mtu != 27) {
							updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.None)

							checkForFirmwareUpdate(diffuserConnectionState as BLEDeviceConnectivityState.Connected.Default, false)
						}
					}
					else if (diffuserOTAUpdateState is OTAStatus.Reconnect &&
						localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO
					) {
						// Resets the Pro OTA trigger to the controller's initial value once the
						// diffuser is back after Reconnect.
						updateExecuteSetOTAModeCarPro(carDiffuserController.getInitialExecuteSetOTAModeCarPro())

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

				updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.CONNECTED)
			}
			is BLEDeviceConnectivityState.Disconnected -> {
				isLogConnectEvent = true

				if (diffuserControllerScreenState is BLECarDiffuserScreenState.OTA) {
					if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR) {
						// A drop during a PURA_CAR update before Reconnecting aborts it. Any other
						// drop on the OTA screen deletes the binary and reconnects.
						if (isFirmwareUpdateInProgress && diffuserOTAUpdateState !is OTAStatus.Reconnecting) {
							deleteFirmwareBinaryFile()
							clean()
							cancelOTAUpdateProcess()

							updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
						} else {
							deleteFirmwareBinaryFile()

							connectToBLEDiffuser(carDiffuserController.getDiffuserMACAddress())
						}
					} else if (isSetOTAModeCommandExecuted && diffuserOTAUpdateState is OTAStatus.Started) {
						val diffuserFirmwareUrl = URL(executeSetOTAModeCarProURL)

						carDiffuserController.updateFirmware(firmwareUrl = diffuserFirmwareUrl)

						isFirmwareUpdateInProgress = true
					} else if (diffuserOTAUpdateState is OTAStatus.Reconnect && isSetOTAModeCommandExecuted && otaUpdateProgress == 1.0f) {
						val diffuserConnectivityState = diffuserConnectionState as BLEDeviceConnectivityState.Disconnected

						// Timeout disconnects are not retried. The 100 ms delay separates clean()
						// from the reconnect; if the effect restarts meanwhile, the reconnect is
						// skipped.
						if(diffuserConnectivityState.status != BLEDeviceConnectivityState.Disconnected.Status.Timeout) {
							clean()
							delay(100)
							reConnectAfterOTA(carDiffuserController.getDiffuserMACAddress())
						}
					}
				} else {
					when (diffuserControllerScreenState) {
						is BLECarDiffuserScreenState.Progress -> {
							if(localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO) {
								if(diffuserOTAUpdateState is OTAStatus.Reconnect) {
									// Reconnects only once progress has reached 1.0f, which the
									// Reconnect branch of the OTA effect sets for the Pro.
									if (isSetOTAModeCommandExecuted && otaUpdateProgress == 1.0f) {
										val diffuserConnectivityState = diffuserConnectionState as BLEDeviceConnectivityState.Disconnected

										if(diffuserConnectivityState.status != BLEDeviceConnectivityState.Disconnected.Status.Timeout) {
											clean()
											delay(100)
											reConnectAfterOTA(carDiffuserController.getDiffuserMACAddress())
										}
									}
								}
							}
						}
						else -> {}
					}
				}

				updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
			}
			is BLEDeviceConnectivityState.Connected.Updating -> {
				when ((diffuserConnectionState as? BLEDeviceConnectivityState.Connected.Updating)?.otaStatus) {
					is OTAStatus.Reconnecting -> {
						// Avoids a second connection attempt when one already exists.
						if(!isConnectedToBLEDevice()) {
							connectToBLEDiffuser(carDiffuserController.getDiffuserMACAddress())
						}
					}
					else -> {}
				}
			}
			else -> {}
		}
	}

	LaunchedEffect(diffuserOTAUpdateState) {
		when (diffuserOTAUpdateState) {
			is OTAStatus.Progress -> {
				// The Car Pro reports its progress as a percentage
				val progressPercentage = if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO) {
					(diffuserOTAUpdateState as OTAStatus.Progress).progress / 100
				} else {
					(diffuserOTAUpdateState as OTAStatus.Progress).progress
				}

				// Kept in 0..1 for both models. A Car Pro value of 50 becomes 0.5; the PURA_CAR
				// value is used unchanged.
				otaUpdateProgress = progressPercentage
			}
			is OTAStatus.Reconnecting -> {
				if(isFirmwareUpdateInProgress) {
					isFirmwareUpdateInProgress = false
				}

				if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR) {
					// Reconnecting means the PURA_CAR transfer finished, so progress is forced to
					// complete.
					otaUpdateProgress = 1.0f
				}
			}
			is OTAStatus.Reconnect -> {
				if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO) {
					// The Pro reconnects right away and progress is set to 1.0f, which the
					// disconnect branches require before reconnecting again.
					reConnectAfterOTA(carDiffuserController.getDiffuserMACAddress())

					otaUpdateProgress = 1.0f
				}
			}
			is OTAStatus.Error -> {
				// Errors reported before the OTA mode command was sent are ignored.
				if (!isSetOTAModeCommandExecuted) {
					return@LaunchedEffect
				}

				val errorType = (diffuserOTAUpdateState as OTAStatus.Error).bleDeviceOTAUpdateDFUErrorType

				when (errorType) {
					// Only ERROR_OTHERS is handled; other error types leave the screen state
					// unchanged.
					BLEDeviceOTAUpdateDFUErrorType.ERROR_OTHERS -> {
						deleteFirmwareBinaryFile()

						// Resets the Pro OTA trigger so the same URL does not start another
						// update.
						updateExecuteSetOTAModeCarPro(carDiffuserController.getInitialExecuteSetOTAModeCarPro())

						updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
					}
					else -> {}
				}
			}
			else -> {}
		}
	}

	LaunchedEffect(diffuserDetailsState) {
		when(diffuserDetailsState) {
			is Notification.Success<*> -> {
				val notification = diffuserDetailsState as Notification.Success<*>
				val response = notification.response as DiffuserDetailsCommandInfo.DiffuserDetailsResponse

				// The connect event below logs the new firmware version, but its other fields come
				// from the data as it was before this copy.
				val updatedDiffuserDetailsData =
					diffuserSettingsData.copy(
						hwVersion = response.hw,
						fwVersion = response.fw
					)

				updateDiffuserDetailsData(updatedDiffuserDetailsData)

				logCarDiffuserConnectEvent(
					removeColons(carDiffuserController.getDiffuserMACAddress()),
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

	BroadCastReceiver("android.bluetooth.adapter.action.STATE_CHANGED") { intent ->
		val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)

		// A null intent gives a null state, which never equals STATE_OFF, so nothing happens.
		if (bluetoothState == BluetoothAdapter.STATE_OFF) {
			if (isFirmwareUpdateInProgress) {
				cancelOTAUpdateProcess()
				isFirmwareUpdateInProgress = false

				updateDiffuserInfoScreenState(BLECarDiffuserScreenState.OTAError)
			}

			// Logged before the connection is reset so the MAC address and cartridge data are
			// still available.
			logCarDiffuserDisconnectEvent(
				removeColons(carDiffuserController.getDiffuserMACAddress()),
				diffuserSettingsData.cartridgeRunTimeSeconds,
				null,
				diffuserSettingsData.fragranceCartridgeId,
				diffuserSettingsData.serialId
			)

			updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)

			onResetConnection()
		}
	}

	ModalBottomSheetLayout(
		sheetContent = {
			DiffuserInfoBottomSheetContent(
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
		dismissOnBackPress = true,
		sheetGesturesEnabled = true
	) {
		DiffuserInfoContentBody(
			localCarControlFlowDiffuserType,
			onSheetTypeSelected,
			carDiffuserController,
			networkConnectedStatusBarState,
			diffuserOTAUpdateState,
			isFirmwareUpdateInProgress,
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
