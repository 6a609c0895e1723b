/*
 * Shows a scrollable screen with a slider for the car diffuser's LED brightness and sends the
 * chosen level to the device over BLE. DiffuserLedSettingsScreen reads connection, screen,
 * pending-command and brightness state from CarDiffuserController, and passes only plain values
 * and callbacks to the stateless DiffuserLedSettingsContent. When the slider is released while the
 * device is disconnected, the brightness is stored as a pending command and a reconnect starts.
 * The connection-state effect runs that command once Connected.Default arrives and then clears it.
 * The screen state decides whether a spinner, an error dialog or the slider content is drawn.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScreenEvents.CarSettings
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.CarDiffuserConnectivityErrorDialog
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.slider.PuraSlider
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.base.R

/**
 * Stateless layout of the settings page: a top bar, a label and a row holding two icons around the
 * slider. It holds no brightness value of its own, so the caller must feed each change from
 * onSliderValueChange back in through ledBrightnessSliderState, or the slider will not move.
 */
@Composable
private fun DiffuserLedSettingsContent(
    onBackButtonClicked: () -> Unit,
    onSliderValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    ledBrightnessSliderState: Float
) {
    val scrollState = rememberScrollState()
    // The vertical scroll lets the fixed paddings below stay reachable on short screens.
    ConstraintLayout(
        modifier = Modifier.fillMaxSize().verticalScroll(scrollState)
    ) {
        val (topBar, label, sliderRow) = createRefs()
        // The matching 6% guidelines on each side give the label and the slider row the same
        // horizontal margins.
        val startGuideline = createGuidelineFromStart(0.06F)
        val endGuideline = createGuidelineFromEnd(0.06F)

        TopNavigationBar(
            modifier = Modifier
                .constrainAs(topBar) {
                    top.linkTo(parent.top)
                }
                .padding(
                    top = dimensionResource(R.dimen.padding_small),
                    bottom = dimensionResource(R.dimen.padding_60)
                ),
            onBackClick = onBackButtonClicked,
            title = stringResource(id = R.string.car_diffuser_advanced_settings_light_brightness_label),
            navBarTitleTextStyle = PuraTheme.typography.toolbar.copy(fontWeight = FontWeight.Normal)
        )

        Text(
            text = stringResource(id = R.string.car_diffuser_advanced_settings_light_brightness_label),
            modifier = Modifier
                .constrainAs(label) {
                    // Chaining top constraints (top bar, then label, then slider row) stacks the
                    // three items vertically in that order.
                    top.linkTo(topBar.bottom)
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                }
                .padding(bottom = dimensionResource(R.dimen.padding_22)),
            textAlign = TextAlign.Start,
            style = PuraTheme.typography.bodySemiBold
        )

        Row(
            modifier = Modifier
                .constrainAs(sliderRow) {
                    top.linkTo(label.bottom)
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                }
                .padding(bottom = dimensionResource(R.dimen.padding_42)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {

            // The weights 1, 6 and 1 give the slider six eighths of the row's width and each icon
            // one eighth.
            Image(
                modifier = Modifier.weight(1F).wrapContentSize(),
                painter = painterResource(R.drawable.ic_light_intensity_less),
                contentDescription = "",
                contentScale = ContentScale.Fit
            )

            // The slider reports its position as a float in 1..10, and the caller turns it into a
            // brightness level only when onValueChangeFinished fires.
            PuraSlider(
                value = ledBrightnessSliderState,
                onValueChange = { onSliderValueChange(it) },
                modifier = Modifier.weight(6F).fillMaxWidth(),
                valueRange = 1F..10F,
                steps = 1,
                onValueChangeFinished = onValueChangeFinished
            )

            Image(
                modifier = Modifier.weight(1F).wrapContentSize(),
                painter = painterResource(R.drawable.ic_light_intensity_more),
                contentDescription = "",
                contentScale = ContentScale.Fit
            )
        }
    }
}

/**
 * Renders the content in the IDE with no-op callbacks and the slider at its minimum of 1.
 */
@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
@Composable
private fun DiffuserLedSettingsContentPreview() {
    PuraTheme {
        DiffuserLedSettingsContent(
            onBackButtonClicked = { },
            onSliderValueChange = { },
            onValueChangeFinished = { },
            ledBrightnessSliderState = 1f
        )
    }
}

/**
 * Connects the layout to CarDiffuserController. It checks permissions, reacts to connection
 * changes, queues or sends brightness commands and switches between progress, error and content
 * views.
 */
@Composable
fun DiffuserLedSettingsScreen(
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating while the screen is in the background.
    val bleCommandToExecuteAfterReConnectState by carDiffuserController.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()

    val carDiffuserScreenState by carDiffuserController.carDiffuserScreenState.collectAsStateWithLifecycle()

    val diffuserConnectionState by carDiffuserController.diffuserConnectionState.collectAsStateWithLifecycle()

    val diffuserLEDBrightness by carDiffuserController.diffuserLEDBrightness.collectAsStateWithLifecycle()

    // rememberUpdatedState lets the effects and callbacks below always call the current
    // controller's functions without restarting when the function references change.
    val executeSetLEDBrightnessCommand by rememberUpdatedState(carDiffuserController::executeSetLEDBrightnessCommand)
    val updateDiffuserControllerScreenState by rememberUpdatedState(carDiffuserController::updateGenericScreenState)
    val isConnectedAction by rememberUpdatedState(carDiffuserController::isConnectedToBLEDevice)
    val cleanAction by rememberUpdatedState(carDiffuserController::clean)
    val closeGattAction by rememberUpdatedState(carDiffuserController::closeGATT)

    val updateBleCommandAction by rememberUpdatedState(carDiffuserController::updateBLECommandToExecuteAfterReConnectState)

    // The initial value is read only once, on the first composition; later brightness values come
    // in through the LaunchedEffect keyed on diffuserLEDBrightness.
    val ledBrightnessSliderState = remember { mutableFloatStateOf(diffuserLEDBrightness) }

    val context = LocalContext.current

    // Report missing BLE permissions once the lifecycle reaches ON_CREATE
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner, so the observer is removed and added again if the owner changes.
    // When it is added, the lifecycle replays events up to its current state, so ON_CREATE still
    // reaches it if the screen is already created. The permission check runs on every event, but
    // only ON_CREATE can move the screen into a BLEError state.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            val errorState = context.checkBLEPermissions()
            if (event == Lifecycle.Event.ON_CREATE && errorState != BLEConnectivityErrorState.NONE) {
                updateDiffuserControllerScreenState(BLECarDiffuserScreenState.BLEError(errorState))
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)

        // When the effect leaves the Composition, remove the observer
        onDispose { lifecycleOwner.lifecycle.removeObserver(lifecycleObserver) }
    }

    // React to connection state changes and run a pending command once connected
    LaunchedEffect(diffuserConnectionState) {
        // Connected.Default clears any error or progress state by resetting to Initial. Error
        // shows the error carried by the connection state, and every other state leaves the screen
        // as it is.
        when (diffuserConnectionState) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                // Reset the screen state
                updateDiffuserControllerScreenState(BLECarDiffuserScreenState.Initial)

                // Execute pending commands
                if (bleCommandToExecuteAfterReConnectState is BLECommandToExecuteAfterReConnect.BLESetLEDBrightness) {
                    // Sends the brightness queued by onBrightnessChangeFinished during an earlier
                    // disconnect. The next line clears it to None so that a later reconnect does
                    // not send it again.
                    executeSetLEDBrightnessCommand(
                        diffuserConnectionState as BLEDeviceConnectivityState.Connected.Default,
                        (bleCommandToExecuteAfterReConnectState as BLECommandToExecuteAfterReConnect.BLESetLEDBrightness).modifier
                    )

                    // Reset the command execution queue
                    updateBleCommandAction(BLECommandToExecuteAfterReConnect.None)
                }
            }
            is BLEDeviceConnectivityState.Error -> {
                // Turns a connection error into the screen's BLEError state, which swaps the
                // slider for the connectivity error dialog.
                updateDiffuserControllerScreenState(
                    BLECarDiffuserScreenState.BLEError((diffuserConnectionState as BLEDeviceConnectivityState.Error).errorState)
                )
            }

            else -> { }
        }
    }

    // To set the slider position after loading the brightness
    LaunchedEffect(diffuserLEDBrightness) {
        // Moves the slider to each brightness value the controller emits, which overwrites any
        // local position the user has not yet sent.
        ledBrightnessSliderState.floatValue = diffuserLEDBrightness
    }

    // This lambda is rebuilt on each recomposition, so it always reads the latest connection state
    // and slider value. toInt() truncates, so a slider value of 5.9 is compared as 5 against each
    // modifier's value.
    val onBrightnessChangeFinished = {
        // Push request to update the brightness
        val modifier = when (ledBrightnessSliderState.floatValue.toInt()) {
            SetLEDBrightnessCommandInfo.Modifier.LOW.value -> SetLEDBrightnessCommandInfo.Modifier.LOW
            SetLEDBrightnessCommandInfo.Modifier.MEDIUM.value -> SetLEDBrightnessCommandInfo.Modifier.MEDIUM
            SetLEDBrightnessCommandInfo.Modifier.HIGH.value -> SetLEDBrightnessCommandInfo.Modifier.HIGH
            // Any other slider value falls back to the low brightness
            else -> SetLEDBrightnessCommandInfo.Modifier.LOW
        }

        if (isConnectedAction()) {
            // When connected, the command is sent right away using the current connection state.
            executeSetLEDBrightnessCommand(diffuserConnectionState as BLEDeviceConnectivityState.Connected, modifier)
        } else {
            // When disconnected, the chosen modifier is saved first, so the connection-state
            // effect can send it once Connected.Default arrives after the reconnect below.
            updateBleCommandAction(BLECommandToExecuteAfterReConnect.BLESetLEDBrightness(modifier))

            carDiffuserController.connect(carDiffuserController.diffuserMACAddress) // to make connection again
        }
    }

    // Progress shows only a spinner, and BLEError shows only the error dialog; any other screen
    // state shows the slider content.
    when (carDiffuserScreenState) {
        is BLECarDiffuserScreenState.Progress -> {
            ProgressPlaceholderSmall(
                modifier = Modifier.fillMaxSize()
            )
        }
        is BLECarDiffuserScreenState.BLEError -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                val errorState = (carDiffuserScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                // A denied permission and the dialog's primary button both close the GATT
                // connection, clean up the controller and navigate back. The primary button also
                // resets the screen to Initial. Enabling a permission or Bluetooth only resets to
                // Initial, which brings the content back.
                CarDiffuserConnectivityErrorDialog(
                    bleConnectivityErrorState = errorState,
                    onPermissionDenied = {
                        closeGattAction()
                        cleanAction()
                        onBackButtonClicked() },
                    onPermissionEnabled = {
                        updateDiffuserControllerScreenState(BLECarDiffuserScreenState.Initial)
                    },
                    onBluetoothEnabled = { updateDiffuserControllerScreenState(BLECarDiffuserScreenState.Initial) },
                    details = BLEConnectivityErrorAlertDialogDetails(
                        alertDialogDetails = AlertDialogDetails(
                            primaryButtonDetails = PrimaryButtonDetails(
                                buttonDetails = ButtonDetails(
                                    action = {
                                        closeGattAction()
                                        cleanAction()
                                        onBackButtonClicked()
                                        updateDiffuserControllerScreenState(BLECarDiffuserScreenState.Initial)
                                    }
                                )
                            )
                        )
                    ),
                )
            }
        }
        else -> {
            // The screen view is logged only while the slider content is shown, not during
            // progress or error states.
            AnalyticsScreenLog(screenEvent = CarSettings.SettingsScreen(), lifecycleOwner = LocalLifecycleOwner.current)

            // Each drag step updates only the local slider state; a brightness command is built
            // and sent only when the drag finishes.
            DiffuserLedSettingsContent(
                onBackButtonClicked = onBackButtonClicked,
                onSliderValueChange = { ledBrightnessSliderState.floatValue = it },
                onValueChangeFinished = onBrightnessChangeFinished,
                ledBrightnessSliderState = ledBrightnessSliderState.floatValue
            )
        }
    }
}
