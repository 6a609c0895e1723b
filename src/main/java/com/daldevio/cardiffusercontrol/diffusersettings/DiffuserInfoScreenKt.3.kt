@file:Suppress("UNCHECKED_CAST")

package com.daldevio.cardiffusercontrol.diffusersettings

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.R
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.usersession.UserSessionScope
import dev.chrisbanes.haze.a
import dev.chrisbanes.haze.f
import kotlin.reflect.KFunction
import unnamed.LocalSelectedDiffuser
import unnamed.rdb
import unnamed.wbb
import unnamed.xcb

@Composable
private fun TitleBarContent(
    titleBarBackgroundBrush: rdb,
    outOfScreenErrorActionState: State<KFunction<*>>,
    disconnectIfNeededActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>,
    onBack: () -> Unit
) {
    TopNavigationBar(
        // Blurred title bar drawn over the scrolling content
        modifier = a.b(
            Modifier,
            titleBarBackgroundBrush,
            wbb.d(
                PuraTheme.colors.background,
                f(Color.Transparent),
                PuraTheme.globalDimens.blurRadius20,
                0f
            )
        ).fillMaxWidth(),
        onBack = {
            handleBackNavigation(
                onBack,
                outOfScreenErrorActionState,
                disconnectIfNeededActionState,
                screenStateActionState
            )
        },
        titleText = stringResource(R.string.car_diffuser_settings_diffuser_info),
        titleStyle = PuraTheme.typography.toolbar.copy(fontWeight = FontWeight.Normal),
    )
}

@Composable
private fun ScreenContent(
    onBack: () -> Unit,
    connectedToBLEDevice: Boolean,
    carDiffuserController: CarDiffuserController
) {
    DiffuserInfoContent(
        onBack,
        connectedToBLEDevice,
        carDiffuserController
    )
}

