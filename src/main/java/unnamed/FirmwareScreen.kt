/*
 * Drives a diffuser firmware update from the screen side and renders its progress. The view
 * model's connectivity, OTA status and screen-state flows feed three LaunchedEffect blocks, a
 * lifecycle observer and a Bluetooth-state broadcast receiver, and each of these can end the flow
 * through resetOnUpdateScreen (success) or resetDuringUpdate (failure). The flags
 * updateHasBeenStarted, isOnUpdate and previousConnectionState are shared between these handlers
 * and decide which branch runs. The pro model is first put into OTA mode, while the other model
 * starts the update directly. DiffuserUpdatingCarouselCarProMainContent only draws the carousel,
 * progress text and dialogs from the values passed in.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.ota.dfu.BLEDeviceOTAUpdateDFUErrorType
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import java.net.URL
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

/**
 * Every timed fallback here waits this long, 10 000 ms; the wait is cancelled if the
 * LaunchedEffect keys change first.
 */
const val NEW_UPDATE_STATE_TIMEOUT = 10_000L
const val TEN_SECONDS_IN_MILLIS = NEW_UPDATE_STATE_TIMEOUT

@Composable
fun DiffuserUpdatingCarouselCarScreen(
    firmwareFileURL: String,
    onUpdateFailed: () -> Unit,
    onUpdateSuccess: () -> Unit,
    onQuitUpdateConfirmed: () -> Unit,
) {
    // Every flow below is collected with collectAsStateWithLifecycle, so each new emission
    // recomposes the screen and can restart the keyed effects.
    val viewModel: CarOnboardingViewModel = koinViewModel()
    val carModel = CarModelParams(LocalCarModel.current.diffuserType)
    val commandToExecuteAfterReConnect by viewModel.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()
    val connectivityState by viewModel.bleDeviceConnectivityState.collectAsStateWithLifecycle()
    val diffuserDetailsData by viewModel.diffuserDetailsData.collectAsStateWithLifecycle()
    val otaStatus by viewModel.otaStatus.collectAsStateWithLifecycle()
    // Method references go through rememberUpdatedState, so the long-lived lifecycle observer and
    // the effect coroutines always call the current reference.
    val executeSetOTAModeCommand by rememberUpdatedState(viewModel::executeSetOTAModeCommand)
    val updateGenericScreenState by rememberUpdatedState(viewModel::updateGenericScreenState)
    val updateBLECommandToExecuteAfterReConnectState by rememberUpdatedState(viewModel::updateBLECommandToExecuteAfterReConnectState)
    val screenState by viewModel.screenState.collectAsStateWithLifecycle()
    val isConnectedToBLEDevice by rememberUpdatedState(viewModel::isConnectedToBLEDevice)
    val updateDiffuserDetailsData by rememberUpdatedState(viewModel::updateDiffuserDetailsData)
    val clean by rememberUpdatedState(viewModel::clean)
    val connect by rememberUpdatedState(viewModel::connect)
    val reConnectAfterOTA by rememberUpdatedState(viewModel::reConnectAfterOTA)
    val deleteFirmwareBinaryFile by rememberUpdatedState(viewModel::deleteFirmwareBinaryFile)
    val cancelOTAUpdateProcess by rememberUpdatedState(viewModel::cancelOTAUpdateProcess)

    var progress by remember { mutableFloatStateOf(0f) }
    var updateHasBeenStarted by remember { mutableStateOf(false) }
    // Only rewritten at the end of the connectivity effect, so during that effect it still holds
    // the state from the run before.
    var previousConnectionState by remember { mutableStateOf(connectivityState) }
    // Survives recreation. It is set before resetDuringUpdate so that the later handlers skip a
    // second reset, and it also marks a connect started from ON_CREATE that still needs
    // handleBleConnection.
    var isOnUpdate by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Retry action for both buttons of the connectivity error dialog; it restarts the OTA with the
    // same firmware URL.
    val callback: () -> Unit = {
        viewModel.restartOTAUpdate(firmwareFileURL = URL(firmwareFileURL))
    }
    // Success exit: records latestFirmwareVersion as the current firmwareVersion, then deletes the
    // binary, resets the screen state, cleans up and cancels OTA before handing over to
    // onUpdateSuccess.
    val resetOnUpdateScreen: () -> Unit = {
        updateDiffuserDetailsData(
            diffuserDetailsData.copy(firmwareVersion = diffuserDetailsData.latestFirmwareVersion)
        )
        deleteFirmwareBinaryFile()
        updateGenericScreenState(BLECarDiffuserScreenState.Initial)
        clean()
        cancelOTAUpdateProcess()
        onUpdateSuccess()
    }
    // Failure exit: performs the same cleanup sequence without the version copy, then calls
    // onUpdateFailed.
    val resetDuringUpdate: () -> Unit = {
        deleteFirmwareBinaryFile()
        updateGenericScreenState(BLECarDiffuserScreenState.Initial)
        clean()
        cancelOTAUpdateProcess()
        onUpdateFailed()
    }

    // Puts the diffuser into OTA mode (car pro) or starts the firmware update directly.
    fun handleBleConnection() {
        // When permissions report any error, nothing happens here.
        if (context.checkBLEPermissions() == BLEConnectivityErrorState.NONE) {
            if (connectivityState !is BLEDeviceConnectivityState.Connected) {
                // A device that is not connected cannot be updated, so the flow fails at once.
                onUpdateFailed()
            } else if (carModel.diffuserType == DiffuserModel.PURA_CAR_PRO) {
                executeSetOTAModeCommand(true, connectivityState as BLEDeviceConnectivityState.Connected)
                // Only this pro path sets updateHasBeenStarted; later branches check it to tell a
                // started update from a drop before the start.
                updateHasBeenStarted = true
            } else if (connectivityState is BLEDeviceConnectivityState.Connected) {
                viewModel.startOTAUpdate(
                    connectivityState as BLEDeviceConnectivityState.Connected,
                    URL(firmwareFileURL),
                )
            }
        }
    }

    // Keyed on lifecycleOwner, so the observer is registered once per owner. Adding it replays the
    // lifecycle events up to the current state, which makes ON_CREATE run on registration.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE &&
                context.checkBLEPermissions() == BLEConnectivityErrorState.NONE
            ) {
                // Because && binds tighter than ||, this runs when (not already updating and not
                // merely Discovered) or when a device is connected; otherwise a connect is started
                // and isOnUpdate is set so that the Connected branches call handleBleConnection
                // later.
                if (!isOnUpdate && connectivityState !is BLEDeviceConnectivityState.Discovered ||
                    isConnectedToBLEDevice()
                ) {
                    handleBleConnection()
                } else {
                    connect(viewModel.deviceAddress)
                    isOnUpdate = true
                }
            }
            // Only a BLEError screen state carries an error kind; all other states give null, and
            // the resume check then does nothing.
            val bleConnectivityErrorState = if (screenState is BLECarDiffuserScreenState.BLEError) {
                (screenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
            } else {
                null
            }
            if (event == Lifecycle.Event.ON_RESUME &&
                bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                context.checkBLEPermissions() == BLEConnectivityErrorState.NONE
            ) {
                updateGenericScreenState(BLECarDiffuserScreenState.Initial)
                // The pro model treats a Bluetooth interruption as a failed update, while the
                // other model reconnects.
                if (carModel.diffuserType == DiffuserModel.PURA_CAR_PRO) {
                    onUpdateFailed()
                } else {
                    connect(viewModel.deviceAddress)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Restarts on every connectivity or OTA status change and cancels any pending delay, so each
    // timed fallback fires only if the state stays unchanged for the full 10 s.
    LaunchedEffect(connectivityState, otaStatus) {
        val currentConnectionState = connectivityState
        when (connectivityState) {
            is BLEDeviceConnectivityState.Connecting -> {
                // For example, if the state is still Connecting after 10 000 ms, the update is
                // abandoned as failed.
                delay(NEW_UPDATE_STATE_TIMEOUT)
                isOnUpdate = true
                resetDuringUpdate()
            }

            is BLEDeviceConnectivityState.Connected.Default -> {
                // Reconnect after a started update means the device came back after flashing,
                // which counts as success.
                if (otaStatus is OTAStatus.Reconnect && updateHasBeenStarted) {
                    resetOnUpdateScreen()
                }
                if (carModel.diffuserType == DiffuserModel.PURA_CAR &&
                    commandToExecuteAfterReConnect is BLECommandToExecuteAfterReConnect.BLEFirmwareUpdateCommand
                ) {
                    // The OTA only starts when the connected state's mtu differs from 27;
                    // otherwise the command stays queued for a later Connected emission.
                    if ((connectivityState as BLEDeviceConnectivityState.Connected.Default).mtu != 27) {
                        updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.None)
                        viewModel.startOTAUpdate(
                            connectivityState as BLEDeviceConnectivityState.Connected,
                            URL(firmwareFileURL),
                        )
                    }
                }
                // After a connect started by the observer, the connection must hold for 10 s
                // before handleBleConnection runs and the flag is cleared.
                if (isOnUpdate) {
                    delay(NEW_UPDATE_STATE_TIMEOUT)
                    handleBleConnection()
                    isOnUpdate = false
                }
            }

            is BLEDeviceConnectivityState.Connected.Updating -> {
                val updating = connectivityState as? BLEDeviceConnectivityState.Connected.Updating
                // A Reconnecting OTA either triggers a connect or, once a device is connected,
                // finishes the flow as a success.
                if (updating?.otaStatus is OTAStatus.Reconnecting) {
                    if (!isConnectedToBLEDevice()) {
                        connect(viewModel.deviceAddress)
                    } else {
                        resetOnUpdateScreen()
                    }
                }
                if (isOnUpdate) {
                    delay(NEW_UPDATE_STATE_TIMEOUT)
                    handleBleConnection()
                    isOnUpdate = false
                }
            }

            is BLEDeviceConnectivityState.Disconnected -> {
                // The branches are tried in order and the first match wins; a drop right after the
                // OTA started restarts the update instead of failing it.
                if (updateHasBeenStarted && otaStatus is OTAStatus.Started) {
                    viewModel.restartOTAUpdate(firmwareFileURL = URL(firmwareFileURL))
                } else if (otaStatus is OTAStatus.Progress) {
                    // A drop during progress fails the update only when the previous state was
                    // Updating and no reset has run yet.
                    if (previousConnectionState is BLEDeviceConnectivityState.Connected.Updating && !isOnUpdate) {
                        isOnUpdate = true
                        resetDuringUpdate()
                    }
                } else if (otaStatus is OTAStatus.None) {
                    // With no OTA running, two Disconnected states in a row fail at once; a first
                    // disconnect gets 10 s to recover.
                    if (previousConnectionState is BLEDeviceConnectivityState.Disconnected) {
                        if (!isOnUpdate) {
                            isOnUpdate = true
                            resetDuringUpdate()
                        }
                    } else {
                        delay(NEW_UPDATE_STATE_TIMEOUT)
                        isOnUpdate = true
                        resetDuringUpdate()
                    }
                } else if (!updateHasBeenStarted && otaStatus !is OTAStatus.Reconnecting) {
                    resetDuringUpdate()
                } else if (otaStatus is OTAStatus.Reconnect && updateHasBeenStarted && progress == 1.0f) {
                    if ((connectivityState as BLEDeviceConnectivityState.Disconnected).status !=
                        BLEDeviceConnectivityState.Disconnected.Status.Timeout
                    ) {
                        clean()
                        delay(100L)
                        reConnectAfterOTA(viewModel.deviceAddress)
                    }
                }
            }

            else -> {}
        }
        // Not reached when the block is cancelled during a delay, so previousConnectionState keeps
        // the older value in that case.
        previousConnectionState = currentConnectionState
    }

    LaunchedEffect(otaStatus) {
        if (otaStatus is OTAStatus.Progress) {
            // For the pro model the reported progress is divided by 100 before it is displayed.
            progress = if (carModel.diffuserType == DiffuserModel.PURA_CAR_PRO) {
                (otaStatus as OTAStatus.Progress).progress / 100
            } else {
                (otaStatus as OTAStatus.Progress).progress
            }
        } else if (otaStatus is OTAStatus.Reconnect && carModel.diffuserType == DiffuserModel.PURA_CAR_PRO) {
            // For the pro model, Reconnect itself triggers the reconnect and marks the transfer
            // complete.
            reConnectAfterOTA(viewModel.deviceAddress)
            progress = 1.0f
        } else if (updateHasBeenStarted && otaStatus is OTAStatus.Error) {
            // Only ERROR_OTHERS ends the flow; other error types leave the screen as it is.
            if ((otaStatus as OTAStatus.Error).bleDeviceOTAUpdateDFUErrorType ==
                BLEDeviceOTAUpdateDFUErrorType.ERROR_OTHERS
            ) {
                resetDuringUpdate()
            }
        } else if (otaStatus is OTAStatus.Reconnecting && carModel.diffuserType == DiffuserModel.PURA_CAR) {
            progress = 1.0f
        } else if (otaStatus is OTAStatus.Timeout && !isOnUpdate) {
            isOnUpdate = true
            resetDuringUpdate()
        }
    }

    LaunchedEffect(screenState) {
        // An OTA error pushed into the screen state fails the update, guarded by isOnUpdate like
        // the other failure paths.
        if (screenState is BLECarDiffuserScreenState.OTAError && !isOnUpdate) {
            isOnUpdate = true
            resetDuringUpdate()
        }
    }

    // Back navigation is blocked while the update screen is shown.
    BackHandler {}

    // A missing EXTRA_STATE falls back to Int.MIN_VALUE and matches no branch.
    SystemBroadcastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED) { intent ->
        when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)) {
            // While Bluetooth shuts down, the GATT is closed and the OTA is cancelled, and a
            // firmware update command is queued so the update can resume in the Connected.Default
            // branch.
            BluetoothAdapter.STATE_TURNING_OFF -> {
                viewModel.closeGATT()
                cancelOTAUpdateProcess()
                updateBLECommandToExecuteAfterReConnectState(
                    BLECommandToExecuteAfterReConnect.BLEFirmwareUpdateCommand
                )
            }

            // Sets the error that shows the connectivity dialog and that the ON_RESUME handler
            // later checks.
            BluetoothAdapter.STATE_OFF -> {
                updateGenericScreenState(
                    BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR)
                )
            }
        }
    }

    // Quitting skips the file and screen-state cleanup of the reset lambdas; it cancels the OTA,
    // resets the OTA state and then navigates away.
    val quitUpdate: () -> Unit = {
        viewModel.cancelOTAUpdateProcess()
        viewModel.resetOTAState()
        onQuitUpdateConfirmed()
    }

    DiffuserUpdatingCarouselCarProMainContent(
        onQuitUpdateConfirmed = quitUpdate,
        otaStatus = otaStatus,
        progress = progress,
        screenState = screenState,
        onRetry = callback,
        carouselInformation = carModel.carouselInformation(false),
    )
}

