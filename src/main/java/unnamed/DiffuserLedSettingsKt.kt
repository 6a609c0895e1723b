/*
 * Renders a screen for adjusting a car diffuser's LED brightness and sends the chosen level to the
 * device over BLE through a CarDiffuserController. DiffuserLedSettingsScreen collects the
 * controller's flows (screen state, connectivity, queued command and current brightness) and
 * switches between a loader, an error dialog and the slider content. Dragging only moves a local
 * slider value; releasing the slider turns that value into a brightness modifier. The modifier is
 * sent at once when connected, or otherwise queued while a reconnect starts. A connectivity effect
 * later replays the queued command once the device reports Connected.Default, then clears the
 * queue.
 */
package unnamed

import androidx.compose.foundation.Image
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.CarSettings
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo

/**
 * Takes no state of its own beyond the slider position; every other value comes from the
 * controller's flows, which stop collecting while the lifecycle is below STARTED.
 */
@Composable
fun DiffuserLedSettingsScreen(
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController
) {
    val context = LocalContext.current
    val bleCommandToExecuteAfterReConnect by carDiffuserController.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()
    val screenState by carDiffuserController.genericScreenState.collectAsStateWithLifecycle()
    val bleState by carDiffuserController.bleDeviceConnectivityState.collectAsStateWithLifecycle()
    val setBrightnessLevel by carDiffuserController.ledBrightnessLevel.collectAsStateWithLifecycle()

    // Wrapping the controller's method references in rememberUpdatedState means the effects and
    // lambdas below always call the current controller, even when they outlive the composition
    // that created them.
    val setBrightnessLevelFunction by rememberUpdatedState(carDiffuserController::executeSetLEDBrightnessCommand)

    val onScreenStateChange by rememberUpdatedState(carDiffuserController::updateGenericScreenState)

    val isConnected by rememberUpdatedState(carDiffuserController::isConnectedToBLEDevice)

    val disconnect by rememberUpdatedState(carDiffuserController::clean)

    val closeGATT by rememberUpdatedState(carDiffuserController::closeGATT)

    val onReconnectCommandToExecuteChange by rememberUpdatedState(
        carDiffuserController::updateBLECommandToExecuteAfterReConnectState
    )

    // The initial value is read only on first composition; later changes to the stored level reach
    // the slider through the LaunchedEffect keyed on setBrightnessLevel.
    var sliderValue by remember { mutableFloatStateOf(setBrightnessLevel) }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Permissions are checked on every lifecycle event, but the result is used only for
        // ON_CREATE. A newly added observer is replayed the events up to the owner's current
        // state, so this still fires when the owner is already created.
        val observer = LifecycleEventObserver { _, event ->
            val connectivityErrorState = checkBLEPermissions(context)
            if (event == Lifecycle.Event.ON_CREATE && connectivityErrorState != BLEConnectivityErrorState.NONE) {
                onScreenStateChange(BLECarDiffuserScreenState.BLEError(connectivityErrorState))
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Restarts on every connectivity change. Other states, such as a connection in progress, leave
    // the screen state untouched.
    LaunchedEffect(bleState) {
        if (bleState is BLEDeviceConnectivityState.Connected.Default) {
            onScreenStateChange(BLECarDiffuserScreenState.Initial)
            // Replays a brightness change that applyChanges queued while the device was
            // disconnected.
            if (bleCommandToExecuteAfterReConnect is BLECommandToExecuteAfterReConnect.BLESetLEDBrightness) {
                setBrightnessLevelFunction(
                    (bleState as BLEDeviceConnectivityState.Connected.Default),
                    (
                        bleCommandToExecuteAfterReConnect as BLECommandToExecuteAfterReConnect.BLESetLEDBrightness
                        ).modifier
                )
                // Clearing the queue after sending keeps the same command from being sent again on
                // the next reconnect.
                onReconnectCommandToExecuteChange(BLECommandToExecuteAfterReConnect.None)
            }
        } else if (bleState is BLEDeviceConnectivityState.Error) {
            // Turns a connection failure into the error screen state, which the when below renders
            // as a dialog.
            onScreenStateChange(
                BLECarDiffuserScreenState.BLEError(
                    (bleState as BLEDeviceConnectivityState.Error).errorState
                )
            )
        }
    }

    // Keeps the slider in step with the level the controller reports, for example after a command
    // succeeds or the level is reloaded.
    LaunchedEffect(setBrightnessLevel) {
        sliderValue = setBrightnessLevel
    }

    // Runs only when a drag finishes, so one command is sent per gesture rather than one per
    // slider frame.
    val applyChanges = {
        // Slider positions that match no modifier value fall back to LOW
        val selectedLevel = when (sliderValue.toInt()) {
            // The float is truncated before matching, so a slider value of 5.7 compares as 5
            // against each modifier's value.
            SetLEDBrightnessCommandInfo.Modifier.LOW.value -> SetLEDBrightnessCommandInfo.Modifier.LOW
            SetLEDBrightnessCommandInfo.Modifier.MEDIUM.value -> SetLEDBrightnessCommandInfo.Modifier.MEDIUM
            SetLEDBrightnessCommandInfo.Modifier.HIGH.value -> SetLEDBrightnessCommandInfo.Modifier.HIGH
            else -> SetLEDBrightnessCommandInfo.Modifier.LOW
        }

        if (isConnected()) {
            // Relies on bleState being a Connected state whenever isConnected() returns true.
            setBrightnessLevelFunction(bleState as BLEDeviceConnectivityState.Connected, selectedLevel)
        } else {
            // Queue the command so it runs once the device is connected again
            onReconnectCommandToExecuteChange(
                BLECommandToExecuteAfterReConnect.BLESetLEDBrightness(selectedLevel)
            )
            // Starts a reconnect to the controller's stored device; the queued command is sent by
            // the bleState effect once the connection succeeds.
            carDiffuserController.reConnect(carDiffuserController.deviceToReConnect)
        }
    }

    // Any state other than Progress and BLEError, including Initial, shows the settings content.
    when (screenState) {
        is BLECarDiffuserScreenState.Progress -> ProgressLoader(
            modifier = Modifier
                .fillMaxSize()
        )
        is BLECarDiffuserScreenState.BLEError -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ){
                val bleConnectivityErrorState =
                    (screenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                // Its positive action closes GATT, cleans up, navigates back and resets the screen
                // state to Initial, so the error does not reappear when the screen is shown again.
                val errorDialogType = CustomAlertDialogType(
                    positiveButtonDetails = PrimaryButtonDetails(
                        buttonActionWithText = ButtonActionWithText(
                            btnActionParams = ButtonActionParams(
                                onClickAction = {
                                    closeGATT()
                                    disconnect()
                                    onBackButtonClicked()
                                    onScreenStateChange(BLECarDiffuserScreenState.Initial)
                                },
                            )

                        )
                    )
                )
                // The default action leaves the screen, closing GATT before clean runs. The
                // positive and negative callbacks only reset the state to Initial, which brings
                // the settings content back.
                CarDiffuserConnectivityErrorDialog(
                    bleConnectivityErrorState = bleConnectivityErrorState,
                    onDefaultClickAction = {
                        closeGATT()
                        disconnect()
                        onBackButtonClicked()
                    },
                    onPositiveButtonClickAction = {
                        onScreenStateChange(BLECarDiffuserScreenState.Initial)
                    },
                    onNegativeButtonClicked = {
                        onScreenStateChange(BLECarDiffuserScreenState.Initial)
                    },
                    customAlertDialogType = errorDialogType,
                    isAnalyticsLogEnabled = false
                )
            }
        }

        else ->{
            // Logged only while the content is shown, not while the loader or error dialog is up.
            AnalyticsScreenLog(CarSettings.SettingsScreen(), LocalLifecycleOwner.current)
            // The slider position is hoisted here, so the content reports drags and releases and
            // holds no state.
            DiffuserLedSettingsContent(
                onBackClick = onBackButtonClicked,
                onBrightnessChange = { value -> sliderValue = value },
                onBrightnessChangeFinished = applyChanges,
                brightness = sliderValue
            )
        }
    }
}

/**
 * Lays out the title bar, a label and a row with the slider between two icons. Brightness changes
 * are reported to the caller through the two callbacks.
 */
@Composable
private fun DiffuserLedSettingsContent(
    onBackClick: () -> Unit,
    onBrightnessChange: (Float) -> Unit,
    onBrightnessChangeFinished: () -> Unit,
    brightness: Float
) {
    // Vertical scrolling keeps every element reachable on short screens.
    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        val (barTitle, sliderLabelRef, lightLabelText) = createRefs()
        // Both guidelines inset the label and slider row by 6% of the width on each side, while
        // the top bar spans the full parent.
        val startGuideline = createGuidelineFromStart(0.06f)
        val endGuideline = createGuidelineFromEnd(0.06f)

        BackNavigationTopBar(
            modifier = Modifier
                .constrainAs(barTitle) {
                    end.linkTo(parent.end)
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                }
                .padding(
                    top = dimensionResource(R.dimen.padding_small),
                    bottom = dimensionResource(R.dimen.padding_60)
                ),
            navigationIconOnClickAction = onBackClick,
            title = stringResource(R.string.car_diffuser_advanced_settings_light_brightness_label),
            textStyle = v7d.c()
                .p()
                .copy(fontWeight = pf7.b.g()),
        )
        // Chained under the top bar, and in turn anchors the slider row through sliderLabelRef.
        Text(
            modifier = Modifier
                .constrainAs(sliderLabelRef) {
                    end.linkTo(endGuideline)
                    start.linkTo(startGuideline)
                    top.linkTo(barTitle.bottom)
                    width = o26.a.a()
                }
                .padding(
                    bottom = dimensionResource(R.dimen.padding_22)
                ),
            text = stringResource(R.string.car_diffuser_advanced_settings_light_brightness_label),
            textAlign = vrg.b.f(),
            style = v7d.c()
                    .c()
        )
        // The weights 1, 6 and 1 give the slider 6 of 8 parts, which is 75% of the row's width,
        // with an icon on each side.
        Row(
            modifier = Modifier
                .constrainAs(lightLabelText) {
                    end.linkTo(endGuideline)
                    start.linkTo(startGuideline)
                    top.linkTo(sliderLabelRef.bottom)
                    width = o26.a.a()
                }
                .padding(
                    bottom = dimensionResource(R.dimen.padding_42)
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = o10.a.f(),
        ) {
            Image(
                modifier = Modifier
                    .weight(weight = 1f)
                    .wrapContentSize(),
                painter = painterResource(R.drawable.ic_light_intensity_less),
                contentDescription = "",
                contentScale = mr3.a.e(),
            )
            // The range 1f to 10f must cover the Modifier values matched in applyChanges; any
            // truncated value outside them falls back to LOW.
            Slider(
                modifier = Modifier
                    .weight(weight = 6f)
                    .fillMaxWidth(),
                steps = 1,
                valueRange = 1f..10f,
                value = brightness,
                onValueChange = { onBrightnessChange(it) },
                onValueChangeFinished = onBrightnessChangeFinished,
            )
            Image(
                modifier = Modifier
                    .weight(weight = 1f)
                    .wrapContentSize(),
                painter = painterResource(R.drawable.ic_light_intensity_more),
                contentDescription = "",
                contentScale = mr3.a.e(),
            )
        }
    }
}