@Composable
private fun ContentBody(
    titleBarBackgroundBrush: rdb,
    diffuserModel: DiffuserModel,
    carDiffuserController: CarDiffuserController,
    diffuserDetailsState: State<DiffuserDetailsData>,
    updateActionCallbackAction: () -> Unit,
    setRetryCallbackAction: () -> Unit,
    otaStatusState: State<OTAStatus>,
    connectivityStateState: State<BLEDeviceConnectivityState>,
    paddingValues: PaddingValues
) {
    // With verticalScroll the layout is measured with unbounded height, so its height comes from
    // the linked rows and buttons.
    ConstraintLayout(
        modifier = xcb.b(Modifier.fillMaxSize(), titleBarBackgroundBrush)
            .verticalScroll(rememberScrollState())
    ) {
        val (
            diffuserIdLabelRef, diffuserIdValueRef,
            diffuserSerialNumberLabelRef, diffuserSerialNumberValueRef,
            diffuserCartridgeIdLabelRef, diffuserCartridgeIdValueRef,
            diffuserCartridgeRunTimeLabelRef, diffuserCartridgeRunTimeValueRef,
            updateButtonRef, retryButtonRef
        ) = createRefs()

        // Reading the state value while composing makes this layout recompose when the details
        // change.
        val diffuserDetails = diffuserDetails(diffuserDetailsState)

        Text(
            modifier = Modifier.constrainAs(diffuserIdLabelRef) {
                // The content scrolls under the title bar, so it starts below its padding
                top.linkTo(parent.top, margin = paddingValues.calculateTopPadding() + 12.dp)
                start.linkTo(parent.start, margin = 10.dp)
                // Label end and value start link to each other, forming a horizontal chain. With
                // both widths set to fillToConstraints they split the row: on a 360 dp wide
                // layout, 360 − 10 − 6 − 6 − 28 = 310 dp, about 155 dp each.
                end.linkTo(diffuserIdValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.diffuser_details),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserIdValueRef) {
                // Top and bottom both link to the label, so the value is centred on the label's
                // row whatever its own height.
                top.linkTo(diffuserIdLabelRef.top)
                bottom.linkTo(diffuserIdLabelRef.bottom)
                start.linkTo(diffuserIdLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                width = Dimension.fillToConstraints
            },
            text = removeColons(carDiffuserController.diffuserMACAddress),
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserSerialNumberLabelRef) {
                top.linkTo(diffuserIdLabelRef.bottom, margin = 12.dp)
                start.linkTo(parent.start, margin = 10.dp)
                end.linkTo(diffuserSerialNumberValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.serial_number),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserSerialNumberValueRef) {
                top.linkTo(diffuserSerialNumberLabelRef.top)
                bottom.linkTo(diffuserSerialNumberLabelRef.bottom)
                start.linkTo(diffuserSerialNumberLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                width = Dimension.fillToConstraints
            },
            text = diffuserDetails.serialId,
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )

        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeIdLabelRef) {
                top.linkTo(diffuserSerialNumberLabelRef.bottom, margin = 12.dp)
                start.linkTo(parent.start, margin = 10.dp)
                end.linkTo(diffuserCartridgeIdValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.cartridge_id),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeIdValueRef) {
                top.linkTo(diffuserCartridgeIdLabelRef.top)
                bottom.linkTo(diffuserCartridgeIdLabelRef.bottom)
                start.linkTo(diffuserCartridgeIdLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                width = Dimension.fillToConstraints
            },
            text = diffuserDetails.fragranceCartridgeId,
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )

        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeRunTimeLabelRef) {
                top.linkTo(diffuserCartridgeIdLabelRef.bottom, margin = 12.dp)
                start.linkTo(parent.start, margin = 10.dp)
                end.linkTo(diffuserCartridgeRunTimeValueRef.start, margin = 6.dp)
                width = Dimension.fillToConstraints
            },
            text = stringResource(R.string.cartridge_remaining_life),
            textAlign = TextAlign.Left,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )
        Text(
            modifier = Modifier.constrainAs(diffuserCartridgeRunTimeValueRef) {
                top.linkTo(diffuserCartridgeRunTimeLabelRef.top)
                bottom.linkTo(diffuserCartridgeRunTimeLabelRef.bottom)
                start.linkTo(diffuserCartridgeRunTimeLabelRef.end, margin = 6.dp)
                end.linkTo(parent.end, margin = 28.dp)
                width = Dimension.fillToConstraints
            },
            text = diffuserDetails.cartridgeRunTimeSeconds.toString(),
            textAlign = TextAlign.End,
            color = PuraTheme.colors.textSecondary,
            style = PuraTheme.typography.h3
        )

        Button(
            modifier = Modifier.constrainAs(updateButtonRef) {
                width = Dimension.fillToConstraints
                height = Dimension.value(48.dp)
                start.linkTo(parent.start, margin = 16.dp)
                end.linkTo(parent.end, margin = 16.dp)
                // Sits 12 dp below the last detail row. Its width fills the space between the 16
                // dp side margins, and its height is fixed at 48 dp.
                top.linkTo(diffuserCartridgeRunTimeLabelRef.bottom, margin = 12.dp)
            },
            shape = RoundedCornerShape(40.dp),
            onClick = updateActionCallbackAction
        ) {
            Text(
                text = stringResource(R.string.update_diffuser),
                color = PuraTheme.colors.onSecondary,
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.ctaButton,
            )
        }

        Button(
            modifier = Modifier.constrainAs(retryButtonRef) {
                width = Dimension.fillToConstraints
                height = Dimension.value(48.dp)
                start.linkTo(parent.start, margin = 16.dp)
                end.linkTo(parent.end, margin = 16.dp)
                top.linkTo(updateButtonRef.bottom, margin = 12.dp)
                // This link to the parent bottom is the only bottom constraint in the chain of
                // rows, so the scrolling content ends 12 dp below the retry button.
                bottom.linkTo(parent.bottom, margin = 12.dp)
            },
            shape = RoundedCornerShape(40.dp),
            onClick = setRetryCallbackAction
        ) {
            Text(
                text = stringResource(R.string.retry_diffuser_update),
                color = PuraTheme.colors.onSecondary,
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.ctaButton,
            )
        }
    }
}

