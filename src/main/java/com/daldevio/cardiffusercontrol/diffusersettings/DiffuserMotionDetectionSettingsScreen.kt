/*
 * Shows and edits a car diffuser's automatic (motion) mode and motion sensitivity over BLE,
 * reading live values from flows on CarDiffuserController. The public screen copies the
 * controller's running mode and sensitivity into local switch and slider state and hands that
 * state to a stateless layout composable. When the user changes a setting, the command is sent at
 * once if a connection exists; otherwise it is stored as a pending command and a connect is
 * requested. An effect keyed on connectivity sends that pending command after reconnecting and
 * resets it to None. Screen state chooses between a progress placeholder, a connectivity error
 * dialog and the settings content, and a lifecycle observer turns a failed BLE permission check
 * into the error state.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScreenEvents.CarSettings
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.R
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.CarDiffuserConnectivityErrorDialog
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.PuraSwitchDefaults
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import kotlin.math.roundToInt

/**
 * Stateless layout for the settings content: every value and action comes in as a parameter, so
 * the caller owns all state and decides what a switch toggle or slider drag actually does.
 */
@Composable
private fun DiffuserMotionDetectionSettingsContent(
    onBackButtonClicked: () -> Unit,
    isAutoModeEnabled: Boolean,
    onMotionSwitchChange: () -> Unit,
    onSliderValueChange: (Float) -> Unit,
    onSliderValueChangeFinished: () -> Unit,
    motionSensitivitySliderState: Float
) {
    // The outer ConstraintLayout scrolls vertically, so the lower sensitivity block stays
    // reachable when the screen is shorter than the content.
    ConstraintLayout(
        modifier =
        Modifier
            .fillMaxSize()
            .verticalScroll(state = rememberScrollState())
    ) {
        val (
            topNavigationBar,
            automaticModeTitleText,
            automaticModeDescriptionText,
            motionSensitivityLayout,
            motionSensitivityTitleText,
            motionSensitivitySlider,
            _
        ) = createRefs()
        // Every top-level child is bound between these two guidelines, each set at 6% of the width
        // in from its side, which gives all rows the same side margins.
        val startGuideline = createGuidelineFromStart(0.06f)
        val endGuideline = createGuidelineFromEnd(0.06f)

        TopNavigationBar(
            modifier = Modifier
                .constrainAs(topNavigationBar) {
                    top.linkTo(parent.top)
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    width = Dimension.fillToConstraints
                }
                .padding(
                    top = dimensionResource(R.dimen.padding_small),
                    bottom = dimensionResource(R.dimen.padding_60)
                ),
            onBackClick = onBackButtonClicked,
            title =
            androidx.compose.ui.res.stringResource(
                id =
                R.string.car_diffuser_advanced_settings_motion_sensitivity_title
            ),
            navBarTitleTextStyle = PuraTheme.typography.toolbar.copy(fontWeight = FontWeight.Normal)
        )

        Row(
            modifier = Modifier
                .constrainAs(automaticModeTitleText) {
                    top.linkTo(topNavigationBar.bottom)
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    width = Dimension.fillToConstraints
                }
                .padding(bottom = PuraTheme.globalDimens.paddingNormal),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            Text(
                text =
                androidx.compose.ui.res.stringResource(
                    id =
                    R.string.car_diffuser_advanced_settings_automatic_mode_label
                ),
                style = PuraTheme.typography.bodySemiBold,
                textAlign = TextAlign.Start
            )
            // The weighted spacer takes up the free width, which pushes the switch to the end edge
            // while the label stays at the start.
            Spacer(modifier = Modifier.weight(1f))
            // The switch ignores the new checked value it is given and just calls
            // onMotionSwitchChange, which toggles the hoisted state itself; the thumb only moves
            // once the parent passes back a changed isAutoModeEnabled.
            PuraSwitchNew(
                checked = isAutoModeEnabled,
                onCheckedChange = {
                    onMotionSwitchChange()
                },
                modifier = Modifier.align(Alignment.CenterVertically),
                thumbSize = PuraSwitchDefaults.defaultThumbSizeSmallNew,
                thumbOffset = PuraSwitchDefaults.defaultThumbOffsetSmallNew,
                trackHeight = PuraSwitchDefaults.defaultTrackHeightSmallNew,
                trackWidth = PuraSwitchDefaults.defaultTrackWidthSmallNew
            )
        }
        // The description keeps a wide end margin while automatic mode is off.
        val automaticModeDescriptionEndPadding = if (isAutoModeEnabled) {
            PuraTheme.globalDimens.paddingNone
        } else {
            PuraTheme.globalDimens.padding124
        }
        Text(
            modifier = Modifier
                .constrainAs(automaticModeDescriptionText) {
                    top.linkTo(automaticModeTitleText.bottom)
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline, margin = automaticModeDescriptionEndPadding)
                }
                .wrapContentWidth()
                .padding(bottom = PuraTheme.globalDimens.padding36),
            text =
            androidx.compose.ui.res.stringResource(
                id = if (isAutoModeEnabled) {
                    R.string.car_diffuser_advanced_settings_automatic_mode_on_info
                } else {
                    R.string.car_diffuser_advanced_settings_automatic_mode_off_info
                }
            ),
            style = PuraTheme.typography.bodySmall,
            textAlign = TextAlign.Start
        )
        // The sensitivity block is drawn at 40% opacity while automatic mode is off. The slider
        // itself is not disabled here; instead the screen's onSliderValueChange handler drops drag
        // values while the mode is off.
        ConstraintLayout(
            modifier = Modifier
                .alpha(if (isAutoModeEnabled) 1.0f else 0.4f)
                .constrainAs(motionSensitivityLayout) {
                    top.linkTo(automaticModeDescriptionText.bottom)
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    width = Dimension.fillToConstraints
                }
        ) {
            Text(
                modifier = Modifier
                    .constrainAs(motionSensitivityTitleText) {
                        width = Dimension.fillToConstraints
                        height = Dimension.wrapContent
                        top.linkTo(parent.top)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    },
                text =
                androidx.compose.ui.res.stringResource(
                    id =
                    R.string.car_diffuser_advanced_settings_motion_sensitivity_info
                ),
                style = PuraTheme.typography.bodySmallItalic,
                textAlign = TextAlign.Center
            )
            // The slider's range runs from the LOW level's value to the HIGH level's value, both
            // converted to Float, so each position maps directly onto a sensitivity level's
            // number.
            Slider(
                value = motionSensitivitySliderState,
                onValueChange = onSliderValueChange,
                onValueChangeFinished = onSliderValueChangeFinished,
                valueRange = SetMotionSensitivityCommandInfo.Sensitivity.LOW.value.toFloat()..
                    SetMotionSensitivityCommandInfo.Sensitivity.HIGH.value.toFloat(),
                // One step between the ends gives the three level values 1, 4 and 7.
                steps = 1,
                modifier = Modifier
                    .constrainAs(motionSensitivitySlider) {
                        width = Dimension.fillToConstraints
                        top.linkTo(motionSensitivityTitleText.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
            )
        }
    }
}

/**
 * Preview with automatic mode off and the slider at 0f, which shows the dimmed sensitivity block
 * and the off-state description with its wider end margin.
 */
@Preview(showBackground = true, backgroundColor = 16777215)
@Composable
private fun DiffuserMotionDetectionSettingsContentPreview() {
    PuraTheme {
        DiffuserMotionDetectionSettingsContent(
            onBackButtonClicked = {},
            isAutoModeEnabled = false,
            onMotionSwitchChange = {},
            onSliderValueChange = {},
            onSliderValueChangeFinished = {},
            motionSensitivitySliderState = 0f
        )
    }
}

/**
 * Stateful screen that links CarDiffuserController to the layout: it turns controller flows into
 * state, keeps local copies for the switch and slider, and sends setting changes to the controller
 * either at once or after a reconnect.
 */
@Composable
fun DiffuserMotionDetectionSettingsScreen(
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so these
    // values stop updating while the screen is in the background.
    val screenState = carDiffuserController.carDiffuserScreenState.collectAsStateWithLifecycle()
    val connectionState = carDiffuserController.diffuserConnectionState.collectAsStateWithLifecycle()
    val runningModeState =
        carDiffuserController.diffuserRunningModeMode.collectAsStateWithLifecycle()
    val sensitivityState =
        carDiffuserController.diffuserMotionSensitivity.collectAsStateWithLifecycle()
    val commandState =
        carDiffuserController.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()

    // Controller method references are wrapped in rememberUpdatedState, so long-lived effects and
    // callbacks always call the functions of the current controller rather than the ones captured
    // at first composition.
    val runningModeInteractor = rememberUpdatedState(carDiffuserController::executeSetRunningModeCommand)
    val sensitivityInteractor = rememberUpdatedState(carDiffuserController::executeSetMotionSensitivityCommand)
    val screenStateUpdater = rememberUpdatedState(carDiffuserController::updateGenericScreenState)
    val clearupFn = rememberUpdatedState(carDiffuserController::clean)
    val gattCloser = rememberUpdatedState(carDiffuserController::closeGATT)
    val commandStateUpdater = rememberUpdatedState(carDiffuserController::updateBLECommandToExecuteAfterReConnectState)

    val context = LocalContext.current
    val lifeCycleOwner = LocalLifecycleOwner.current

    // remember has no keys, so these states are seeded from the controller only once. The
    // LaunchedEffects further down keep them in step with later controller values, and user input
    // changes them at once, before the device confirms anything.
    val motionDetectionSwitchCheckedState = remember { mutableStateOf(runningModeState.readRunningModeState()) }
    val motionSensitivitySliderState = remember { mutableFloatStateOf(sensitivityState.readSensitivityValue()) }

    // Keyed on the lifecycle owner, so the observer is removed and a new one registered whenever
    // the owner changes.
    DisposableEffect(lifeCycleOwner) {
        val bleCheckLifeCycle =
            observeLifecycleEvents(
                lifeCycleOwner = lifeCycleOwner,
                context = context,
                screenStateUpdater = screenStateUpdater
            )
        bleCheckLifeCycle
    }
    // Reading the connectivity value here and using it as the effect key restarts the effect on
    // every connectivity change, whether that is a connect, an error or anything else.
    val connectionStateValue = connectionState.readConnectivityState()
    // Once reconnected, sends the command that could not be sent while disconnected.
    LaunchedEffect(connectionStateValue) {
        // On a default connection the screen goes back to Initial first, and then any command
        // queued while disconnected is sent, using the connected state for the call.
        when (connectionState.readConnectivityState()) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                screenStateUpdater.value(BLECarDiffuserScreenState.Initial)
                when (commandState.readCommandAfterReconnect()) {
                    is BLECommandToExecuteAfterReConnect.BLESetRunningMode -> {
                        runningModeInteractor.value(
                            connectionState.readConnectivityState() as BLEDeviceConnectivityState.Connected.Default,
                            (
                                commandState.readCommandAfterReconnect()
                                    as BLECommandToExecuteAfterReConnect.BLESetRunningMode
                                ).isAutoModeEnabled
                        )
                        // Clearing the pending command to None keeps it from being sent again the
                        // next time the connection reaches Connected.Default.
                        commandStateUpdater.value(BLECommandToExecuteAfterReConnect.None)
                    }

                    is BLECommandToExecuteAfterReConnect.BLESetMotionSensitivity -> {
                        sensitivityInteractor.value(
                            connectionState.readConnectivityState() as BLEDeviceConnectivityState.Connected.Default,
                            (
                                commandState.readCommandAfterReconnect()
                                    as BLECommandToExecuteAfterReConnect.BLESetMotionSensitivity
                                ).sensitivity
                        )
                        commandStateUpdater.value(BLECommandToExecuteAfterReConnect.None)
                    }

                    else -> {}
                }
            }

            is BLEDeviceConnectivityState.Error -> {
                // A connectivity error is moved into screen state as BLEError, so the error dialog
                // branch below replaces the content.
                screenStateUpdater.value(
                    BLECarDiffuserScreenState.BLEError(
                        (connectionState.readConnectivityState() as BLEDeviceConnectivityState.Error).errorState
                    )
                )
            }

            else -> Unit
        }
    }

    // Each time the controller reports a new running mode, it overwrites the local switch state.
    // This lets the device value win over an optimistic toggle that did not take effect.
    LaunchedEffect(runningModeState.readRunningModeState()) {
        motionDetectionSwitchCheckedState.setAutoModeState(runningModeState.readRunningModeState())
    }

    // Same sync for sensitivity: a new controller value moves the slider thumb, replacing any
    // position the user left behind.
    LaunchedEffect(sensitivityState.readSensitivityValue()) {
        motionSensitivitySliderState.setSliderStateValue(sensitivityState.readSensitivityValue())
    }
    // Toggles the local state first and then sends the new value. When a connection exists it goes
    // straight to the controller; otherwise it is stored as a pending BLESetRunningMode and a
    // connect is started, so the reconnect effect above can send it.
    val onMotionSwitchChange: () -> Unit = {
        motionDetectionSwitchCheckedState.value = !motionDetectionSwitchCheckedState.value
        if (carDiffuserController.isConnectedToBLEDevice()) {
            runningModeInteractor.value(
                connectionState.readConnectivityState() as BLEDeviceConnectivityState.Connected,
                motionDetectionSwitchCheckedState.value
            )
        } else {
            commandStateUpdater.value(
                BLECommandToExecuteAfterReConnect.BLESetRunningMode(
                    motionDetectionSwitchCheckedState.value
                )
            )
            // Starts a connection to the stored MAC address. Once connectivity reaches
            // Connected.Default, the pending command is sent by the LaunchedEffect keyed on
            // connectivity.
            carDiffuserController.connect(carDiffuserController.diffuserMACAddress)
        }
    }

    // The slider position is rounded with roundToInt() before being matched to a sensitivity level.
    // For example, 1.7f becomes 2. Any number that matches no level's value falls back to LOW.
    // The slider's range spans the LOW to HIGH level values.
    val onSliderValueChangeFinished: () -> Unit = {
        val value =
            motionSensitivitySliderState.readMotionSensitivityValue().roundToInt()

        val sensitivity = when (value) {
            // Example: if the rounded value equals MEDIUM's value, MEDIUM is sent; the level order
            // in this when only matters if two levels share a value.
            SetMotionSensitivityCommandInfo.Sensitivity.LOW.value -> SetMotionSensitivityCommandInfo.Sensitivity.LOW
            SetMotionSensitivityCommandInfo.Sensitivity.MEDIUM.value -> SetMotionSensitivityCommandInfo.Sensitivity.MEDIUM
            SetMotionSensitivityCommandInfo.Sensitivity.HIGH.value -> SetMotionSensitivityCommandInfo.Sensitivity.HIGH
            else -> SetMotionSensitivityCommandInfo.Sensitivity.LOW
        }

        if (carDiffuserController.isConnectedToBLEDevice()
            && connectionState.readConnectivityState() is BLEDeviceConnectivityState.Connected) {
            // This path checks both the controller's connection flag and that the state is a
            // Connected subtype before the cast; if either fails, it falls through to the
            // pending-command path.
            sensitivityInteractor.value(
                connectionState.readConnectivityState() as BLEDeviceConnectivityState.Connected,
                sensitivity
            )
        }
        else {
            // Queues the chosen level as a pending BLESetMotionSensitivity and requests a
            // connection, using the same reconnect flow as the switch.
            commandStateUpdater.value(
                BLECommandToExecuteAfterReConnect.BLESetMotionSensitivity(
                    sensitivity
                )
            )
            carDiffuserController.connect(carDiffuserController.diffuserMACAddress)
        }
    }

    // Progress and BLEError screen states replace the settings content completely; every other
    // state shows the content.
    when (screenState.readCarDiffuserScreenState()) {
        is BLECarDiffuserScreenState.Progress -> {
            ProgressPlaceholderSmall(modifier = Modifier.fillMaxSize())
        }

        is BLECarDiffuserScreenState.BLEError -> {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                // The error details come from the screen state itself, which either the
                // connectivity effect or the lifecycle permission check may have set.
                val bleConnectivityErrorState =
                    (
                            screenState.readCarDiffuserScreenState()
                                    as BLECarDiffuserScreenState.BLEError
                            ).bleConnectivityErrorState
                // Permission denied closes GATT, cleans up and navigates back. Enabling permission
                // or Bluetooth only resets the screen to Initial. The primary button closes,
                // cleans, navigates back and then resets the screen state.
                CarDiffuserConnectivityErrorDialog(
                    bleConnectivityErrorState = bleConnectivityErrorState,
                    onPermissionDenied = {
                        onBleErrorRetried(
                            onBackButtonClicked = onBackButtonClicked,
                            gattCloser = gattCloser,
                            clearupFn = clearupFn
                        )
                    },
                    onPermissionEnabled = {
                        onBleErrorDismissed(
                            screenStateUpdater = screenStateUpdater
                        )
                    },
                    onBluetoothEnabled = {
                        onBleErrorCancelled(screenStateUpdater)
                    },
                    details =
                    BLEConnectivityErrorAlertDialogDetails(
                        alertDialogDetails =
                        AlertDialogDetails(
                            primaryButtonDetails =
                            PrimaryButtonDetails(
                                buttonDetails =
                                ButtonDetails(
                                    action = {
                                        onBleErrorConfirmed(
                                            onBackButtonClicked = onBackButtonClicked,
                                            gattCloser = gattCloser,
                                            clearupFn = clearupFn,
                                            screenStateUpdater = screenStateUpdater
                                        )
                                    }
                                )
                            )
                        )
                    ),
                    false
                )
            }
        }

        else -> {
            // The screen view is logged only while the content branch is shown, not while progress
            // or an error dialog is on screen.
            AnalyticsScreenLog(screenEvent = CarSettings.SettingsScreen(), lifecycleOwner = LocalLifecycleOwner.current)
            // Content reads the local switch and slider states, not the controller flows, so user
            // changes show up at once.
            DiffuserMotionDetectionSettingsContent(
                onBackButtonClicked = onBackButtonClicked,
                isAutoModeEnabled = motionDetectionSwitchCheckedState.readAutoModeState(),
                onMotionSwitchChange = onMotionSwitchChange,
                onSliderValueChange = { value ->
                    onSliderValueChanged(motionDetectionSwitchCheckedState, motionSensitivitySliderState, value)
                },
                onSliderValueChangeFinished = onSliderValueChangeFinished,
                motionSensitivitySliderState = motionSensitivitySliderState.readMotionSensitivityValue()
            )
        }
    }
}

