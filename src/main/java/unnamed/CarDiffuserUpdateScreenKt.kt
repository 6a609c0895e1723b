/*
 * Drives the car diffuser's firmware check during onboarding. When the screen is created it checks
 * BLE permissions and either asks the connected diffuser for its details or connects first,
 * leaving a pending details command. Those details arrive as a successful notification, are merged
 * into the onboarding data, and start a firmware check when online. The check's result arrives as
 * an OTA screen state and is routed to the update, up-to-date or failure callback. Disconnects,
 * Bluetooth turning off and time-outs feed back into reconnect attempts and error dialogs.
 */
package unnamed

import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import java.net.URL
import org.koin.androidx.compose.koinViewModel

/**
 * Static layout of the check-for-updates step; onBack is wired to both the template's back action
 * and, by the caller, the exit-dialog trigger.
 */
@Composable
fun DiffuserCheckForUpdatesCarMainContent(
    onBack: () -> Unit,
    data: DiffuserIllustration.DiffuserCheckForUpdatesCarData,
) {
    ScreensCommonTemplate(
        onBack = onBack,
        title = stringResource(com.daldevio.base.R.string.diffuser_update_check_title),
        body = stringResource(com.daldevio.base.R.string.diffuser_update_check_body),
        imageComponent = { data.getImageComponent().invoke() },
        imageSize = ImageSizeFractions(0.14f, 0.55f, 0.15f, 0.15f),
        backgroundColor = MaterialTheme.colorScheme.k0(),
    )
}