@Composable
fun DiffuserInfoScreen(
    onBackButtonClicked: () -> Unit,
    connectedToBLEDevice: Boolean
) {
    // The connection manager is looked up by the selected diffuser's address on each composition.
    val diffuserAddress = LocalSelectedDiffuser.current.address
    val carConnectionManager = UserSessionScope.getOrCreateScope()
        .get<CarConnectionsManager>()
        .getOrCreateCarConnectionManager(diffuserAddress)
    // Status-bar insets are applied through the modifier; the scaffold's content padding is
    // ignored.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
        bottomBar = { },
        containerColor = PuraTheme.colors.background,
        content = { _ ->
            ScreenContent(onBackButtonClicked, connectedToBLEDevice, carConnectionManager)
        }
    )
}

@Preview
@Composable
private fun DiffuserInfoScreenPreview() {
    PuraTheme {
    }
}

fun diffuserDetails(state: State<DiffuserDetailsData>): DiffuserDetailsData = state.value

fun otaStatus(state: State<OTAStatus>): OTAStatus = state.value

fun connectivityState(state: State<BLEDeviceConnectivityState>): BLEDeviceConnectivityState = state.value

// Reacts to Bluetooth adapter state broadcasts while the screen is shown
fun onBluetoothStateChanged(
    onBluetoothTurningOff: () -> Unit,
    carDiffuserController: CarDiffuserController,
    connectionButtonStatusActionState: State<KFunction<*>>,
    updateDiffuserDetailsActionState: State<KFunction<*>>,
    diffuserDetailsState: State<DiffuserDetailsData>,
    endOtaSessionActionState: State<KFunction<*>>,
    screenActiveState: MutableState<Boolean>,
    screenStateActionState: State<KFunction<*>>,
    intent: Intent?
) {
    // A null intent yields null and a missing extra yields Int.MIN_VALUE; neither equals
    // STATE_TURNING_OFF or STATE_OFF, so such broadcasts do nothing.
    val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
    // Each cast to a function type checks only the parameter count: a stored function with another
    // arity throws ClassCastException here, while argument types go unchecked until the function
    // runs.
    if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
        (setConnectionButtonStatusAction(connectionButtonStatusActionState) as (Any?) -> Any?)
            .invoke(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
        // Runs after the button shows DISCONNECTED and before the details are re-sent and the OTA
        // session ends.
        onBluetoothTurningOff()
        (updateDiffuserDetailsAction(updateDiffuserDetailsActionState) as (Any?, Any?, Any?, Any?, Any?) -> Any?)
            .invoke(
                removeColons(carDiffuserController.diffuserMACAddress),
                diffuserDetails(diffuserDetailsState).cartridgeRunTimeSeconds,
                carDiffuserController.diffuserBatteryDetailsData.value,
                diffuserDetails(diffuserDetailsState).fragranceCartridgeId,
                diffuserDetails(diffuserDetailsState).serialId
            )
        (endOtaSessionAction(endOtaSessionActionState) as () -> Any?).invoke()
    } else if (bluetoothState == BluetoothAdapter.STATE_OFF && isScreenActive(screenActiveState)) {
        (setScreenStateAction(screenStateActionState) as (Any?) -> Any?)
            .invoke(BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR))
    }
}

/**
 * Returns the currently stored function; callers cast it to the arity they call it with.
 */
fun connectDeviceAction(state: State<KFunction<*>>): KFunction<*> = state.value