/**
 * Shows an icon above a caption. A hidden caption is given zero alpha rather than being removed,
 * so it keeps its space and the layout does not shift when visibility changes.
 */
@Composable
private fun DiffuserMotionSensitivityIcon(
    modifier: Modifier,
    iconId: Int,
    title: String,
    isVisible: Boolean
) {
    return Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Image(
            painter = painterResource(id = iconId),
            contentDescription = stringResource(id = R.string.cd_car_diffuser_motion_detection_settings_image),
            contentScale = ContentScale.Fit
        )
        Text(
            text = title,
            modifier = Modifier.alpha(if (isVisible) 1.0f else 0.0f),
            style = PuraTheme.typography.bodySmallSemiBold
        )
    }
}

/**
 * Closes GATT, cleans up and navigates back, then resets screen state to Initial, so the
 * controller no longer holds the error state the dialog was shown for.
 */
private fun onBleErrorConfirmed(
    onBackButtonClicked: () -> Unit,
    gattCloser: State<() -> Unit>,
    clearupFn: State<() -> Unit>,
    screenStateUpdater: State<(BLECarDiffuserScreenState) -> Unit>
) {
    gattCloser.readCloseGattFunction()()
    clearupFn.readCleanFunction()()
    onBackButtonClicked()
    screenStateUpdater.readRunningModeFunction()(
        BLECarDiffuserScreenState.Initial
    )
}

