/*
 * Shows a car diffuser's details and drives its firmware update over BLE as a Compose screen.
 * DiffuserInfoScreen gets the view model for the current diffuser id and passes it to
 * DiffuserInfoContent. That function collects the view model's state flows and keeps local
 * remembered flags (wasDisconnected, isFirmwareUpdateInProgress, isOtaModeSet, otaProgress).
 * Effects keyed on connectivity, OTA status, network state and notifications then write results
 * back through the view model's update functions. The body uses otaStatus and genericScreenState
 * to choose between the progress view, an error view, a bottom sheet and the details layout, and
 * OtaInProgressContent with its helpers draws the progress bar and remaining time.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.CarSettings
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.net.URL
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Reads the diffuser id from LocalCarControlFlow and fetches the matching view model from the
 * user-scoped CarDiffuserController, so every state read below belongs to that one diffuser.
 */
@Composable
fun DiffuserInfoScreen(
    onBackButtonClicked: () -> Unit,
    showBanner: Boolean
) {
    val diffuserId = LocalCarControlFlow.current.diffuserId
    DiffuserInfoContent(
        onBackButtonClicked = onBackButtonClicked,
        showBanner = showBanner,
        viewModel = UserManager.userScope.get<CarDiffuserController>().getViewModel(diffuserId)
    )
}

/**
 * Holds the screen's update state machine: the flows from the view model are the source of truth,
 * and the remembered flags below only record what happened between two connectivity or OTA
 * changes.
 */
