/*
 * Shows a spinner-and-text screen while a car diffuser's firmware is checked over Bluetooth, and
 * drives that check from view-model state. On lifecycle creation it either asks an already
 * connected diffuser for its details, or records that command as pending and connects. Three
 * LaunchedEffects then react to the connection state, the details result and the generic screen
 * state, each feeding the next through view-model updates. A successful details read stores
 * hardware and firmware values and, when online and connected, starts the firmware check, whose
 * OTA result picks the update-needed or up-to-date callback. Failures become a BLEError screen
 * state, and its overlay offers a reconnect or a restart depending on a local attempt counter.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car

import android.bluetooth.BluetoothAdapter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.padVersionToThreeParts
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.common.CarDiffuserConnectivityErrorSheetScreen
import com.daldevio.cardiffuseronboarding.common.sheets.RestartSetupErrorSheetDialog
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorDialogType
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.observerNetworkConnectivityState

import java.net.URL

import androidx.activity.compose.BackHandler
import com.daldevio.base.R
import unnamed.ReconnectingToDiffuserScreen

/**
 * Static content of the check screen: the car update template receives a progress spinner as its
 * first content lambda and the checking message as its second, and the close callback is passed
 * straight through.
 */
@Composable
fun DiffuserUpdateCheckContent(
    diffuserModel: DiffuserModel,
    onCloseClicked: () -> Unit,
) {
    CarDiffuserUpdateScreenTemplate(
        diffuserModel,
        onCloseClicked,
        {
            CircularProgressIndicator(
                color = PuraTheme.colors.textPrimary,
                modifier = Modifier.size(PuraTheme.globalDimens.imageSmall2),
                trackColor = Color.White,
                strokeWidth = PuraTheme.globalDimens.dot,
            )

            Spacer(Modifier.height(PuraTheme.globalDimens.padding107))
        },
        {
            DiffuserCheckingUpdateBottomSection()
        },
    )
}


/**
 * The Spacer sits outside the Column, so the layout that calls this function places it after the
 * Column as a separate child.
 */
@Composable
internal fun DiffuserCheckingUpdateBottomSection() {
    Column(
        modifier = Modifier
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            .fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Text(
            text = stringResource(id = R.string.car_diffuser_ota_check_checking_update_body),
            textAlign = TextAlign.Center, style = PuraTheme.typography.body
        )
    }
    Spacer(Modifier.height(PuraTheme.globalDimens.padding82))
}


/**
 * onDiffuserUpdateNeeded receives the firmware URL when the OTA state needs an update, and
 * onDiffuserUpToDate fires when it is up to date. onExitCarOnboarding is wired to the exit and
 * restart buttons of the error overlays. onCloseClicked only reaches the visible content and the
 * reconnecting overlay.
 */