/**
 * Same teardown and back navigation as onBleErrorConfirmed, but the screen state is left as it is,
 * so it stays BLEError.
 */
private fun onBleErrorRetried(
    onBackButtonClicked: () -> Unit,
    gattCloser: State<() -> Unit>,
    clearupFn: State<() -> Unit>
) {
    gattCloser.readCloseGattFunction()()
    clearupFn.readCleanFunction()()
    onBackButtonClicked()
}

/**
 * Resets screen state to Initial, which takes the when branch above back to the settings content.
 */
private fun onBleErrorDismissed(screenStateUpdater: State<(BLECarDiffuserScreenState) -> Unit>) {
    screenStateUpdater.readRunningModeFunction()(
        BLECarDiffuserScreenState.Initial
    )
}

/**
 * Identical to onBleErrorDismissed: resets the screen state to Initial.
 */
private fun onBleErrorCancelled(screenStateUpdater: State<(BLECarDiffuserScreenState) -> Unit>) {
    screenStateUpdater.readRunningModeFunction()(
        BLECarDiffuserScreenState.Initial
    )
}

/**
 * Registers an observer that runs the BLE permission check on every lifecycle event but acts only
 * on ON_CREATE with a result other than NONE. Because a lifecycle replays earlier events to a
 * newly added observer, ON_CREATE still arrives when the owner was created before this effect ran.
 */