/**
 * Stateless apart from the quit-dialog flag: all update state comes in through parameters, and
 * user actions go back out through the callbacks.
 */
@Composable
fun DiffuserUpdatingCarouselCarProMainContent(
    onQuitUpdateConfirmed: () -> Unit,
    otaStatus: OTAStatus,
    progress: Float,
    screenState: BLECarDiffuserScreenState,
    onRetry: () -> Unit,
    carouselInformation: CarouselInformation,
) {
    var showQuitUpdateDialog by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The indicator count is taken once from the carousel images and feeds both the pager and
        // the indicator row.
        val indicatorCount by remember { mutableIntStateOf(carouselInformation.carouselImages.size) }
        val pagerState = rememberPagerState(
            pageCount = { indicatorCount }
        )
        // The carousel's trailing action opens the quit confirmation instead of leaving directly.
        carouselContent(pagerState, carouselInformation) {
            showQuitUpdateDialog = true
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .padding(AppTheme.dimensions.carouselIndicatorsPadding),
            horizontalArrangement = Arrangement.Center,
        ) {
            // Draws one dot per page; the dot for pagerState.currentPage is drawn with Color.j()
            // and the others with Color.e().
            for (index in 0 until indicatorCount) {
                val color = if (pagerState.currentPage == index) Color.j() else Color.e()
                Box(
                    modifier = Modifier
                        .padding(end = dimensionResource(R.dimen.car_carousel_indicator_size))
                        .background(color, CircleShape)
                        .size(dimensionResource(R.dimen.car_carousel_indicator_size))
                )
            }
        }
        // Progress maps to the updating text, Reconnect and Reconnecting map to the finalizing
        // text, and every other status, including errors, shows the initializing text.
        val progressText = when {
            otaStatus is OTAStatus.Progress -> stringResource(R.string.updating_your_diffuser)
            otaStatus is OTAStatus.Reconnect || otaStatus is OTAStatus.Reconnecting -> stringResource(R.string.car_diffuser_finalizing_update)
            else -> stringResource(R.string.car_diffuser_initializing_update)
        }

        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = AppTheme.dimensions.progressBottomPadding)
        ) {
            CarDiffuserUpdatingFirmwareBoxSection(progress, progressText)
        }

        // Both the second and third dialog actions retry the update; the first is a no-op.
        if (screenState is BLECarDiffuserScreenState.BLEError) {
            val bleConnectivityErrorState: BLEConnectivityErrorState = screenState.bleConnectivityErrorState
            CarDiffuserConnectivityErrorDialog(
                bleConnectivityErrorState,
                {},
                onRetry,
                onRetry,
            )
        }

        // Either button hides the dialog; only the confirm button also calls
        // onQuitUpdateConfirmed.
        if (showQuitUpdateDialog) {
            QuitUpdateDialog(
                { showQuitUpdateDialog = false },
                {
                    showQuitUpdateDialog = false
                    onQuitUpdateConfirmed()
                },
            )
        }
    }
}