@Composable
fun DiffuserCheckForUpdatesCarScreen(
    onExitCarOnboarding: () -> Unit,
    onDiffuserUpdateNeeded: (URL) -> Unit,
    onDiffuserUpToDate: () -> Unit,
    onDiffuserUpdateFailed: () -> Unit,
) {
    // The view model is resolved against the current ViewModelStoreOwner, so a missing owner fails
    // at once rather than creating an unscoped instance.
    val owner = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
    val vm: CarOnboardingViewModel = koinViewModel(viewModelStoreOwner = owner)

    val fragranceInfo by vm.fragranceInfoState.collectAsStateWithLifecycle()
    val onboardState by vm.onboardUseCase.collectAsStateWithLifecycle()
    val bleState by vm.bleConnectivityFlow.collectAsStateWithLifecycle()
    val exitDialogState by vm.showExitDialogState.collectAsStateWithLifecycle()
    val diffuserDetailsFlow by vm.diffuserDetailsFlow.collectAsStateWithLifecycle()

    // Each view-model method is wrapped in rememberUpdatedState so the long-lived lifecycle
    // observer and the effects below always call the current reference instead of one captured at
    // first composition.
    val closeGattFunction by rememberUpdatedState(vm::closeGATT)
    val cleanFunction by rememberUpdatedState(vm::clean)
    val connectFunction by rememberUpdatedState(vm::connect)
    val genericStateFunction by rememberUpdatedState(vm::updateGenericScreenState)
    val detailsFunction by rememberUpdatedState(vm::updateDiffuserDetailsData)
    val reconnectFunction by rememberUpdatedState(vm::updateBLECommandToExecuteAfterReConnectState)
    val connectStateFunction by rememberUpdatedState(vm::connect)
    val firmwareCheckFunction by rememberUpdatedState(vm::checkForFirmwareUpdate)
    val commandFunction by rememberUpdatedState(vm::executeGetDiffuserDetailsCommand)

    val networkConnectionState by observeNetworkConnectionState()
    // Recomputed only when the network state changes; true solely for the Online state.
    val isOnline by remember(networkConnectionState) {
        derivedStateOf { networkConnectionState == NetworkConnectionState.Online }
    }
    val diffuserModel = LocalDiffuserSelection.current.diffuserModel
    val imageData = DiffuserIllustration.DiffuserCheckForUpdatesCarData(diffuserModel)
    // Counts connection time-outs seen in the error state. It is reset to 0 on every successful
    // default connection and decides which buttons the error dialog offers.
    val bleScreenFlag = remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Despite the name, this reconnects to the stored MAC address; it is passed twice to the
    // connectivity error dialog.
    val callbackNoOp: () -> Unit = { connectStateFunction(vm.macAddress) }
    val onGotIt: () -> Unit = { }
    // Both the system back press and the content's back action only raise the exit dialog; leaving
    // onboarding happens through its callbacks.
    val startup: () -> Unit = { vm.setExitDialogVisible(true) }
    // errorFlag shows the check-failed dialog. dialogFlag becomes true once diffuser details have
    // been received and then stops automatic reconnects on disconnect.
    var errorFlag by remember { mutableStateOf(false) }
    var dialogFlag by remember { mutableStateOf(false) }

    DisposableEffect(lifecycleOwner) {
        // Reads bleState at event time to see whether the screen is currently showing a
        // Bluetooth-disabled error.
        val observer = LifecycleEventObserver { _, event ->
            val bleConnectivityErrorState: BLEConnectivityErrorState? =
                if (bleState is BLECarDiffuserScreenState.BLEError) {
                    (bleState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                } else null

            // On creation, details are requested directly if a link already exists. Otherwise the
            // details command is stored as pending and a connect is started; the fragranceInfo
            // effect sends it once connected.
            if (event == Lifecycle.Event.ON_CREATE) {
                val state = checkBLEPermissions(context)
                if (state == BLEConnectivityErrorState.NONE) {
                    if (vm.isConnectedToBle()) {
                        commandFunction(true, fragranceInfo as BLEDeviceConnectivityState.Connected)
                    } else {
                        reconnectFunction(BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand)
                        connectStateFunction(vm.macAddress)
                    }
                } else {
                    // Any permission problem is shown as a BLE error instead of trying to connect.
                    genericStateFunction(BLECarDiffuserScreenState.BLEError(state))
                }
            } else if (event == Lifecycle.Event.ON_RESUME &&
                bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                checkBLEPermissions(context) == BLEConnectivityErrorState.NONE
            ) {
                connectStateFunction(vm.macAddress)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Leaving the screen clears view-model state before the observer is detached.
        onDispose {
            cleanFunction()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Restarts on every connectivity change. A default connection with a pending details command
    // resets the screen, sends the command and clears the pending marker, so a later reconnect
    // does not send it again.
    LaunchedEffect(fragranceInfo) {
        when (fragranceInfo) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                bleScreenFlag.intValue = 0
                if (diffuserDetailsFlow is BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand) {
                    genericStateFunction(BLECarDiffuserScreenState.Initial)
                    commandFunction(true, fragranceInfo as BLEDeviceConnectivityState.Connected)
                    reconnectFunction(BLECommandToExecuteAfterReConnect.None)
                }
            }
            is BLEDeviceConnectivityState.Error -> {
                genericStateFunction(
                    BLECarDiffuserScreenState.BLEError((fragranceInfo as BLEDeviceConnectivityState.Error).errorState)
                )
            }
            is BLEDeviceConnectivityState.Disconnected -> {
                // Before details arrive, a disconnect triggers a clean, re-arms the pending
                // details command and reconnects. After details arrive, dialogFlag suppresses
                // this.
                if (!dialogFlag) {
                    cleanFunction()
                    reconnectFunction(BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand)
                    vm.connect(vm.macAddress)
                }
            }
            else -> {}
        }
    }

    LaunchedEffect(exitDialogState) {
        // A success here carries the diffuser details response. Hardware and formatted firmware
        // versions are copied into the onboarding data before any firmware check.
        if (exitDialogState is Notification.Success<*>) {
            dialogFlag = true
            val response = (exitDialogState as Notification.Success<*>).response as DiffuserDetailsCommandInfo.DiffuserDetailsResponse
            val dd = onboardState.copy(
                hardwareVersion = response.hw,
                firmwareVersion = formatFirmwareVersion(response.fw)
            )
            detailsFunction(dd)
            // Online with a default connection starts the firmware check, whose outcome returns
            // through bleState. Offline while still connected shows the check-failed dialog; a
            // disconnected diffuser shows nothing here.
            if (isOnline && fragranceInfo is BLEDeviceConnectivityState.Connected.Default) {
                firmwareCheckFunction(fragranceInfo as BLEDeviceConnectivityState.Connected.Default, true)
            } else if (!isOnline && fragranceInfo !is BLEDeviceConnectivityState.Disconnected) {
                errorFlag = true
            }
        } else if (exitDialogState is Notification.Error && fragranceInfo !is BLEDeviceConnectivityState.Disconnected) {
            errorFlag = true
        }
    }

    // A missing intent or a missing extra yields null or Int.MIN_VALUE, so neither is treated as
    // Bluetooth off.
    val onBluetoothFlag: (Intent?) -> Unit = { intent ->
        val state: Int? = intent?.getIntExtra("android.bluetooth.adapter.extra.STATE", Int.MIN_VALUE)
        // 13 is BluetoothAdapter.STATE_OFF
        if (state != null && state == 13) {
            genericStateFunction(BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR))
        }
    }
    // Listens to Bluetooth adapter state changes for as long as this screen is composed.
    BroadcastReceiverEffect("android.bluetooth.adapter.action.STATE_CHANGED", onBluetoothFlag)

    LaunchedEffect(bleState) {
        // NEEDS_UPDATE navigates only when a firmware URL is present; with a null URL the state is
        // ignored.
        if (bleState is BLECarDiffuserScreenState.OTA) {
            val ota = bleState as BLECarDiffuserScreenState.OTA
            if (ota.bleCarFirmwareState == BLECarFirmwareState.NEEDS_UPDATE) {
                ota.firmwareBinaryFileURL?.let { onDiffuserUpdateNeeded(it) }
            } else if (ota.bleCarFirmwareState == BLECarFirmwareState.UP_TO_DATE) {
                onDiffuserUpToDate()
            }
        } else if (bleState is BLECarDiffuserScreenState.BLEError) {
            val code = (bleState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
            // Each time-out re-arms the details command and increments the counter, e.g. the third
            // time-out leaves it at 3. A Bluetooth-disabled error re-arms the command without
            // counting.
            if (code == BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR) {
                reconnectFunction(BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand)
                bleScreenFlag.intValue = bleScreenFlag.intValue + 1
            } else if (code == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
                reconnectFunction(BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand)
            }
        } else if (bleState is BLECarDiffuserScreenState.OTAError) {
            // A failed OTA check leaves this screen through the failure callback.
            onDiffuserUpdateFailed()
        }
    }

    BackHandler { startup() }
    Box(modifier = Modifier, contentAlignment = Alignment.Center) {
        DiffuserCheckForUpdatesCarMainContent(startup, imageData)
        // The spinner shows only while progress is reported and no BLE link exists yet, so work on
        // an open link runs without it.
        if (bleState is BLECarDiffuserScreenState.Progress && !vm.isConnectedToBle()) {
            ProgressPlaceholderSmall(Modifier.fillMaxWidth())
        } else if (bleState is BLECarDiffuserScreenState.BLEError) {
            val errorState = bleState as BLECarDiffuserScreenState.BLEError
            // After more than two connection time-outs the setup is restarted instead of reconnecting
            val dialogButtonState = if (bleScreenFlag.intValue > 2) {
                ErrorDialogButtonState(
                    ErrorDialogButtonType.RESTART_SETUP,
                    DialogActions(
                        primaryButton = PrimaryButtonData(button = ButtonData(onClick = onExitCarOnboarding))
                    )
                )
            } else {
                ErrorDialogButtonState(
                    ErrorDialogButtonType.RECONNECT,
                    DialogActions(
                        primaryButton = PrimaryButtonData(
                            button = ButtonData(onClick = {
                                genericStateFunction(BLECarDiffuserScreenState.Initial)
                                connectFunction(vm.macAddress)
                            })
                        ),
                        secondaryButton = ButtonData(onClick = onExitCarOnboarding)
                    )
                )
            }
            CarDiffuserConnectivityErrorDialog(
                errorState.bleConnectivityErrorState,
                onGotIt, callbackNoOp, callbackNoOp, dialogButtonState
            )
        }
        ExitCarOnboardingDialog(onExitCarOnboarding = onExitCarOnboarding)
        // The check-failed dialog is dismissed by clearing errorFlag. No retry is offered; both
        // buttons leave onboarding.
        if (errorFlag) {
            val title = stringResource(R.string.car_diffuser_check_updates_error_title)
            val description = stringResource(R.string.car_diffuser_check_updates_error_description)
            val support = stringResource(com.daldevio.base.R.string.global_contact_support)
            val exitSetupCallback: () -> Unit = {
                errorFlag = false
                onExitCarOnboarding()
            }
            val exitLabel = stringResource(R.string.exit_setup)
            // Unlike the support button, the exit-setup button also closes the GATT connection and
            // cleans view-model state before leaving.
            val exitButton: () -> Unit = {
                errorFlag = false
                closeGattFunction()
                cleanFunction()
                onExitCarOnboarding()
            }
            // Dismissing only hides the dialog and leaves the connection and screen state as they
            // are.
            val clearCallback: () -> Unit = { errorFlag = false }
            CustomDialogWithIcon(
                title, description, null, null,
                ButtonData(support, exitSetupCallback),
                ButtonData(exitLabel, exitButton),
                clearCallback
            )
        }
    }
}