private fun DisposableEffectScope.observeLifecycleEvents(
    lifeCycleOwner: LifecycleOwner,
    context: Context,
    screenStateUpdater: State<(BLECarDiffuserScreenState) -> Unit>
): DisposableEffectResult {
    val obs = LifecycleEventObserver { _, event ->
        val bleConnectivityErrorState = context.checkBLEPermissions()
        if (event == Lifecycle.Event.ON_CREATE && bleConnectivityErrorState != BLEConnectivityErrorState.NONE) {
            screenStateUpdater.readRunningModeFunction()(
                BLECarDiffuserScreenState.BLEError(bleConnectivityErrorState)
            )
        }
    }

    lifeCycleOwner.lifecycle.addObserver(obs)
    // Removing the observer on dispose keeps the lifecycle from holding on to the context and the
    // updater after the screen leaves composition or the owner changes.
    return onDispose {
        lifeCycleOwner.lifecycle.removeObserver(obs)
    }
}

/**
 * Short accessors follow; each one just reads or writes the wrapped value and has no other logic.
 */
private fun State<Boolean>.readRunningModeState() = value

/**
 * Converts whatever Number the state holds to Float, so a sensitivity flow of any numeric type can
 * seed the Float slider state.
 */
private fun State<Number>.readFloatState(): Float = value.toFloat()