// Disconnects a connected diffuser, or cancels the pending connection, then leaves the screen
fun disconnectAndLeave(
    carDiffuserController: CarDiffuserController,
    onDone: () -> Unit,
    connectivityStateState: State<BLEDeviceConnectivityState>,
    disconnectDeviceActionState: State<KFunction<*>>,
    cancelConnectionActionState: State<KFunction<*>>,
    outOfScreenErrorActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>
) {
    // Only Connected.Default is disconnected; every other state, including other Connected
    // subtypes, goes to cancelConnection instead.
    if (connectivityState(connectivityStateState) is BLEDeviceConnectivityState.Connected.Default) {
        // The state is read again for the argument; the cast holds only while the value is
        // unchanged since the check above.
        val disconnect = disconnectDeviceAction(disconnectDeviceActionState) as (Any?, Any?) -> Any?
        disconnect.invoke(
            connectivityState(connectivityStateState) as BLEDeviceConnectivityState.Connected.Default,
            false
        )
    } else {
        (cancelConnectionAction(cancelConnectionActionState) as (Any?) -> Any?)
            .invoke(carDiffuserController.diffuserMACAddress)
    }
    (setOutOfScreenErrorAction(outOfScreenErrorActionState) as (Any?) -> Any?).invoke(false)
    (setScreenStateAction(screenStateActionState) as (Any?) -> Any?).invoke(BLECarDiffuserScreenState.Initial)
    // Called last, after the connection is handled, the out-of-screen error is cleared and the
    // screen state is back to Initial.
    onDone()
}

fun disconnectDeviceAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * The OTA session is ended before onDone runs.
 */
fun endOtaSessionThen(onDone: () -> Unit, endOtaSessionActionState: State<KFunction<*>>) {
    (endOtaSessionAction(endOtaSessionActionState) as () -> Any?).invoke()
    onDone()
}

fun setScreenStateAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * The session is ended before the OTA state is reset.
 */
fun endOtaSessionAndReset(endOtaSessionActionState: State<KFunction<*>>, resetOtaActionState: State<KFunction<*>>) {
    (endOtaSessionAction(endOtaSessionActionState) as () -> Any?).invoke()
    (resetOtaAction(resetOtaActionState) as () -> Any?).invoke()
}

fun refreshVersionAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * The OTA state is reset before onDone runs.
 */
fun resetOtaActionThen(onDone: () -> Unit, resetOtaActionState: State<KFunction<*>>) {
    (resetOtaAction(resetOtaActionState) as () -> Any?).invoke()
    onDone()
}

fun setDisconnectIfNeededAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * The four actions run only while the screen is active, in this order: abort, reset, end session,
 * then show OTAError.
 */
fun abortOtaIfScreenActive(
    screenActiveState: MutableState<Boolean>,
    abortOtaActionState: State<KFunction<*>>,
    resetOtaActionState: State<KFunction<*>>,
    endOtaSessionActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>
) {
    if (isScreenActive(screenActiveState)) {
        (abortOtaAction(abortOtaActionState) as () -> Any?).invoke()
        (resetOtaAction(resetOtaActionState) as () -> Any?).invoke()
        (endOtaSessionAction(endOtaSessionActionState) as () -> Any?).invoke()
        (setScreenStateAction(screenStateActionState) as (Any?) -> Any?).invoke(BLECarDiffuserScreenState.OTAError)
    }
}

fun connectionButtonStatus(state: State<BLECarDiffuserConnectionButtonCarStatusType>): BLECarDiffuserConnectionButtonCarStatusType =
    state.value

fun doNothing() {
}

fun startUpdateAction(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * Both flags are cleared and the screen state is reset to Initial before onBack runs, so they are
 * reset whatever onBack does.
 */
fun handleBackNavigation(
    onBack: () -> Unit,
    outOfScreenErrorActionState: State<KFunction<*>>,
    disconnectIfNeededActionState: State<KFunction<*>>,
    screenStateActionState: State<KFunction<*>>
) {
    (setOutOfScreenErrorAction(outOfScreenErrorActionState) as (Any?) -> Any?).invoke(false)
    (setDisconnectIfNeededAction(disconnectIfNeededActionState) as (Any?) -> Any?).invoke(false)
    (setScreenStateAction(screenStateActionState) as (Any?) -> Any?).invoke(BLECarDiffuserScreenState.Initial)
    onBack()
}

fun retryUpdateAction(state: State<KFunction<*>>): KFunction<*> = state.value

fun cancelConnectionAction(state: State<KFunction<*>>): KFunction<*> = state.value
