/*
 * Shows the car diffuser's motion-detection settings, an automatic-mode switch and a
 * three-position sensitivity slider, and sends the matching BLE commands through
 * CarDiffuserController. The public composable collects the controller's flows and keeps local
 * switch and slider values that are overwritten whenever those flows emit. It picks an error
 * dialog, a progress placeholder or the settings content from the current screen state. A change
 * made without a connection is stored in the controller and the connection state is reset; an
 * effect keyed on connectivity sends the stored command once the device reports Connected.Default,
 * then clears it. The private content composable only lays out the controls and reports input back
 * through callbacks.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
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
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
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
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo

/**
 * The controller owns all BLE state. The back callback is used both by the top bar and by the
 * error dialog to leave the screen.
 */
@Composable
public fun DiffuserMotionDetectionSettingsScreen(
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController,
) {
    val screenState = carDiffuserController.screenState.collectAsStateWithLifecycle()
    val deviceState = carDiffuserController.bleConnectivityFlow.collectAsStateWithLifecycle()
    val autoMode = carDiffuserController.autoModeFlow.collectAsStateWithLifecycle()
    val sensitivity = carDiffuserController.sensitivityFlow.collectAsStateWithLifecycle()
    // Holds the pending BLECommandToExecuteAfterReConnect rather than a slider position; the
    // reconnect effect below reads it to decide which command to send.
    val sensitivityLevel = carDiffuserController.sensitivityLevelFlow.collectAsStateWithLifecycle()
    // rememberUpdatedState keeps these references pointing at the current controller. The
    // lifecycle observer and the LaunchedEffect blocks outlive a single recomposition, so they
    // call the latest functions without being restarted.
    val setRunningModeFn by rememberUpdatedState(carDiffuserController::executeSetRunningModeCommand)
    val setSensitivityFn by rememberUpdatedState(carDiffuserController::executeSetMotionSensitivityCommand)
    val setScreenStateFn by rememberUpdatedState(carDiffuserController::updateGenericScreenState)
    val clean by rememberUpdatedState(carDiffuserController::clean)
    val closeGATT by rememberUpdatedState(carDiffuserController::closeGATT)
    val setBLECommandToExecuteAfterReConnect by rememberUpdatedState(carDiffuserController::updateBLECommandToExecuteAfterReConnectState)
    // This Context is only used for the BLE permission check in the lifecycle observer.
    val device = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Local copies let the switch and slider move at once on user input. They start from the
    // flows' current values and are replaced by the two sync effects whenever a flow emits.
    val autoModeSwitch = remember { mutableStateOf(autoMode.value) }
    val sensitivityValue = remember { mutableFloatStateOf(sensitivity.value) }

    // Keyed on the lifecycle owner, so the observer moves to a new owner and is removed when the
    // screen leaves composition. A newly added observer is sent the events up to the owner's
    // current state, so ON_CREATE still reaches it when the screen is composed after creation.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            val permErrorState = device.checkBLEPermissions()
            if (event == Lifecycle.Event.ON_CREATE && permErrorState != BLEConnectivityErrorState.NONE) {
                setScreenStateFn(BLECarDiffuserScreenState.BLEError(permErrorState))
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // Commands queued while disconnected are sent once the device is connected again.
    LaunchedEffect(deviceState.value) {
        // Restarts each time the connectivity value changes. States other than Connected.Default
        // and Error leave the screen state untouched.
        when (val state = deviceState.value) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                setScreenStateFn(BLECarDiffuserScreenState.Initial)
                // Each pending command is cleared to None right after it is sent, so a later
                // reconnect does not send it a second time. With None or any other value, no
                // command is sent.
                when (val cmd = sensitivityLevel.value) {
                    is BLECommandToExecuteAfterReConnect.BLESetRunningMode -> {
                        setRunningModeFn(state, cmd.isAutoModeEnabled)
                        setBLECommandToExecuteAfterReConnect(BLECommandToExecuteAfterReConnect.None)
                    }
                    is BLECommandToExecuteAfterReConnect.BLESetMotionSensitivity -> {
                        setSensitivityFn(state, cmd.sensitivity)
                        setBLECommandToExecuteAfterReConnect(BLECommandToExecuteAfterReConnect.None)
                    }
                }
            }
            is BLEDeviceConnectivityState.Error -> {
                // An Error state becomes the BLEError screen, which shows the connectivity error
                // dialog below.
                setScreenStateFn(BLECarDiffuserScreenState.BLEError(state.errorState))
            }
        }
    }
    // When a flow emits, its value replaces whatever the user last set on the switch or slider.
    LaunchedEffect(autoMode.value) { autoModeSwitch.value = autoMode.value }
    LaunchedEffect(sensitivity.value) { sensitivityValue.floatValue = sensitivity.value }
    // The switch flips before any command is sent, so the UI changes immediately. When connected,
    // the new value goes out at once. Otherwise it is queued as BLESetRunningMode and the
    // controller's states are reset with its current MAC address, leaving the reconnect effect to
    // send it.
    val onAutoModeToggled: () -> Unit = {
        autoModeSwitch.value = !autoModeSwitch.value
        if (carDiffuserController.isConnectedToBle()) {
            setRunningModeFn.invoke(
                deviceState.value as BLEDeviceConnectivityState.Connected,
                autoModeSwitch.value
            )
        } else {
            setBLECommandToExecuteAfterReConnect(
                BLECommandToExecuteAfterReConnect.BLESetRunningMode(
                    autoModeSwitch.value
                )
            )
            carDiffuserController.resetAllStates(macAddress = carDiffuserController.getMacAddress())
        }
    }
    // The slider's float is truncated to an Int and matched against the three Sensitivity values,
    // and a value matching none of them falls back to LOW. With the slider's range of 1 to 7 and
    // one step, the reachable positions are 1.0, 4.0 and 7.0, which become 1, 4 and 7.
    val onSensitivityChangeFinished: () -> Unit = {
        val sens = sensitivityValue.floatValue.toInt()
        val mappedSensitivity = if (sens == SetMotionSensitivityCommandInfo.Sensitivity.LOW.value) {
            SetMotionSensitivityCommandInfo.Sensitivity.LOW
        } else if (sens == SetMotionSensitivityCommandInfo.Sensitivity.MEDIUM.value) {
            SetMotionSensitivityCommandInfo.Sensitivity.MEDIUM
        } else if (sens == SetMotionSensitivityCommandInfo.Sensitivity.HIGH.value) {
            SetMotionSensitivityCommandInfo.Sensitivity.HIGH
        } else {
            SetMotionSensitivityCommandInfo.Sensitivity.LOW
        }
        if (carDiffuserController.isConnectedToBle() && (deviceState.value is BLEDeviceConnectivityState.Connected)) {
            setSensitivityFn(deviceState.value as BLEDeviceConnectivityState.Connected, mappedSensitivity)
        } else {
            setBLECommandToExecuteAfterReConnect(BLECommandToExecuteAfterReConnect.BLESetMotionSensitivity(mappedSensitivity))
            carDiffuserController.resetAllStates(macAddress = carDiffuserController.getMacAddress())
        }
    }
    when (screenState.value) {
        is BLECarDiffuserScreenState.BLEError -> {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // This branch is entered only when the screen state is BLEError, which is what the
                // cast assumes.
                val bleConnectivityErrorState =
                    (screenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                // The primary button and retry both close the GATT connection, clean the
                // controller and leave the screen; the primary button also sets the screen state
                // back to Initial. Cancel and dismiss only return to Initial, which shows the
                // settings content again.
                val buttonConfig = ButtonConfig(
                    dialogConfig = DialogConfig(
                        buttons = DialogButtonsConfig(
                            primaryButton = DialogButton(
                                onClick = {
                                    closeGATT()
                                    clean()
                                    onBackButtonClicked()
                                    setScreenStateFn(BLECarDiffuserScreenState.Initial)
                                }
                            )
                        )
                    )
                )
                CarDiffuserConnectivityErrorDialog(
                    bleConnectivityErrorState = bleConnectivityErrorState,
                    onRetryClicked = {
                        closeGATT()
                        clean()
                        onBackButtonClicked()
                    },
                    onCancelCLicked = { setScreenStateFn(BLECarDiffuserScreenState.Initial) },
                    onDismissDialog = { setScreenStateFn(BLECarDiffuserScreenState.Initial) },
                    buttonConfig = buttonConfig,
                    false,
                )
            }
        }
        is BLECarDiffuserScreenState.Progress -> {
            // Progress replaces the settings entirely until the controller moves to another screen
            // state.
            ProgressPlaceholder(modifier = Modifier.fillMaxWidth())
        }
        else -> {
            // Initial and every other state that is neither error nor progress show the settings.
            // SettingsScreen receives the current lifecycle owner alongside the CarSettings value.
            SettingsScreen(
                settings = CarSettings.SettingsScreen(),
                lifecycleOwner = LocalLifecycleOwner.current,
            )

            DiffuserMotionDetectionSettingsContent(
                onBackClick = onBackButtonClicked,
                autoModeOn = autoModeSwitch.value,
                onAutoModeToggled = onAutoModeToggled,
                onSensitivityChanged = { newValue ->
                    if (autoModeSwitch.value) {
                        sensitivityValue.floatValue = newValue
                    }
                },
                onSensitivityChangeFinished = onSensitivityChangeFinished,
                sensitivity = sensitivityValue.floatValue,
            )
        }
    }
}