private fun State<BLECarDiffuserScreenState>.readCarDiffuserScreenState() = value

private fun State<BLECommandToExecuteAfterReConnect>.readCommandAfterReconnect() = value

private fun State<BLEDeviceConnectivityState>.readConnectivityState() = value

/**
 * Returns the screen-state update function held in the State; it is used for screen-state updates,
 * not running-mode updates.
 */
private fun State<(BLECarDiffuserScreenState) -> Unit>.readRunningModeFunction() = value

private fun State<() -> Unit>.readCloseGattFunction() = value

private fun State<() -> Unit>.readCleanFunction() = value

private fun MutableState<Boolean>.readAutoModeState() = value

private fun MutableState<Boolean>.writeAutoModeState(value: Boolean) {
    this.value = value
}

/**
 * Writes through writeAutoModeState, so both names set the same value.
 */
private fun MutableState<Boolean>.setAutoModeState(value: Boolean) {
    this.writeAutoModeState(value)
}

private fun State<Number>.readSensitivityValue(): Float = this.readFloatState()

private fun MutableFloatState.readMotionSensitivityValue(): Float = floatValue

private fun MutableFloatState.writeMotionSensitivityValue(value: Float) {
    floatValue = value
}

/**
 * Writes floatValue directly, just like writeMotionSensitivityValue.
 */
private fun MutableFloatState.setSliderStateValue(value: Float) {
    floatValue = value
}

/**
 * Slider drags update the thumb only while automatic mode is on; while it is off, values are
 * dropped and the thumb stays at its last position.
 */
private fun onSliderValueChanged(
    isAutoModeEnabled: MutableState<Boolean>,
    motionSensitivitySliderState: MutableFloatState,
    value: Float
) {
    if (isAutoModeEnabled.readAutoModeState()) {
        motionSensitivitySliderState.writeMotionSensitivityValue(value)
    }
}
