/*
 * Drives an over-the-air firmware update of a car diffuser while an onboarding carousel shows a
 * progress indicator. The screen reads connectivity, OTA status, screen state and device details
 * from the shared onboarding view model. Three effects react to changes in those flows, a
 * lifecycle observer starts the first attempt, and a Bluetooth broadcast receiver handles the
 * adapter turning off. PURA_CAR_PRO diffusers first get a set-OTA-mode command and are only
 * flashed after they disconnect, while other models are flashed directly. Local flags hold retry,
 * progress and completion state, and every failure path ends in a bottom sheet offering retry or
 * skip.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.CarouselContinueTapped
import com.daldevio.base.analytics.CarouselSkipTapped
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.common.CarDiffuserConnectivityErrorSheetScreen
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import java.net.URL
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler
import unnamed.CarSetupFlowMapper

@Composable
fun CarDiffuserUpdatingCarouselScreen(
    firmwareFileURL: String,
    onContinueClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    onExitCarOnboarding: () -> Unit,
) {
    // Remembered so recompositions keep using the same view model instance taken from the
    // onboarding scope.
    val diffuserCarOnboardingViewModel = remember { CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>() }
    // Saveable, so it survives recreation. It turns true after a successful update or a skip,
    // which hides the refresh indicator and stops the ON_CREATE handler from starting another
    // update.
    var carouselContinueShown: Boolean by rememberSaveable { mutableStateOf(value = false) }

    val carSetupFlow = CarSetupFlowLocal.current
    // Passed as the variant or screen name on the carousel analytics events below.
    val eventScreenName = CarSetupFlowMapper.map(carSetupFlow).value
    val diffuserModel = carSetupFlow.diffuserType

    val coroutineScope = rememberCoroutineScope()
    // The sheet starts hidden, has no half-expanded stop and can't be closed by tapping outside,
    // so the user must pick retry or skip.
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
        allowCloseByOutsideClick = false
    )
    // hide and show suspend, so they are launched in the composition scope and can be called from
    // the plain lambdas below.
    fun hideSheet() { coroutineScope.launch { bottomSheetState.hide() } }
    fun showSheet() { coroutineScope.launch { bottomSheetState.show() } }

    // An empty handler consumes the system back press while the update runs.
    BackHandler {
        // Back press is disabled on this screen
    }

    val bleCommandToExecuteAfterReConnect by diffuserCarOnboardingViewModel.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()
    val diffuserConnectivityState by diffuserCarOnboardingViewModel.diffuserConnectionState.collectAsStateWithLifecycle()
    val diffuserDetailsData by diffuserCarOnboardingViewModel.diffuserDetailsData.collectAsStateWithLifecycle()
    val diffuserOtaUpdateState by diffuserCarOnboardingViewModel.diffuserOTAUpdateState.collectAsStateWithLifecycle()
    // rememberUpdatedState lets the long-lived lifecycle observer and the effects call the latest
    // function references without being restarted.
    val diffuserOtaUpdateStateExecuteSetOtaModeFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::executeSetOTAModeCommand)
    val diffuserOtaUpdateStateUpdateOnBoardingScreenStateFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::updateGenericScreenState)
    val diffuserOtaUpdateStateUpdateBleCommandToExecuteAfterReConnectFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::updateBLECommandToExecuteAfterReConnectState)
    val diffuserOnboardingScreenState by diffuserCarOnboardingViewModel.carDiffuserScreenState.collectAsStateWithLifecycle()
    val isDiffuserConnectedToBLEFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::isConnectedToBLEDevice)
    val diffuserUpdateDiffuserDetailsDataFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::updateDiffuserDetailsData)
    val diffuserCleanFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::clean)
    val connectToDiffuserFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::connect)
    val reConnectAfterOTAFunction by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::reConnectAfterOTA)
    val deleteFirmwareBinaryFile by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::deleteFirmwareBinaryFile)
    val cancelOTAUpdateProcess by rememberUpdatedState(newValue = diffuserCarOnboardingViewModel::cancelOTAUpdateProcess)

    // Fraction from 0 to 1 shown by the carousel. Retry resets it to 0, and a Reconnect or
    // Reconnecting status sets it to 1.
    var updateProgress by remember { mutableFloatStateOf(value = 0F) }
    // Serves two purposes. While true in a Connected state, it starts a new attempt after the
    // delay and is then cleared. It also guards the failure handlers, so each of them runs
    // onOTAUpdateFailure only once until the flag is cleared.
    var shouldTryOTAAgain by rememberSaveable { mutableStateOf(value = false) }
    // Connectivity state from the previous effect run. The Disconnected branch uses it to tell a
    // drop during Updating apart from a repeated Disconnected.
    var lastDiffuserConnectionState by remember { mutableStateOf(value = diffuserConnectivityState) }
    // Set only by startOtaUpdate for PURA_CAR_PRO. It is not saveable, so it resets if the screen
    // is recreated. It gates the Pro-specific Started, Reconnect and Error handling.
    var hasOTAModeCommandExecuted by remember { mutableStateOf(value = false) }

    val context: Context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Starts the update with only the URL and no connection state. The retry button and the
    // connectivity error sheet use it. URL throws MalformedURLException if the string is not a
    // valid URL.
    val onOtaUpdateStart = {
        diffuserCarOnboardingViewModel.updateFirmware(
            firmwareFileURL = URL(firmwareFileURL)
        )
    }

    val onUpdateFailed = {
        showSheet()
    }

    // Skip path: it marks the carousel complete, closes the sheet, cancels any OTA process and
    // then leaves through onContinueClicked.
    val onOtaFailedToContinueOnClick = {
        carouselContinueShown = true
        hideSheet()
        cancelOTAUpdateProcess()
        onContinueClicked()
    }

    // The retry flag lets the next Connected.Default or Updating state call startOtaUpdate after
    // the delay. An immediate restart happens only for an Error of type ERROR_DEVICE_DISCONNECTED,
    // or for status None while the device is Discovered. Every other case waits for the
    // connectivity effect.
    val onOTAFailedRetryOnClick = {
        updateProgress = 0f
        carouselContinueShown = false
        hideSheet()
        shouldTryOTAAgain = true
        if (!isDiffuserConnectedToBLEFunction()) {
            // Connects first when no link exists, so the retry flag can act once the device
            // reaches a Connected state.
            connectToDiffuserFunction(diffuserCarOnboardingViewModel.diffuserMACAddress)
        }
        when(diffuserOtaUpdateState) {
            is OTAStatus.Error -> {
                when ((diffuserOtaUpdateState as? OTAStatus.Error)?.bleDeviceOTAUpdateDFUErrorType) {
                    BLEDeviceOTAUpdateDFUErrorType.ERROR_DEVICE_DISCONNECTED -> {
                        onOtaUpdateStart()
                    }
                    else -> {}
                }
            }
            else -> {
                when(diffuserConnectivityState) {
                    is BLEDeviceConnectivityState.Discovered ->  {
                        when(diffuserOtaUpdateState) {
                            is OTAStatus.None -> {
                                onOtaUpdateStart()
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    // Shared failure path: it deletes the downloaded binary, resets the screen state to Initial,
    // cleans the view model, cancels the OTA process and then shows the retry sheet.
    val onOTAUpdateFailure = {
        deleteFirmwareBinaryFile()
        diffuserOtaUpdateStateUpdateOnBoardingScreenStateFunction(BLECarDiffuserScreenState.Initial)
        diffuserCleanFunction()
        cancelOTAUpdateProcess()
        onUpdateFailed()
    }

    // Copies backEndFW into fw so the stored details match the firmware just installed. It then
    // cleans up like the failure path, but instead of showing the sheet it hides the progress
    // indicator.
    val onOTAUpdateSuccess = {
        val updatedFWData = diffuserDetailsData.copy(
            fw = diffuserDetailsData.backEndFW
        )
        diffuserUpdateDiffuserDetailsDataFunction(updatedFWData)
        deleteFirmwareBinaryFile()
        diffuserOtaUpdateStateUpdateOnBoardingScreenStateFunction(BLECarDiffuserScreenState.Initial)
        cancelOTAUpdateProcess()
        carouselContinueShown = true
    }

    // Starts the firmware update on a connected diffuser, or shows the failure sheet when it is not connected.
    fun startOtaUpdate() {
        // Without the BLE permissions, nothing happens and no sheet is shown.
        if (context.checkBLEPermissions() == BLEConnectivityErrorState.NONE) {
            if (diffuserConnectivityState !is BLEDeviceConnectivityState.Connected) {
                onUpdateFailed()
                return
            }
            // For the Pro model, only the OTA-mode command is sent here. The flash itself starts
            // in the Disconnected branch once the status is Started and this flag is set.
            if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
                diffuserOtaUpdateStateExecuteSetOtaModeFunction(true, diffuserConnectivityState as BLEDeviceConnectivityState.Connected)
                hasOTAModeCommandExecuted = true
                return
            }
            // Other models are flashed at once using the current Connected state.
            diffuserCarOnboardingViewModel.updateFirmware(
                bleDiffuserConnectivityState = (diffuserConnectivityState as BLEDeviceConnectivityState.Connected),
                firmwareFileURL = URL(firmwareFileURL)
            )
        }
    }

    // The observer is attached for as long as this lifecycle owner stays in composition and is
    // removed on dispose.
    DisposableEffect(lifecycleOwner) {
        // A newly added observer receives the lifecycle events up to the current state, so
        // ON_CREATE fires when the screen first enters composition.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE &&
                context.checkBLEPermissions() == BLEConnectivityErrorState.NONE &&
                !carouselContinueShown
            ) {
                // Starts directly when no retry is pending and the device is not merely
                // Discovered, or when a link already exists. Example: on first entry with
                // Discovered and no link, it connects and sets the retry flag, so the
                // Connected.Default branch starts the update 10 s later.
                if ((!shouldTryOTAAgain && diffuserConnectivityState !is BLEDeviceConnectivityState.Discovered) || isDiffuserConnectedToBLEFunction()) {
                    startOtaUpdate()
                } else {
                    connectToDiffuserFunction(diffuserCarOnboardingViewModel.diffuserMACAddress)
                    shouldTryOTAAgain = true
                }
            }
            // Recovery after Bluetooth was switched off: once permissions pass on resume, the
            // screen state resets. Pro models go straight to the retry sheet, while other models
            // reconnect and continue through the pending firmware command.
            val diffuserOnboardingScreenStateBLEErrorState: BLEConnectivityErrorState? = (diffuserOnboardingScreenState as? BLECarDiffuserScreenState.BLEError)?.bleConnectivityErrorState
            if (event == Lifecycle.Event.ON_RESUME &&
                diffuserOnboardingScreenStateBLEErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                context.checkBLEPermissions() == BLEConnectivityErrorState.NONE
            ) {
                diffuserOtaUpdateStateUpdateOnBoardingScreenStateFunction(BLECarDiffuserScreenState.Initial)
                when (diffuserModel) {
                    DiffuserModel.PURA_CAR_PRO -> {
                        onUpdateFailed()
                    }
                    else -> {
                        connectToDiffuserFunction(diffuserCarOnboardingViewModel.diffuserMACAddress)
                    }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Restarts whenever the connectivity or OTA status changes, which cancels the previous run.
    // Each delay therefore acts as a timeout that is dropped if the state moves on first, and then
    // the assignment at the end is skipped too.
    LaunchedEffect(key1 = diffuserConnectivityState, key2 = diffuserOtaUpdateState) {
        // The local copy allows smart casts and is the value recorded as the previous state.
        val connectionState = diffuserConnectivityState
        when(connectionState) {
            is BLEDeviceConnectivityState.Connecting -> {
                kotlinx.coroutines.delay(NEW_UPDATE_STATE_TIMEOUT)
                shouldTryOTAAgain = true
                onOTAUpdateFailure()
            }
            is BLEDeviceConnectivityState.Connected.Default -> {
                // Success detection: for Pro, the Reconnect status after the OTA-mode command; for
                // PURA_CAR, a Reconnecting status followed by Connected.Default.
                if ((diffuserOtaUpdateState is OTAStatus.Reconnect && hasOTAModeCommandExecuted) || (diffuserOtaUpdateState is OTAStatus.Reconnecting && diffuserModel == DiffuserModel.PURA_CAR)) {
                    onOTAUpdateSuccess()
                }
                // Resumes a PURA_CAR update interrupted by Bluetooth turning off. With mtu 27 the
                // command stays pending, and a later Connected.Default with another mtu clears it
                // and restarts the flash.
                if (diffuserModel == DiffuserModel.PURA_CAR && bleCommandToExecuteAfterReConnect is BLECommandToExecuteAfterReConnect.BLEFirmwareUpdateCommand) {
                    when((diffuserConnectivityState as BLEDeviceConnectivityState.Connected.Default).mtu) {
                        27 -> {
                            // Do Nothing
                        }
                        else -> {
                            diffuserOtaUpdateStateUpdateBleCommandToExecuteAfterReConnectFunction(BLECommandToExecuteAfterReConnect.None)
                            diffuserCarOnboardingViewModel.updateFirmware(
                                bleDiffuserConnectivityState = (diffuserConnectivityState as BLEDeviceConnectivityState.Connected),
                                firmwareFileURL = URL(firmwareFileURL)
                            )
                        }
                    }
                }
                // Pending retry: after 10 s it starts the update and clears the flag. A state
                // change during the wait cancels this run and leaves the flag set.
                if(shouldTryOTAAgain) {
                    kotlinx.coroutines.delay(NEW_UPDATE_STATE_TIMEOUT)
                    startOtaUpdate()
                    shouldTryOTAAgain = false
                }
            }
            is BLEDeviceConnectivityState.Connected.Updating -> {
                // Pro status comes from the Updating state itself, while other models use the view
                // model's OTA flow.
                val otaStatus: OTAStatus? = when(diffuserModel) {
                    DiffuserModel.PURA_CAR_PRO -> {
                        (diffuserConnectivityState as? BLEDeviceConnectivityState.Connected.Updating)?.otaStatus
                    }
                    else -> {
                        diffuserOtaUpdateState
                    }
                }
                when (otaStatus) {
                    is OTAStatus.Reconnecting -> {
                        // If the device is not linked, it reconnects, and a later run with a link
                        // reports success.
                        when(isDiffuserConnectedToBLEFunction()) {
                            false -> {
                                connectToDiffuserFunction(diffuserCarOnboardingViewModel.diffuserMACAddress)
                            }
                            else -> {
                                onOTAUpdateSuccess()
                            }
                        }
                    }
                    else -> {}
                }
                if(shouldTryOTAAgain) {
                    kotlinx.coroutines.delay(NEW_UPDATE_STATE_TIMEOUT)
                    startOtaUpdate()
                    shouldTryOTAAgain = false
                }
            }
            is BLEDeviceConnectivityState.Disconnected -> {
                when {
                    // The Pro diffuser drops the link after entering OTA mode, and that drop while
                    // Started triggers the actual flash.
                    hasOTAModeCommandExecuted && diffuserOtaUpdateState is OTAStatus.Started -> {
                        diffuserCarOnboardingViewModel.updateFirmware(firmwareFileURL = URL(firmwareFileURL))
                    }
                    // A disconnect mid-transfer counts as failure only if the previous state was
                    // Updating, and the flag limits it to one report.
                    diffuserOtaUpdateState is OTAStatus.Progress -> {
                        when(lastDiffuserConnectionState) {
                            is BLEDeviceConnectivityState.Connected.Updating -> {
                                when(shouldTryOTAAgain) {
                                    true -> {}
                                    else -> {
                                        shouldTryOTAAgain = true
                                        onOTAUpdateFailure()
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                    // If the previous state was also Disconnected, it fails at once, guarded by
                    // the flag. Otherwise it waits 10 s and then fails whatever the flag, unless
                    // the state changes first.
                    diffuserOtaUpdateState is OTAStatus.None -> {
                        when(lastDiffuserConnectionState) {
                            is BLEDeviceConnectivityState.Disconnected -> {
                                when(shouldTryOTAAgain) {
                                    true -> {}
                                    else -> {
                                        shouldTryOTAAgain = true
                                        onOTAUpdateFailure()
                                    }
                                }
                            }
                            else -> {
                                kotlinx.coroutines.delay(NEW_UPDATE_STATE_TIMEOUT)
                                shouldTryOTAAgain = true
                                onOTAUpdateFailure()
                            }
                        }
                    }
                    // A Pro device that disconnects before the OTA-mode command was sent is
                    // treated as failed.
                    !hasOTAModeCommandExecuted && diffuserModel == DiffuserModel.PURA_CAR_PRO -> {
                        onOTAUpdateFailure()
                    }
                    // Pro after a full transfer, with progress set to 1 by the Reconnect status:
                    // any disconnect status except Timeout leads to a clean and a short pause
                    // before the post-OTA reconnect.
                    diffuserOtaUpdateState is OTAStatus.Reconnect && hasOTAModeCommandExecuted && updateProgress == 1f -> {
                        when((diffuserConnectivityState as BLEDeviceConnectivityState.Disconnected).status) {
                            BLEDeviceConnectivityState.Disconnected.Status.Timeout -> {
                                // Do Nothing.
                            }
                            else -> {
                                diffuserCleanFunction()
                                kotlinx.coroutines.delay(100)
                                reConnectAfterOTAFunction(diffuserCarOnboardingViewModel.diffuserMACAddress)
                            }
                        }
                    }
                    else -> {}
                }
            }
            is BLEDeviceConnectivityState.Error -> {
                // Only PURA_CAR with a pending retry reacts, by showing the sheet again.
                when(diffuserModel) {
                    DiffuserModel.PURA_CAR -> {
                        if (shouldTryOTAAgain) {
                            onUpdateFailed()
                        }
                    }
                    else -> {
                        // Do Nothing
                    }
                }
            }
            else -> {}
        }
        // Reached only if this run was not cancelled during a delay.
        lastDiffuserConnectionState = connectionState
    }

    // Keyed on the OTA status alone, so each new status value runs exactly one branch.
    LaunchedEffect(key1 = diffuserOtaUpdateState) {
        when(diffuserOtaUpdateState) {
            is OTAStatus.Progress -> {
                // Pro reports 0 to 100, so 45 becomes 0.45. Other models' values are used
                // unchanged.
                updateProgress = when(diffuserModel) {
                    DiffuserModel.PURA_CAR_PRO -> {
                        (diffuserOtaUpdateState as OTAStatus.Progress).progress.div(100f)
                    }
                    else -> {
                        (diffuserOtaUpdateState as OTAStatus.Progress).progress
                    }
                }
            }
            is OTAStatus.Reconnect -> {
                // Setting progress to 1 here enables the Pro Reconnect branch of the Disconnected
                // handling.
                when(diffuserModel) {
                    DiffuserModel.PURA_CAR_PRO -> {
                        reConnectAfterOTAFunction(diffuserCarOnboardingViewModel.diffuserMACAddress)
                        updateProgress = 1f
                    }
                    else -> { /* Do nothing */ }
                }
            }
            is OTAStatus.Reconnecting -> {
                when (diffuserModel) {
                    DiffuserModel.PURA_CAR -> {
                        connectToDiffuserFunction(diffuserCarOnboardingViewModel.diffuserMACAddress)
                        updateProgress = 1f
                    }
                    else -> {}
                }
            }
            is OTAStatus.Error -> {
                // Errors are acted on only after the Pro OTA-mode command, and only ERROR_OTHERS
                // fails immediately. Other types are left to the connectivity effect or the retry
                // button.
                when(hasOTAModeCommandExecuted) {
                    true -> {
                        when((diffuserOtaUpdateState as OTAStatus.Error).bleDeviceOTAUpdateDFUErrorType) {
                            BLEDeviceOTAUpdateDFUErrorType.ERROR_OTHERS -> {
                                onOTAUpdateFailure()
                            }
                            else -> {
                                // Do Nothing
                            }
                        }
                    }
                    else -> {
                        // Do Nothing
                    }
                }
            }
            is OTAStatus.Timeout -> {
                // The flag makes a repeated Timeout report the failure only once.
                when(shouldTryOTAAgain) {
                    true -> {}
                    else -> {
                        shouldTryOTAAgain = true
                        onOTAUpdateFailure()
                    }
                }
            }
            else -> {}
        }
    }

    // An OTAError screen state fails the update once, using the same guard as the OTA status
    // handlers.
    LaunchedEffect(key1 = diffuserOnboardingScreenState) {
        when(diffuserOnboardingScreenState) {
            is BLECarDiffuserScreenState.OTAError -> {
                when(shouldTryOTAAgain) {
                    true -> {
                        // Do Nothing
                    }
                    else -> {
                        shouldTryOTAAgain = true
                        onOTAUpdateFailure()
                    }
                }
            }
            else -> {
                // Do Nothing
            }
        }
    }

    BackHandler {
        // Do nothing back press is disabled
    }

    // A null intent or any other adapter state falls to the empty branch.
    BroadCastReceiver(systemAction = BluetoothAdapter.ACTION_STATE_CHANGED) { result: Intent? ->
        when(result?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_OFF -> {
                // This error state shows the connectivity error sheet and arms the ON_RESUME
                // recovery branch.
                diffuserOtaUpdateStateUpdateOnBoardingScreenStateFunction(BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR))
            }
            BluetoothAdapter.STATE_TURNING_OFF -> {
                // The link and the transfer are torn down while the adapter turns off. The pending
                // command lets a later PURA_CAR Connected.Default state restart the flash.
                diffuserCarOnboardingViewModel.closeGATT()
                cancelOTAUpdateProcess()
                diffuserOtaUpdateStateUpdateBleCommandToExecuteAfterReConnectFunction(BLECommandToExecuteAfterReConnect.BLEFirmwareUpdateCommand)
            }
            else -> {
                // Do Nothing
            }
        }
    }

    // Resets the screen state, then leaves onboarding only when the current error is
    // BLUETOOTH_DISABLED_ERROR. Other errors keep the user on this screen.
    val onBluetoothErrorSheetDismiss: () -> Unit = {
        diffuserOtaUpdateStateUpdateOnBoardingScreenStateFunction(BLECarDiffuserScreenState.Initial)
        (diffuserOnboardingScreenState as? BLECarDiffuserScreenState.BLEError)?.bleConnectivityErrorState?.run {
            when(this) {
                BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR -> onExitCarOnboarding()
                else -> {
                    // Do Nothing
                }
            }
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            when {
                // Sheet content is composed only while the sheet is visible or moving toward
                // expanded, so a hidden sheet renders nothing.
                bottomSheetState.isVisible() ||
                        bottomSheetState.targetValue == ModalBottomSheetValue.Expanded ||
                        bottomSheetState.targetValue == ModalBottomSheetValue.HalfExpanded -> {
                    UpdateFailedSheet(
                        onTryUpdateAgainClicked = onOTAFailedRetryOnClick,
                        onSkipUpdateClicked = onOtaFailedToContinueOnClick,
                    )
                }
            }
        },
        sheetState = bottomSheetState
    ) {
        // The carousel logs analytics before each callback, and the indicator shows until the
        // update succeeds or is skipped. When the screen state is a BLE error, a connectivity
        // sheet is drawn above it. Enabling permissions or Bluetooth there restarts the update,
        // while denying permission runs the dismiss handler.
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            CarDiffuserOnboardingCarouselContent(
                onContinueClicked = {
                    diffuserCarOnboardingViewModel.logEvent(event = CarouselContinueTapped(it, it.page, eventScreenName))
                    onContinueClicked()
                },
                onCloseClicked = {
                    diffuserCarOnboardingViewModel.logEvent(event = CarouselSkipTapped(it, page = it.page, variant = eventScreenName))
                    onCloseClicked()
                },
                logScreen = { diffuserCarOnboardingViewModel.logScreenEvent(screenEvent = it) },
                showRefreshIndicator = !carouselContinueShown,
                progress = updateProgress
            )
           (diffuserOnboardingScreenState as? BLECarDiffuserScreenState.BLEError)?.bleConnectivityErrorState?.let { bleConnectivityErrorState: BLEConnectivityErrorState ->
                CarDiffuserConnectivityErrorSheetScreen(
                    bleConnectivityErrorState = bleConnectivityErrorState,
                    onPermissionDenied = onBluetoothErrorSheetDismiss,
                    onPermissionEnabled = onOtaUpdateStart,
                    onBluetoothEnabled = onOtaUpdateStart
                )
            }
        }
    }
}

/**
 * The same 10 s value is used both as the timeout for the Connecting and None cases and as the
 * pause before a retry.
 */
private const val NEW_UPDATE_STATE_TIMEOUT: Long = 10000
private const val TEN_SECONDS_IN_MILLIS = 10000L