@Composable
fun DiffuserUpdateCheckScreen(
    onCloseClicked: () -> Unit,
    onExitCarOnboarding: () -> Unit,
    onDiffuserUpdateNeeded: (URL) -> Unit,
    onDiffuserUpToDate: () -> Unit,
    diffuserSetupViewModel: DiffuserOnboardingCarViewModel,
) {
    val setupFlow = CarSetupFlowLocal.current
    // The cast throws unless the mapper returns a car diffuser setup version for this flow's
    // diffuser type.
    AnalyticsScreenLog(
        CarOnboarding.DiffuserUpdateCheckScreen(
            CarSetupFlowMapper.map(setupFlow),
            DiffuserAnalyticsMapper.map(setupFlow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
        ),
        LocalLifecycleOwner.current,
    )
    val diffuserType = setupFlow.diffuserType
    // Each flow is collected as lifecycle-aware state, so the effects below read current values
    // through .value and are re-keyed when those values change.
    val diffuserConnectionState = diffuserSetupViewModel.diffuserConnectionState.collectAsStateWithLifecycle()
    val diffuserDetailsData = diffuserSetupViewModel.diffuserDetailsData.collectAsStateWithLifecycle()
    val onBoardingScreenState = diffuserSetupViewModel.carDiffuserScreenState.collectAsStateWithLifecycle()
    val diffuserDetailsState = diffuserSetupViewModel.diffuserDetails.collectAsStateWithLifecycle()
    val bleCommandToExecuteAfterReConnectState =
        diffuserSetupViewModel.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()

    // Effects and callbacks below always call the latest view model references.
    val closeGATT by rememberUpdatedState(diffuserSetupViewModel::closeGATT)
    val clean by rememberUpdatedState(diffuserSetupViewModel::clean)
    val connectToDiffuser by rememberUpdatedState(diffuserSetupViewModel::connect)
    val updateOnBoardingScreenState by rememberUpdatedState(diffuserSetupViewModel::updateGenericScreenState)
    val updateDiffuserDetailsData by rememberUpdatedState(diffuserSetupViewModel::updateDiffuserDetailsData)
    val updateBLECommandToExecuteAfterReConnectState by rememberUpdatedState(
        diffuserSetupViewModel::updateBLECommandToExecuteAfterReConnectState
    )
    val connectToBLEDiffuser by rememberUpdatedState(diffuserSetupViewModel::connect)
    val checkForFirmwareUpdate by rememberUpdatedState(diffuserSetupViewModel::checkForFirmwareUpdate)
    val executeGetDiffuserDetailsCommand by rememberUpdatedState(
        diffuserSetupViewModel::executeGetDiffuserDetailsCommand
    )

    // True only while the observed state equals Online. Every other state counts as offline, which
    // blocks both the firmware check and the reconnect dialog.
    val networkConnectionState = observerNetworkConnectivityState()
    val isConnectedToNetwork by remember(networkConnectionState.value) {
        derivedStateOf { networkConnectionState.value == NetworkConnectionState.Online }
    }
    // Counts timeout errors since the last Connected.Default, and the error overlay switches from
    // reconnect to restart once the count exceeds 5. It is held with remember, so it starts again
    // from 0 when the screen re-enters composition.
    val bleConnectionAttemptCount = remember {
        mutableIntStateOf(0)
    }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Used for both connect buttons of the connectivity error sheet; it reconnects to the stored
    // MAC address without changing the screen state or the pending command.
    val onConnectDeviceClicked = {
        connectToBLEDiffuser(diffuserSetupViewModel.diffuserMACAddress)
    }
    val onOpenBluetoothSettingClicked = {}
    // Back presses never leave the screen directly; they only ask the view model to show its
    // exit-onboarding dialog.
    val backPressed = {
        diffuserSetupViewModel.updateIsShowExitOnBoardingDialogValue(true)
    }
    // Set once a details response arrives. After that, a disconnect no longer triggers the
    // automatic reconnect-and-retry branch in the connection effect.
    val isExecutedGetDiffuserDetailsBLECommand = remember {
        mutableStateOf(false)
    }
    // Set when the screen state becomes OTAError and cleared by the restart sheet's action. While
    // it is true and no other overlay applies, the restart sheet is shown.
    val didUpdateCheckFailed = remember {
        mutableStateOf(false)
    }
    // Keyed on the lifecycle owner, so a new owner replaces the observer. On dispose the view
    // model's clean runs before the observer is removed.
    DisposableEffect(lifecycleOwner) {
        // The current BLE error is read each time an event arrives, not once when the observer is
        // created, because the screen state is read through .value.
        val observer = LifecycleEventObserver { _, event ->
            val bleConnectivityErrorState =
                onBoardingScreenState.value.let { screenState ->
                    if (screenState is BLECarDiffuserScreenState.BLEError) {
                        screenState.bleConnectivityErrorState
                    } else {
                        null
                    }
                }
            when (event) {

                // An observer added after the lifecycle is already created still receives
                // ON_CREATE, because the lifecycle replays earlier events to new observers. The
                // check therefore starts here.
                Lifecycle.Event.ON_CREATE -> {
                    val bleState = context.checkBLEPermissions()
                    if (bleState == BLEConnectivityErrorState.NONE) {
                        // The cast below requires the connection state to be a Connected value
                        // whenever the view model reports a connection.
                        if (diffuserSetupViewModel.isConnectedToBLEDevice()) {
                            executeGetDiffuserDetailsCommand(
                                true,
                                diffuserConnectionState.value as BLEDeviceConnectivityState.Connected,
                            )
                        } else {
                            // Without a connection, the details request is recorded as pending
                            // before connecting, so the connection effect sends it once
                            // Connected.Default arrives.
                            updateBLECommandToExecuteAfterReConnectState(
                                BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand,
                            )
                            connectToBLEDiffuser(diffuserSetupViewModel.diffuserMACAddress)
                        }
                    } else {
                        // A failed permission or adapter check goes straight to a BLEError
                        // carrying that result, and no connection is attempted.
                        updateOnBoardingScreenState(
                            BLECarDiffuserScreenState.BLEError(
                                bleConnectivityErrorState = bleState,
                            )
                        )
                    }
                }

                // Retries only when the shown error is Bluetooth disabled and the check now
                // passes. The screen-state effect has already marked the details command as
                // pending, so a successful reconnect resumes the check.
                Lifecycle.Event.ON_RESUME -> {
                    if (bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
                        val bleState = context.checkBLEPermissions()
                        if (bleState == BLEConnectivityErrorState.NONE) {
                            connectToBLEDiffuser(diffuserSetupViewModel.diffuserMACAddress)
                        }
                    }
                }

                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            clean()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Example: a Disconnected value before any details arrive, with no details error, cleans up,
    // marks details as pending and reconnects. The next Connected.Default then resets the counter,
    // moves the screen to Initial and sends the details command.
    LaunchedEffect(diffuserConnectionState.value) {
        when (diffuserConnectionState.value) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                // Any successful default connection restarts the attempt count, so the reconnect
                // dialog is offered again after later timeouts.
                bleConnectionAttemptCount.intValue = 0
                if (bleCommandToExecuteAfterReConnectState.value is BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand) {
                    updateOnBoardingScreenState(
                        BLECarDiffuserScreenState.Initial,
                    )
                    executeGetDiffuserDetailsCommand(
                        true,
                        diffuserConnectionState.value as BLEDeviceConnectivityState.Connected,
                    )
                    // Clearing the pending command keeps a later reconnection from sending the
                    // details command a second time.
                    updateBLECommandToExecuteAfterReConnectState(
                        BLECommandToExecuteAfterReConnect.None,
                    )
                }
            }

            is BLEDeviceConnectivityState.Error -> {
                // Connection errors only replace an error the screen already shows, and only when
                // the kind differs. They never open the error overlay on their own.
                if (onBoardingScreenState.value is BLECarDiffuserScreenState.BLEError) {
                    if ((diffuserConnectionState.value as BLEDeviceConnectivityState.Error).errorState != (onBoardingScreenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState) {
                        updateOnBoardingScreenState(
                            BLECarDiffuserScreenState.BLEError(
                                bleConnectivityErrorState = (
                                        diffuserConnectionState.value as BLEDeviceConnectivityState.Error
                                        ).errorState
                            )
                        )
                    }

                }
            }

            is BLEDeviceConnectivityState.Disconnected -> {
                // Once details have been received, a disconnect is ignored here.
                if (!isExecutedGetDiffuserDetailsBLECommand.value) {
                    // A details failure followed by a disconnect is shown as a timeout. Any other
                    // disconnect is treated as transient, and the read is retried on a fresh
                    // connection.
                    if (diffuserDetailsState.value is Notification.Error) {
                        updateOnBoardingScreenState(
                            BLECarDiffuserScreenState.BLEError(
                                bleConnectivityErrorState = BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR,
                            )
                        )
                    } else {
                        clean()
                        updateBLECommandToExecuteAfterReConnectState(
                            BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand,
                        )
                        // This call goes directly to the view model rather than through the
                        // remembered connect reference.
                        diffuserSetupViewModel.connect(diffuserSetupViewModel.diffuserMACAddress)
                    }
                }
            }

            else -> {}
        }
    }

    LaunchedEffect(diffuserDetailsState.value) {
        when (diffuserDetailsState.value) {
            is Notification.Error -> {
                // A disconnected state is left to the connection effect; any other connection
                // state turns the failure into a timeout error here.
                if (diffuserConnectionState.value !is BLEDeviceConnectivityState.Disconnected) {
                    updateOnBoardingScreenState(
                        BLECarDiffuserScreenState.BLEError(
                            bleConnectivityErrorState = BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR,
                        )
                    )
                }
            }

            is Notification.Success<*> -> {
                isExecutedGetDiffuserDetailsBLECommand.value = true
                // The cast requires the success payload to be a DiffuserDetailsResponse; any other
                // payload throws.
                val response =
                    (diffuserDetailsState.value as Notification.Success<*>).response as DiffuserDetailsCommandInfo.DiffuserDetailsResponse
                // Only hw and fw are replaced, and the other stored details are kept from the
                // current value. fw is passed through padVersionToThreeParts before it is stored.
                val updatedDiffuserDetailsData = diffuserDetailsData.value.copy(
                    hw = response.hw,
                    fw = response.fw.padVersionToThreeParts(),
                )
                updateDiffuserDetailsData(updatedDiffuserDetailsData)
                val diffuserConnectivityState = diffuserConnectionState.value
                // The firmware check needs both a network and a Connected.Default state. Its
                // outcome arrives later as an OTA or OTAError screen state, which the screen-state
                // effect handles.
                if (isConnectedToNetwork && diffuserConnectivityState is BLEDeviceConnectivityState.Connected.Default) {
                    checkForFirmwareUpdate(
                        diffuserConnectivityState,
                        true,
                    )
                } else {
                    // Being offline while not disconnected is reported as a timeout, and because
                    // the network is down the overlay then offers a restart rather than a
                    // reconnect. Being online without Connected.Default, or offline and
                    // disconnected, leaves the state unchanged.
                    if (!isConnectedToNetwork && diffuserConnectionState.value !is BLEDeviceConnectivityState.Disconnected) {
                        updateOnBoardingScreenState(
                            BLECarDiffuserScreenState.BLEError(
                                bleConnectivityErrorState = BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR,
                            )
                        )
                    }
                }
            }

            else -> {}
        }
    }
    // A null intent yields a null state and a missing extra yields BluetoothAdapter.ERROR; neither
    // matches the check below.
    BroadCastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED) { intent ->
        val bluetoothState =
            intent?.getIntExtra(
                BluetoothAdapter.EXTRA_STATE,
                BluetoothAdapter.ERROR,
            )
        // Reacting at TURNING_OFF shows the disabled error as soon as the adapter starts to shut
        // down. The ON_RESUME branch reconnects later once the check passes again.
        if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
            updateOnBoardingScreenState(
                BLECarDiffuserScreenState.BLEError(
                    bleConnectivityErrorState = BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR,
                )
            )
        }
    }

    // Turns the generic screen state into navigation, the attempt count and the pending command.
    LaunchedEffect(onBoardingScreenState.value) {
        when (onBoardingScreenState.value) {
            is BLECarDiffuserScreenState.OTA -> {
                when ((onBoardingScreenState.value as BLECarDiffuserScreenState.OTA).bleCarFirmwareState) {
                    BLECarFirmwareState.NEEDS_UPDATE -> {
                        val firmwareURL =
                            (onBoardingScreenState.value as BLECarDiffuserScreenState.OTA).firmwareBinaryFileURL
                        // A needs-update state without a URL does nothing, so the spinner stays on
                        // screen.
                        if (firmwareURL != null) {
                            onDiffuserUpdateNeeded(firmwareURL)
                        }
                    }

                    BLECarFirmwareState.UP_TO_DATE -> {
                        onDiffuserUpToDate()
                    }

                    else -> {}
                }
            }

            is BLECarDiffuserScreenState.BLEError -> {
                val status =
                    (onBoardingScreenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                // Each timeout keeps the details command pending and counts one attempt. Example:
                // starting from 0, six separate timeout states with no Connected.Default between
                // them raise the count to 6, which passes the limit of 5 checked in the overlay.
                if (status == BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR) {
                    updateBLECommandToExecuteAfterReConnectState(
                        BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand,
                    )
                    bleConnectionAttemptCount.intValue++
                } else if (status == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
                    // Bluetooth being off marks the details command as pending again but is not
                    // counted as an attempt.
                    updateBLECommandToExecuteAfterReConnectState(
                        BLECommandToExecuteAfterReConnect.BLEGetDiffuserDetailsCommand,
                    )
                }
            }

            is BLECarDiffuserScreenState.OTAError -> {
                // Only sets the flag; the restart sheet is drawn below when no other overlay
                // applies.
                didUpdateCheckFailed.value = true
            }

            else -> {}
        }
    }
    // Intercepts system back for as long as this screen is composed.
    BackHandler {
        backPressed()
    }
    // The base content is always drawn, and at most one overlay is added on top of it.
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        DiffuserUpdateCheckContent(
            diffuserModel = diffuserType,
            onCloseClicked = onCloseClicked,
        )
        // The reconnecting overlay needs both a Progress state and no live connection. A Progress
        // state while connected keeps only the spinner.
        if (onBoardingScreenState.value is BLECarDiffuserScreenState.Progress && diffuserSetupViewModel.isConnectedToBLEDevice().not()) {
            ReconnectingToDiffuserScreen(onCloseClicked)
        } else if (onBoardingScreenState.value is BLECarDiffuserScreenState.BLEError) {
            // Offer a reconnect while attempts remain and the network is available, otherwise a restart.
            val bLEConnectivityErrorAlertDialogDetails =
                if (bleConnectionAttemptCount.intValue <= 5 && isConnectedToNetwork) {
                    // Reconnect closes the current GATT connection and resets the screen to
                    // Initial, so the next error counts as a new state, then connects again. The
                    // secondary button leaves onboarding.
                    BLEConnectivityErrorAlertDialogDetails(
                        bleConnectivityErrorDialogType = BLEConnectivityErrorDialogType.RECONNECT,
                        alertDialogDetails = AlertDialogDetails(
                            primaryButtonDetails = PrimaryButtonDetails(
                                buttonDetails = ButtonDetails(
                                    action = {
                                        closeGATT()
                                        updateOnBoardingScreenState(
                                            BLECarDiffuserScreenState.Initial,
                                        )
                                        connectToDiffuser(diffuserSetupViewModel.diffuserMACAddress)
                                    },
                                ),
                            ),
                            secondaryButtonDetails = ButtonDetails(action = onExitCarOnboarding),
                        ),
                    )
                } else {
                    // The restart variant has a single button, and it leaves onboarding.
                    BLEConnectivityErrorAlertDialogDetails(
                        bleConnectivityErrorDialogType = BLEConnectivityErrorDialogType.RESTART_SETUP,
                        alertDialogDetails = AlertDialogDetails(
                            primaryButtonDetails = PrimaryButtonDetails(
                                buttonDetails = ButtonDetails(action = onExitCarOnboarding),
                            ),
                        ),
                    )
                }
            // Both connect callbacks get the same lambda, which reconnects without closing GATT or
            // resetting the screen state, unlike the dialog's reconnect action.
            CarDiffuserConnectivityErrorSheetScreen(
                (
                        onBoardingScreenState.value as BLECarDiffuserScreenState.BLEError
                        ).bleConnectivityErrorState,
                onOpenBluetoothSettingClicked,
                onConnectDeviceClicked,
                onConnectDeviceClicked,
                bLEConnectivityErrorAlertDialogDetails,
            )
        } else {
            // Reached only when the state is neither BLEError nor a Progress state without a
            // connection, so a later BLE error hides this sheet while it lasts.
            if (didUpdateCheckFailed.value) {
                RestartSetupErrorSheetDialog(
                    {
                        onExitCarOnboarding.invoke()
                        // Resetting the flag after the exit callback lets the sheet close if the
                        // screen stays composed.
                        didUpdateCheckFailed.value = false
                    },
                    diffuserSetupViewModel::logEvent,
                )
            }
        }
    }
}

/**
 * Design-time preview of the static content only, with a fixed model and no view model.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
private fun DiffuserUpdateCheckScreenPreview() {
    PuraTheme {
        DiffuserUpdateCheckContent(
            diffuserModel = DiffuserModel.PURA_CAR_PRO,
            onCloseClicked = {},
        )
    }
}