/**
 * Stateless layout that draws from the given auto-mode flag and sensitivity and reports each
 * change through the callbacks, so all BLE work stays with the caller.
 */
@Composable
private fun DiffuserMotionDetectionSettingsContent(
    onBackClick: () -> Unit,
    autoModeOn: Boolean,
    onAutoModeToggled: () -> Unit,
    onSensitivityChanged: (Float) -> Unit,
    onSensitivityChangeFinished: () -> Unit,
    sensitivity: Float,
) {
    ConstraintLayout(modifier = Modifier
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())) {
        // The first four refs form one vertical chain (top bar, mode row, mode info, sensitivity
        // block), each linked to the bottom of the one before. The last three refs are placed
        // inside the nested layout.
        val (topRow, autoModeRow, autoModeInfo, sensitivityLayout, sensitivityLabel, sensitivityRow, sensitivityInfo) =
            createRefs()
        // Guidelines at 6% of the width from each edge set the side margins for every element.
        val leftGuideline = createGuidelineFromStart(0.06f)
        val rightGuideline = createGuidelineFromEnd(0.06f)
        // The bar's bottom padding sets the gap above the mode row, which is linked to the bar's
        // bottom.
        TopNavigationBarTitled(
            modifier = Modifier.constrainAs(topRow) {
                end.linkTo(rightGuideline)
                start.linkTo(leftGuideline)
                top.linkTo(parent.top)
            }.padding(
                top = dimensionResource(DimenResources.padding_small),
                bottom = dimensionResource(DimenResources.padding_60)
            ),
            onBackClick = onBackClick,
            title = stringResource(R.string.car_diffuser_advanced_settings_motion_sensitivity_title),
            textStyle = AppTheme.typography.lexiconReading.copy(fontWeight = FontWeight.Bold),
        )

        Row(
            modifier = Modifier.constrainAs(autoModeRow) {
                end.linkTo(rightGuideline)
                start.linkTo(leftGuideline)
                top.linkTo(topRow.bottom)
                width = Dimension.fillToConstraints
            }.padding(bottom = AppTheme.dimens.bottomPadding),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.car_diffuser_advanced_settings_automatic_mode_label),
                textAlign = TextAlign.Start,
                style = AppTheme.typography.labelLarge,
            )
            // The weighted spacer pushes the switch to the end of the row whatever the label's
            // width.
            Spacer(Modifier.weight(1f))
            Switch(
                checked = autoModeOn,
                onCheckedChange = {
                    onAutoModeToggled.invoke()
                },
                modifier = Modifier.align(Alignment.CenterVertically),
                trackWidth = CarSwitchDefaults.trackWidth,
                trackHeight = CarSwitchDefaults.trackHeight,
                thumbSize = CarSwitchDefaults.thumbSize,
                thumbPadding = CarSwitchDefaults.thumbPadding,
            )
        }
        // The info text's indent from the left guideline depends on the mode.
        val infoStartMargin = if (autoModeOn) {
            AppTheme.dimens.autoModeOnInfoStartMargin
        } else {
            AppTheme.dimens.autoModeOffInfoStartMargin
        }
        // The wording swaps between the on and off texts along with the switch.
        Text(
            modifier = Modifier.constrainAs(autoModeInfo) {
                end.linkTo(rightGuideline)
                start.linkTo(leftGuideline, margin = infoStartMargin)
                top.linkTo(autoModeRow.bottom)
                width = Dimension.fillToConstraints
                height = Dimension.wrapContent
            }.wrapContentHeight().padding(bottom = AppTheme.dimens.infoBottomPadding),
            text = stringResource(
                if (autoModeOn) {
                    R.string.car_diffuser_advanced_settings_automatic_mode_on_info
                } else {
                    R.string.car_diffuser_advanced_settings_automatic_mode_off_info
                }
            ),
            textAlign = TextAlign.Start,
            style = AppTheme.typography.bodyLarge,
        )
        // The sensitivity section is dimmed while automatic mode is off.
        ConstraintLayout(
            modifier = Modifier
                .alpha(if (autoModeOn) 1.0f else 0.4f)
                .constrainAs(sensitivityLayout) {
                    end.linkTo(rightGuideline)
                    start.linkTo(leftGuideline)
                    width = Dimension.fillToConstraints
                    top.linkTo(autoModeInfo.bottom)
                }
        ) {
            // Inside the nested layout, the label, slider row and info text chain downward from
            // its top.
            Text(
                modifier = Modifier.constrainAs(sensitivityLabel) {
                    end.linkTo(rightGuideline)
                    start.linkTo(leftGuideline)
                    top.linkTo(parent.top)
                    width = Dimension.fillToConstraints
                }.padding(bottom = dimensionResource(DimenResources.padding_22)),
                text = stringResource(R.string.car_diffuser_advanced_settings_motion_sensitivity_label),
                textAlign = TextAlign.Start,
                style = AppTheme.typography.labelLarge,
            )
            Row(
                modifier = Modifier.constrainAs(sensitivityRow) {
                    end.linkTo(rightGuideline)
                    start.linkTo(leftGuideline)
                    top.linkTo(sensitivityLabel.bottom)
                    width = Dimension.fillToConstraints
                }.padding(
                    bottom = if (autoModeOn) {
                        AppTheme.dimens.sensitivityRowOnBottomPadding
                    } else {
                        AppTheme.dimens.sensitivityRowOffBottomPadding
                    }
                ),
                verticalAlignment = Alignment.Bottom,
            ) {
                DiffuserMotionSensitivityIcon(
                    modifier = Modifier.weight(1f).wrapContentWidth(),
                    iconRes = drawable.ic_car_diffuser_settings_low_motion_sensitivity,
                    text = stringResource(com.daldevio.base.R.string.global_less),
                    selected = autoModeOn,
                )
                // While automatic mode is off, the slider is pinned to 1.0, the low end, whatever
                // the stored sensitivity. With steps = 1 over 1 to 7, it snaps to 1, 4 or 7, and
                // releasing it calls onValueChangeFinished, which maps and sends the value.
                Slider(
                    value = if (autoModeOn) sensitivity else 1.0f,
                    onValueChange = onSensitivityChanged,
                    modifier = Modifier.weight(6f).fillMaxHeight(),
                    valueRange = 1.0f..7.0f,
                    steps = 1,
                    onValueChangeFinished = onSensitivityChangeFinished,
                )
                DiffuserMotionSensitivityIcon(
                    modifier = Modifier.weight(1f).wrapContentWidth(),
                    iconRes = drawable.ic_car_diffuser_settings_high_motion_sensitivity,
                    text = stringResource(com.daldevio.base.R.string.global_more),
                    selected = autoModeOn,
                )
            }
            // The text below the slider also switches between on and off wording with the mode.
            Text(
                modifier = Modifier.constrainAs(sensitivityInfo) {
                    top.linkTo(sensitivityRow.bottom)
                    end.linkTo(rightGuideline)
                    start.linkTo(leftGuideline)
                    width = Dimension.fillToConstraints
                }.wrapContentWidth(),
                textAlign = TextAlign.Start,
                text = stringResource(
                    if (autoModeOn) {
                        R.string.car_diffuser_advanced_settings_motion_sensitivity_on_info
                    } else {
                        R.string.car_diffuser_advanced_settings_motion_sensitivity_off_info
                    }
                ),
                style = AppTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * Places an icon over a caption in a centred column. The caption is hidden with alpha 0 rather
 * than removed, so it keeps its space and the slider row does not shift when the mode changes.
 * Both icons share one content description.
 */
@Composable
private fun DiffuserMotionSensitivityIcon(modifier: Modifier, iconRes: Int, text: String, selected: Boolean) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = stringResource(R.string.cd_car_diffuser_motion_detection_settings_image),
            contentScale = ContentScale.Fit,
        )
        Text(
            text = text,
            modifier = Modifier.alpha(if (selected) 1.0f else 0.0f),
            style = AppTheme.typography.labelSmall,
        )
    }
}