@Composable
private fun DiffuserInfoContent(
    onBackButtonClicked: () -> Unit,
    showBanner: Boolean = false,
    viewModel: DiffuserInfoViewModel
) {
    val diffuserType = LocalCarControlFlow.current.diffuserType
    val diffuserDetailsData by viewModel.diffuserDetailsData.collectAsStateWithLifecycle()
    val bleDeviceConnectivityState by viewModel.bleDeviceConnectivityState.collectAsStateWithLifecycle()
    val connectionButtonStatus by viewModel.diffuserConnectionButtonCarStatusType.collectAsStateWithLifecycle()
    val genericScreenState by viewModel.genericScreenState.collectAsStateWithLifecycle()
    val executeSetOTAModeCarPro by viewModel.executeSetOTAModeCarPro.collectAsStateWithLifecycle()
    // Split into the firmware URL, which is later passed to startFirmwareUpdate, and the boolean
    // that keys the OTA-mode effect further down.
    val (firmwareUrl, isExecuteSetOTAModeCarPro) = executeSetOTAModeCarPro
    val notification by viewModel.notification.collectAsStateWithLifecycle()
    val commandToExecuteAfterReConnect by viewModel.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()
    val isCheckForFirmwareUpdateOnCreate by viewModel.isCheckForFirmwareUpdateOnCreate.collectAsStateWithLifecycle()
    val otaStatus by viewModel.otaStatus.collectAsStateWithLifecycle()

    // Each wrapper keeps the latest function reference, so effects and the lifecycle observer,
    // which are set up once, call the current view model's method rather than one captured at
    // first composition.
    val reConnectAfterOTA by rememberUpdatedState(viewModel::reConnectAfterOTA)
    val checkForFirmwareUpdate by rememberUpdatedState(viewModel::checkForFirmwareUpdate)
    val updateGenericScreenState by rememberUpdatedState(viewModel::updateGenericScreenState)
    val updateExecuteSetOTAModeCarPro by rememberUpdatedState(viewModel::updateExecuteSetOTAModeCarPro)
    val updateIsShowFirmwareVersionUpToDateText by rememberUpdatedState(viewModel::updateIsShowFirmwareVersionUpToDateText)
    val updateDiffuserDetailsData by rememberUpdatedState(viewModel::updateDiffuserDetailsData)
    val isConnectedToBLEDevice by rememberUpdatedState(viewModel::isConnectedToBLEDevice)
    val connect by rememberUpdatedState(viewModel::connect)
    val deleteFirmwareBinaryFile by rememberUpdatedState(viewModel::deleteFirmwareBinaryFile)
    val logCarDiffuserConnectEvent by rememberUpdatedState(viewModel::logCarDiffuserConnectEvent)
    val clean by rememberUpdatedState(viewModel::clean)
    val cancelOTAUpdateProcess by rememberUpdatedState(viewModel::cancelOTAUpdateProcess)
    val closeGATT by rememberUpdatedState(viewModel::closeGATT)
    val logCarDiffuserDisconnectEvent by rememberUpdatedState(viewModel::logCarDiffuserDisconnectEvent)
    val executeGetDiffuserDetailsCommand by rememberUpdatedState(viewModel::executeGetDiffuserDetailsCommand)
    val executeSetOnboardedFlagCommand by rememberUpdatedState(viewModel::executeSetOnboardedFlagCommand)
    val executeSetOTAModeCommand by rememberUpdatedState(viewModel::executeSetOTAModeCommand)
    val updateBLECommandToExecuteAfterReConnectState by rememberUpdatedState(viewModel::updateBLECommandToExecuteAfterReConnectState)
    val updateStartFirmwareUpdateState by rememberUpdatedState(viewModel::updateStartFirmwareUpdateState)
    val updateDiffuserConnectionButtonCarStatusType by rememberUpdatedState(viewModel::updateDiffuserConnectionButtonCarStatusType)
    val updateDiffuserControlBannersPriorityList by rememberUpdatedState(viewModel::updateDiffuserControlBannersPriorityList)

    // Closes GATT before clean runs; used only by the Bluetooth receiver when the adapter is
    // turning off.
    val closeConnection = {
        closeGATT()
        clean()
    }
    val context = LocalContext.current
    val networkConnectionState by rememberNetworkConnectionState()
    // Keyed on the network state, so the derived boolean is rebuilt only when that state changes.
    val isOnline by remember(networkConnectionState) {
        derivedStateOf { networkConnectionState == NetworkConnectionState.Online }
    }

    // Drives StatusBanner; it starts as INITIAL so the isOnline effect can treat the very first
    // online value differently from a later reconnect.
    var diffuserStatus by remember { mutableStateOf(DiffuserStatusType.INITIAL) }
    // Set on every Disconnected state and cleared after the next Connected.Default has refreshed
    // the details, so only a reconnect takes the refresh branch.
    var wasDisconnected by remember { mutableStateOf(false) }
    // Becomes true on OTA progress or when a Pro transfer starts, and false on Reconnecting or
    // success; while true, back navigation is ignored and Bluetooth loss counts as a failed
    // update.
    var isFirmwareUpdateInProgress by remember { mutableStateOf(false) }
    // Becomes true only after the OTA-mode command was sent on a connected link; the
    // start-transfer, reconnect and error branches below all require it.
    var isOtaModeSet by remember { mutableStateOf(false) }
    // Fraction from 0 to 1 shown by the progress bar; the reconnect states set it to exactly 1.0f,
    // and the Pro reconnect branches test for that exact value.
    var otaProgress by remember { mutableFloatStateOf(0f) }

    // The check runs only on a Connected.Default link. The in-progress flag is set once the
    // update reports progress, so a check that starts no update leaves it false.
    val startFirmwareUpdateCheck: () -> Unit = {
        (bleDeviceConnectivityState as? BLEDeviceConnectivityState.Connected.Default)?.let {
            checkForFirmwareUpdate(it, false)
        }
    }

    // Starts hidden, skips the half-expanded step and closes on a tap outside the sheet.
    val sheetState = rememberModalBottomSheetStateWrapper(
        initialValue = PuraBottomSheetValue.Hidden,
        isSkipHalfExpanded = true,
        clickOutSideDismiss = true
    )
    val coroutineScope = rememberCoroutineScope()
    // Null means no sheet is open; the back handler and the sheet content both depend on this.
    var selectedSheetType by remember { mutableStateOf<SheetType?>(null) }

    // Clears the type only after hide() returns, so the sheet keeps its content while it closes.
    val hideSheet = {
        coroutineScope.launch {
            sheetState.hide()
            selectedSheetType = null
        }
    }
    // Sets the type before show() so the sheet has content by the time it opens.
    val showSheet: (SheetType) -> Unit = { sheetType ->
        coroutineScope.launch {
            selectedSheetType = sheetType
            sheetState.show()
        }
    }
    // Resets the start-update flag and the screen state to Initial before leaving, so the view
    // model does not keep an update screen for the next visit.
    val onBack = {
        updateStartFirmwareUpdateState(false)
        updateGenericScreenState(BLECarDiffuserScreenState.Initial)
        onBackButtonClicked()
    }

    // An open sheet is closed first; leaving the screen is blocked while a firmware update runs
    BackHandler {
        if (selectedSheetType != null) {
            hideSheet()
        } else if (!isFirmwareUpdateInProgress) {
            onBack()
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observer is added once per owner and removed on
    // dispose. Reads of the delegated states inside the observer get their current values at each
    // event.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            val bleConnectivityErrorState = if (genericScreenState is BLECarDiffuserScreenState.BLEError) {
                (genericScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
            } else {
                null
            }
            // Read on every event, but only the ON_RESUME branch uses it.
            val permissionState = context.checkBLEPermissions()
            if (event == Lifecycle.Event.ON_CREATE) {
                // On create, a check runs only if the view model asks for one, the phone is online
                // and the link is Connected.Default.
                if (isCheckForFirmwareUpdateOnCreate && isOnline &&
                    bleDeviceConnectivityState is BLEDeviceConnectivityState.Connected.Default
                ) {
                    checkForFirmwareUpdate(
                        bleDeviceConnectivityState as BLEDeviceConnectivityState.Connected.Default,
                        false
                    )
                }
            } else if (event == Lifecycle.Event.ON_RESUME &&
                bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                permissionState == BLEConnectivityErrorState.NONE && isFirmwareUpdateInProgress
            ) {
                // Bluetooth was turned off during the update and is back on: the update has failed
                deleteFirmwareBinaryFile()
                // Order matters: the file is deleted and the connection cleared before the process
                // is cancelled, and the OTAError state then makes the body show the failure sheet.
                clean()
                cancelOTAUpdateProcess()
                updateGenericScreenState(BLECarDiffuserScreenState.OTAError)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Runs each time the flag changes. The link is read once at start, so if it is not connected
    // the command is skipped and isOtaModeSet stays false until the flag changes again.
    LaunchedEffect(isExecuteSetOTAModeCarPro) {
        if (isExecuteSetOTAModeCarPro) {
            val connectivityState = bleDeviceConnectivityState
            if (connectivityState is BLEDeviceConnectivityState.Connected) {
                executeSetOTAModeCommand(false, connectivityState)
                isOtaModeSet = true
            }
        }
    }

    // A true showBanner starts a check, which does nothing unless the link is Connected.Default.
    LaunchedEffect(showBanner) {
        if (showBanner) {
            startFirmwareUpdateCheck()
        }
    }

    // The first online value after INITIAL hides the banner at once. Later reconnects show the
    // online status for 3000 ms, then hide it unless the effect was restarted first.
    LaunchedEffect(isOnline) {
        if (isOnline) {
            if (diffuserStatus == DiffuserStatusType.INITIAL) {
                diffuserStatus = DiffuserStatusType.HIDE_STATUS
            } else {
                diffuserStatus = DiffuserStatusType.SHOW_ONLINE_STATUS
                delay(3000)
                diffuserStatus = DiffuserStatusType.HIDE_STATUS
            }
        } else {
            diffuserStatus = DiffuserStatusType.SHOW_OFFLINE_STATUS
        }
    }

    // Main reconnect and OTA state machine. It restarts whenever the link state or otaStatus
    // changes, and a restart cancels any pending delay(100) in the branches below.
    LaunchedEffect(bleDeviceConnectivityState, otaStatus) {
        val connectivityState = bleDeviceConnectivityState
        if (connectivityState is BLEDeviceConnectivityState.Connected.Default) {
            // Reconnect after a disconnect: the details are fetched again first, so the firmware
            // version shown matches the device after an update.
            if (wasDisconnected) {
                // Reconnected after a disconnect: refresh the diffuser details
                executeGetDiffuserDetailsCommand(
                    false,
                    bleDeviceConnectivityState as BLEDeviceConnectivityState.Connected
                )
                wasDisconnected = false
                // For the non-Pro model, a reconnect during Reconnecting means the new firmware
                // booted; the onboarded flag is written again and success is reported.
                if (diffuserType == DiffuserModel.PURA_CAR && otaStatus is OTAStatus.Reconnecting) {
                    executeSetOnboardedFlagCommand(bleDeviceConnectivityState as BLEDeviceConnectivityState.Connected)
                    updateGenericScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)
                    isFirmwareUpdateInProgress = false
                }
                // && binds tighter than ||, so this is (update in progress and Reconnect) or any
                // Reconnecting.
                if (isFirmwareUpdateInProgress && otaStatus is OTAStatus.Reconnect ||
                    otaStatus is OTAStatus.Reconnecting
                ) {
                    isFirmwareUpdateInProgress = false
                    updateGenericScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)
                }
            } else if (commandToExecuteAfterReConnect is BLECommandToExecuteAfterReConnect.BLEFirmwareUpdateCommand) {
                if ((bleDeviceConnectivityState as BLEDeviceConnectivityState.Connected.Default).mtu != 27) {
                    updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.None)
                    checkForFirmwareUpdate(
                        bleDeviceConnectivityState as BLEDeviceConnectivityState.Connected.Default,
                        false
                    )
                }
            } else if (otaStatus is OTAStatus.Reconnect && diffuserType == DiffuserModel.PURA_CAR_PRO) {
                updateExecuteSetOTAModeCarPro(viewModel.defaultExecuteSetOTAModeCarPro)
                updateGenericScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)
                isFirmwareUpdateInProgress = false
            } else if (otaStatus is OTAStatus.Reconnecting && diffuserType == DiffuserModel.PURA_CAR) {
                updateGenericScreenState(BLECarDiffuserScreenState.OTAUpdateSuccessful)
            }
            // Every Connected.Default, whatever branch ran above, marks the button as connected.
            updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.CONNECTED)
        } else if (connectivityState is BLEDeviceConnectivityState.Disconnected) {
            // Recorded so the next Connected.Default takes the refresh branch.
            wasDisconnected = true
            if (genericScreenState !is BLECarDiffuserScreenState.OTA) {
                // Outside the OTA screen state, only a Pro in Progress whose transfer reached 1.0
                // after OTA mode was set is reconnected here.
                if (genericScreenState is BLECarDiffuserScreenState.Progress &&
                    diffuserType == DiffuserModel.PURA_CAR_PRO &&
                    otaStatus is OTAStatus.Reconnect && isOtaModeSet && otaProgress == 1.0f
                ) {
                    // A timeout disconnect is left alone. Otherwise the connection is cleared, 100
                    // ms pass, and a reconnect to the stored MAC address starts.
                    if ((bleDeviceConnectivityState as BLEDeviceConnectivityState.Disconnected).status !=
                        BLEDeviceConnectivityState.Disconnected.Status.Timeout
                    ) {
                        clean()
                        delay(100)
                        reConnectAfterOTA(viewModel.macAddress)
                    }
                }
            } else if (diffuserType == DiffuserModel.PURA_CAR) {
                // For the non-Pro model in the OTA state, a drop before Reconnecting means the
                // transfer failed. Any other drop deletes the binary and reconnects.
                if (isFirmwareUpdateInProgress && otaStatus !is OTAStatus.Reconnecting) {
                    deleteFirmwareBinaryFile()
                    clean()
                    cancelOTAUpdateProcess()
                    updateGenericScreenState(BLECarDiffuserScreenState.OTAError)
                } else {
                    deleteFirmwareBinaryFile()
                    connect(viewModel.macAddress)
                }
            } else if (isOtaModeSet && otaStatus is OTAStatus.Started) {
                // For the Pro, the device drops the link after entering OTA mode; with status
                // Started this disconnect starts the transfer. firmwareUrl must be a valid
                // absolute URL, or the URL constructor throws MalformedURLException.
                viewModel.startFirmwareUpdate(url = URL(firmwareUrl))
                isFirmwareUpdateInProgress = true
            } else if (otaStatus is OTAStatus.Reconnect && isOtaModeSet && otaProgress == 1.0f) {
                // Same reconnect as above for the OTA screen state: skipped on timeout, otherwise
                // clear, wait 100 ms, reconnect.
                if ((bleDeviceConnectivityState as BLEDeviceConnectivityState.Disconnected).status !=
                    BLEDeviceConnectivityState.Disconnected.Status.Timeout
                ) {
                    clean()
                    delay(100)
                    reConnectAfterOTA(viewModel.macAddress)
                }
            }
            // Every Disconnected state marks the button as disconnected.
            updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
        } else if (connectivityState is BLEDeviceConnectivityState.Connected.Updating) {
            val updating = bleDeviceConnectivityState as? BLEDeviceConnectivityState.Connected.Updating
            // While an update is reconnecting and no device link exists, a connect is started; if
            // a link already exists, nothing happens.
            if (updating?.otaStatus is OTAStatus.Reconnecting && !isConnectedToBLEDevice()) {
                connect(viewModel.macAddress)
            }
        }
    }

    // Keyed on otaStatus alone, so it updates the progress flags even when the link state stays
    // the same.
    LaunchedEffect(otaStatus) {
        if (otaStatus is OTAStatus.Reconnecting) {
            // A separate if rather than part of the chain below, so Reconnecting still reaches the
            // non-Pro branch at the end.
            isFirmwareUpdateInProgress = false
        }
        // For example, a Pro progress of 45 becomes 0.45f, while a non-Pro progress of 0.45 is
        // used as it is.
        if (otaStatus is OTAStatus.Progress) {
            isFirmwareUpdateInProgress = true
            // The Pro reports progress in percent, the other model as a fraction
            otaProgress = if (diffuserType == DiffuserModel.PURA_CAR_PRO) {
                (otaStatus as OTAStatus.Progress).progress / 100
            } else {
                (otaStatus as OTAStatus.Progress).progress
            }
        } else if (otaStatus is OTAStatus.Reconnect && diffuserType == DiffuserModel.PURA_CAR_PRO) {
            // Pro Reconnect starts the reconnect and fixes progress at 1.0f, the value the
            // disconnect branches need to reconnect again.
            reConnectAfterOTA(viewModel.macAddress)
            otaProgress = 1.0f
        } else if (isOtaModeSet && otaStatus is OTAStatus.Error) {
            // Only ERROR_OTHERS after OTA mode was set ends the update here; any other error type
            // leaves the state unchanged in this effect.
            if ((otaStatus as OTAStatus.Error).bleDeviceOTAUpdateDFUErrorType ==
                BLEDeviceOTAUpdateDFUErrorType.ERROR_OTHERS
            ) {
                deleteFirmwareBinaryFile()
                updateExecuteSetOTAModeCarPro(viewModel.defaultExecuteSetOTAModeCarPro)
                updateGenericScreenState(BLECarDiffuserScreenState.OTAError)
            }
        } else if (otaStatus is OTAStatus.Reconnecting && diffuserType == DiffuserModel.PURA_CAR) {
            // The non-Pro model fills the bar when it starts reconnecting, which makes
            // OtaInProgressContent show the less-than-a-minute text.
            otaProgress = 1.0f
        }
    }

    LaunchedEffect(notification) {
        when (notification) {
            is Notification.Success<*> -> {
                // Every Success is cast to a diffuser-details response; its firmware and hardware
                // versions are copied into the details, and the rest of the details is kept.
                val response = (notification as Notification.Success<*>).response as
                    DiffuserDetailsCommandInfo.DiffuserDetailsResponse
                val updatedDetails = diffuserDetailsData.copy(
                    firmwareVersion = response.fw,
                    hardwareVersion = response.hw
                )
                updateDiffuserDetailsData(updatedDetails)
                // The event uses response.fw directly, with battery, timestamp, name and serial
                // read from the current details.
                logCarDiffuserConnectEvent(
                    analyticsDeviceId(viewModel.macAddress),
                    response.fw,
                    diffuserDetailsData.batteryLevel,
                    diffuserDetailsData.lastConnectedTimestamp,
                    diffuserDetailsData.diffuserName,
                    diffuserDetailsData.serialNumber
                )
            }

            is Notification.Error -> {}

            else -> {}
        }
    }

    SystemBroadcastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED) { intent ->
        val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        // When Bluetooth is turning off, the button is marked disconnected, GATT is closed, the
        // disconnect is logged and the update is cancelled, all before the adapter goes off.
        if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
            updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
            closeConnection()
            logCarDiffuserDisconnectEvent(
                analyticsDeviceId(viewModel.macAddress),
                diffuserDetailsData.lastConnectedTimestamp,
                viewModel.batteryDetailsData.value,
                diffuserDetailsData.diffuserName,
                diffuserDetailsData.serialNumber
            )
            cancelOTAUpdateProcess()
        } else if (bluetoothState == BluetoothAdapter.STATE_OFF && isFirmwareUpdateInProgress) {
            updateGenericScreenState(
                BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR)
            )
        }
    }

    PuraModalBottomSheetLayout(
        sheetContent = {
            selectedSheetType?.let { sheetType ->
                DiffuserInfoScreenContent(sheetType) {
                    // The sheet's single action checks for firmware if the link is
                    // Connected.Default, otherwise reconnects; either way it resets the update
                    // state and closes the sheet.
                    if (bleDeviceConnectivityState is BLEDeviceConnectivityState.Connected.Default) {
                        checkForFirmwareUpdate(
                            bleDeviceConnectivityState as BLEDeviceConnectivityState.Connected.Default,
                            false
                        )
                    } else {
                        connect(viewModel.macAddress)
                    }
                    updateStartFirmwareUpdateState(false)
                    updateGenericScreenState(BLECarDiffuserScreenState.Initial)
                    hideSheet()
                }
            }
        },
        sheetState = sheetState,
        onDismissRequest = {
            cancelOTAUpdateProcess()
            hideSheet()
        },
        isDismissible = true,
        showDragHandle = true
    ) {
        Column {
            StatusBanner(diffuserStatus)
            // The progress view comes first: Reconnect while an update runs and no error is set,
            // or Reconnecting while an update runs or the screen shows Progress. Only otherwise is
            // genericScreenState used.
            if (otaStatus is OTAStatus.Reconnect && isFirmwareUpdateInProgress &&
                genericScreenState !is BLECarDiffuserScreenState.OTAError &&
                genericScreenState !is BLECarDiffuserScreenState.BLEError
            ) {
                OtaInProgressContent(otaProgress, diffuserType, null, null)
            } else if (otaStatus is OTAStatus.Reconnecting &&
                (isFirmwareUpdateInProgress || genericScreenState is BLECarDiffuserScreenState.Progress)
            ) {
                OtaInProgressContent(otaProgress, diffuserType, null, null)
            } else {
                when (genericScreenState) {
                    is BLECarDiffuserScreenState.OTA -> {
                        // Progress can come from the Updating link state or from the otaStatus
                        // flow; either one shows the header.
                        val updatingOtaStatus =
                            (bleDeviceConnectivityState as? BLEDeviceConnectivityState.Connected.Updating)?.otaStatus
                        val isOtaProgress =
                            updatingOtaStatus is OTAStatus.Progress || otaStatus is OTAStatus.Progress
                        if (isOtaProgress) {
                            OtaUpdateHeader()
                        }
                        // Any exception while reading the firmware state counts as not checking
                        // for an update.
                        val isCheckingForUpdate = try {
                            (genericScreenState as BLECarDiffuserScreenState.OTA).bleCarFirmwareState ==
                                BLECarFirmwareState.CHECKING_FOR_UPDATE
                        } catch (e: Exception) {
                            false
                        }
                        if (isOtaProgress || isCheckingForUpdate || updatingOtaStatus is OTAStatus.Reconnecting) {
                            // A start timestamp exists only when the flow status is Progress; the
                            // Pro remaining time needs it.
                            val startTimestamp = (otaStatus as? OTAStatus.Progress)?.startTimestamp
                            OtaInProgressContent(otaProgress, diffuserType, updatingOtaStatus, startTimestamp)
                        }
                    }

                    is BLECarDiffuserScreenState.OTAError -> {
                        // These calls run during composition. Setting the state to Initial makes
                        // the next composition leave this branch after the failure sheet has been
                        // requested.
                        showSheet(SheetType.UPDATE_FAILED)
                        updateStartFirmwareUpdateState(false)
                        updateGenericScreenState(BLECarDiffuserScreenState.Initial)
                        cancelOTAUpdateProcess()
                    }

                    is BLECarDiffuserScreenState.OnBoardingComplete,
                    BLECarDiffuserScreenState.OTAUpdateSuccessful -> {
                        // Success clears the update-available banner and flag, cancels the OTA
                        // process, resets the state and the OTA-mode trigger, then opens the
                        // completion sheet.
                        updateIsShowFirmwareVersionUpToDateText(true)
                        isFirmwareUpdateInProgress = false
                        updateDiffuserControlBannersPriorityList(
                            false,
                            DiffuserControlCarStatusBannersType.FIRMWARE_UPDATE_AVAILABLE
                        )
                        updateDiffuserDetailsData(diffuserDetailsData.copy(isFirmwareUpdateAvailable = false))
                        cancelOTAUpdateProcess()
                        updateGenericScreenState(BLECarDiffuserScreenState.Initial)
                        updateExecuteSetOTAModeCarPro(viewModel.defaultExecuteSetOTAModeCarPro)
                        showSheet(SheetType.UPDATE_COMPLETE)
                    }

                    else -> {
                        // The loader is shown only for Progress while the button is not
                        // disconnected; a disconnected Progress falls through to the details.
                        if (genericScreenState is BLECarDiffuserScreenState.Progress &&
                            connectionButtonStatus != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
                        ) {
                            FullScreenLoader(Modifier.fillMaxWidth())
                        } else if (genericScreenState is BLECarDiffuserScreenState.BLEError &&
                            (genericScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState !=
                            BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                        ) {
                            Box(modifier = Modifier.fillMaxWidth()) {
                                val bleConnectivityErrorState =
                                    (genericScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                                // The top-bar back action cancels the OTA process and clears the
                                // connection; it does not navigate.
                                val screenConfig = BaseScreenConfig(
                                    topBarConfig = TopBarConfig(
                                        startAction = TopBarStartAction(
                                            button = TopBarButton(
                                                onClick = {
                                                    cancelOTAUpdateProcess()
                                                    clean()
                                                }
                                            )
                                        )
                                    )
                                )
                                // First callback clears and leaves the screen; second fails an
                                // update that is in progress, as the ON_RESUME path does; third
                                // does nothing.
                                BLEConnectivityErrorContent(
                                    bleConnectivityErrorState,
                                    {
                                        clean()
                                        onBackButtonClicked()
                                    },
                                    {
                                        if (isFirmwareUpdateInProgress) {
                                            deleteFirmwareBinaryFile()
                                            clean()
                                            cancelOTAUpdateProcess()
                                            updateGenericScreenState(BLECarDiffuserScreenState.OTAError)
                                        }
                                    },
                                    {},
                                    screenConfig,
                                    false
                                )
                            }
                        } else {
                            // Screen-view tracking runs only when the details layout is shown.
                            TrackScreenView(CarSettings.DiffuserInfoScreen(), LocalLifecycleOwner.current)
                            ConstraintLayout(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .verticalScroll(rememberScrollState())
                            ) {
                                DiffuserInfoDetails(
                                    diffuserType = diffuserType,
                                    viewModel = viewModel,
                                    diffuserDetailsData = diffuserDetailsData,
                                    bleDeviceConnectivityState = bleDeviceConnectivityState,
                                    isOnline = isOnline,
                                    onBackButtonClicked = onBackButtonClicked,
                                    onBack = onBack,
                                    onCheckForFirmwareUpdate = startFirmwareUpdateCheck,
                                    updateStartFirmwareUpdateState = updateStartFirmwareUpdateState,
                                    updateIsShowFirmwareVersionUpToDateText = updateIsShowFirmwareVersionUpToDateText,
                                    updateGenericScreenState = updateGenericScreenState
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the update title, description, progress bar and remaining time as one packed vertical
 * chain centred in the parent. All rows but the title sit between guidelines at 15% from each
 * side.
 */
@Composable
fun OtaInProgressContent(
    progress: Float,
    localCarControlFlowDiffuserType: DiffuserModel,
    otaStatus: OTAStatus?,
    startTimestamp: Long?
) {
    ConstraintLayout(
        modifier = Modifier.fillMaxWidth()
    ) {
        val (title, description, progressBar, remainingTime) = createRefs()
        // Both guidelines are fractions of the layout width, so the description, bar and
        // remaining-time rows use the middle 70%.
        val startGuideline = createGuidelineFromStart(0.15f)
        val endGuideline = createGuidelineFromEnd(0.15f)
        constrain(
            createVerticalChain(title, description, progressBar, remainingTime, chainStyle = ChainStyle.Packed)
        ) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }

        Text(
            modifier = Modifier
                .constrainAs(title) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(bottom = dimensionResource(R.dimen.padding_normal)),
            textAlign = TextAlign.Center,
            text = stringResource(R.string.car_diffuser_firmware_update_title),
            style = PuraTheme.typography.title
        )
        Text(
            modifier = Modifier
                .constrainAs(description) {
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    width = Dimension.fillToConstraints
                }
                .padding(bottom = dimensionResource(R.dimen.padding_56)),
            textAlign = TextAlign.Center,
            text = stringResource(R.string.car_diffuser_firmware_update_description),
            style = PuraTheme.typography.body
        )
        // The lambda reads progress on each draw; the stop indicator is set to draw nothing.
        LinearProgressIndicator(
            modifier = Modifier
                .constrainAs(progressBar) {
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    width = Dimension.fillToConstraints
                }
                .clip(RoundedCornerShape(PuraTheme.dimens.cornerRadius)),
            color = colorResource(R.color.pura_black_filled),
            trackColor = colorResource(R.color.car_fw_update_progress_banner_track_color),
            strokeCap = StrokeCap.Round,
            gapSize = PuraTheme.dimens.progressGapSize,
            progress = { progress },
            drawStopIndicator = {}
        )

        val remainingTimeModifier = Modifier
            .constrainAs(remainingTime) {
                start.linkTo(startGuideline)
                end.linkTo(endGuideline)
                width = Dimension.fillToConstraints
            }
            .padding(top = dimensionResource(R.dimen.padding_normal))
        // Non-Pro with a Progress status shows the minutes part of the estimate. For example, 2
        // min 30 s gives 2, and 1 h 5 min gives 65, because hours are folded into minutes.
        if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR && otaStatus is OTAStatus.Progress) {
            otaStatus.estimatedTimeRemaining.toComponents { minutes, _, _ ->
                RemainingUpdateTimeText(minutes.toInt(), remainingTimeModifier)
            }
        } else if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO && startTimestamp != null) {
            CarProOtaRemainingTime(progress, startTimestamp, remainingTimeModifier)
        } else if (progress == 1.0f && otaStatus == null) {
            Text(
                modifier = remainingTimeModifier,
                textAlign = TextAlign.Center,
                text = stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute),
                style = PuraTheme.typography.h7Medium
            )
        }
    }
}

@Composable
private fun CarProOtaRemainingTime(
    progress: Float,
    startTimestamp: Long,
    modifier: Modifier
) {
    // The estimator may return null, and then nothing is shown.
    val remainingMinutes = OtaTimeEstimator.remainingMinutes(progress, startTimestamp)

    remainingMinutes?.let {
        RemainingUpdateTimeText(it.toInt(), modifier)
    }
}

@Composable
private fun RemainingUpdateTimeText(minutes: Int, modifier: Modifier) {
    // One or more minutes uses the plural resource with the count as its format argument, for
    // example 3 gives the "3 minutes" form. Zero or less shows the less-than-a-minute text.
    val text = if (minutes >= 1) {
        pluralStringResource(R.plurals.car_diffuser_firmware_update_remaining_time, minutes, minutes)
    } else {
        stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute)
    }
    Text(
        text = text,
        modifier = modifier,
        textAlign = TextAlign.Center,
        style = PuraTheme.typography.h7Medium
    )
}
