/*
 * Shows the car diffuser "update available" step with Continue and Skip-for-now actions, and tries
 * to keep the Bluetooth link to the diffuser alive while the step is on screen.
 * DiffuserNeedsUpdateScreen takes a view model from the car onboarding scope and collects its
 * connection state and its screen state. Separate effects react to each: a connection clears the
 * attempt count and screen state, a connection error is copied into the screen state, and timeout
 * errors raise the attempt count. The stateless DiffuserNeedsUpdateContent draws the screen
 * through the update template. A reconnect overlay or a Bluetooth error sheet is then composed
 * after it, chosen by the screen state.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.car

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.contentDescription
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.common.CarDiffuserConnectivityErrorSheetScreen
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorDialogType
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import kotlinx.coroutines.delay
import androidx.activity.compose.BackHandler
import com.daldevio.base.R
import unnamed.CarSetupFlowMapper
import unnamed.ReconnectingToDiffuserScreen

/**
 * Stateless layout that passes the back action to the template's onBack, leaves the state icon
 * empty and fills the bottom slot with the title, body and buttons, so the preview can render it
 * without a view model.
 */
@Composable
fun DiffuserNeedsUpdateContent(
    diffuserModel: DiffuserModel,
    onContinueClicked: () -> Unit,
    onSkipForNowClicked: () -> Unit,
    onCloseClicked: () -> Unit
) {
    CarDiffuserUpdateScreenTemplate(
        diffuserModel = diffuserModel,
        onBack = onCloseClicked,
        updateStateIcon = { }
    ) {
        DiffuserUpdateAvailableBottomSection(
            onContinueClicked = onContinueClicked,
            onSkipClicked = onSkipForNowClicked
        )
    }
}

/**
 * Text and buttons for the bottom slot; it holds no state of its own and only forwards the two
 * clicks.
 */
@Composable
private fun DiffuserUpdateAvailableBottomSection(
    onContinueClicked: () -> Unit,
    onSkipClicked: () -> Unit
) {
    val theme = PuraTheme

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(horizontal = theme.globalDimens.paddingLarge)
            .fillMaxWidth()
    ) {
        Text(
            text = stringResource(R.string.car_diffuser_ota_check_update_available_title),
            style = theme.typography.bodyXLarge,
            textAlign = TextAlign.Start
        )

        Spacer(modifier = Modifier.height(theme.globalDimens.paddingSmall))

        Text(
            text = stringResource(R.string.car_diffuser_ota_check_update_available_body),
            style = theme.typography.body,
            textAlign = TextAlign.Start
        )

        Spacer(modifier = Modifier.height(theme.globalDimens.paddingLarge))
    }

    // The buttons sit outside the Column above, so they are emitted straight into the template's
    // slot lambda and their placement follows whatever layout the template gives that slot.
    FilledButton(
        onClick = onContinueClicked,
        modifier = Modifier.contentDescription(stringResource(R.string.cd_global_btn_continue))
    ) {
        Text(stringResource(id = R.string.global_btn_continue))
    }

    Spacer(modifier = Modifier.height(theme.globalDimens.paddingSmall))

    TextButton(
        onClick = onSkipClicked,
        modifier = Modifier.contentDescription(stringResource(R.string.cd_car_skip_button))
    ) {
        Text(stringResource(id = R.string.car_pro_skip_for_now_btn))
    }

    Spacer(modifier = Modifier.height(theme.globalDimens.padding32))

}

/**
 * Stateful wrapper that wires the view model's Bluetooth states to the stateless content and to
 * the error overlays; continuing, skipping, closing and exiting are all left to the caller's
 * callbacks.
 */
@Composable
fun DiffuserNeedsUpdateScreen(
    onContinueClicked: () -> Unit,
    onExitCarOnboarding: () -> Unit,
    onSkipForNowClicked: () -> Unit,
    onCloseClicked: () -> Unit
) {
    val carSetupFlow = CarSetupFlowLocal.current
    // The cast assumes the mapper returns a car setup version for this flow's diffuser type; any
    // other subtype throws a ClassCastException during composition.
    AnalyticsScreenLog(
        CarOnboarding.DiffuserUpdateAvailableScreen(
            CarSetupFlowMapper.map(carSetupFlow),
            DiffuserAnalyticsMapper.map(carSetupFlow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
        ),
        LocalLifecycleOwner.current
    )
    // Looked up once and kept across recompositions, so every effect and callback below works
    // against the same view model instance.
    val viewModel = remember {
        CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
    }
    val connectionState = viewModel.diffuserConnectionState.collectAsStateWithLifecycle()
    val onBoardingScreenState = viewModel.carDiffuserScreenState.collectAsStateWithLifecycle()
    val networkConnectionState = observerNetworkConnectivityState()
    val isConnectedToNetwork = remember(networkConnectionState.value) {
        derivedStateOf {
            networkConnectionState.value == NetworkConnectionState.Online
        }
    }
    // Wrapping the function references keeps the long-lived lifecycle observer and effects calling
    // the current reference without having to restart them.
    val connectToDiffuser = rememberUpdatedState(viewModel::connect)
    val updateOnBoardingScreenState =
        rememberUpdatedState(viewModel::updateGenericScreenState)
    val diffuserType = CarSetupFlowLocal.current.diffuserType
    // Counts connection timeouts seen on this screen; it is reset to 0 on a successful connection
    // and is lost on configuration change because it is only remembered, not saved.
    var bleConnectionAttemptCount by remember {
        mutableIntStateOf(
            0
        )
    }
    // Saved across configuration changes; while true, the next successful connection moves on
    // through onContinueClicked instead of resetting the screen state.
    var shouldContinueAfterConnected = rememberSaveable() { mutableStateOf(false) }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Shared by both the permission-enabled and Bluetooth-enabled callbacks of the error sheet,
    // and always uses the MAC address held by the view model.
    val connectWithMacAddress =
        { connectToDiffuser.value.invoke(viewModel.diffuserMACAddress) }
    val resetOnBoardingScreenState = {
        updateOnBoardingScreenState.value.invoke(BLECarDiffuserScreenState.Initial)
    }
    val networkConnectedStatusBarState =
        remember { mutableStateOf(NetworkConnectivityStatusBarState.INITIAL) }

    // Keyed on the lifecycle owner, so the observer is re-registered if the owner changes and
    // removed when this screen leaves composition.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            val onBoardingScreenState =
                onBoardingScreenState.value as? BLECarDiffuserScreenState.BLEError
            val errorState =
                onBoardingScreenState?.bleConnectivityErrorState
            // Need to reconnect only if we are in bluetooth disabled state and the screen resumes
            if (event == Lifecycle.Event.ON_RESUME && errorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
                // Reconnects only once the permission check reports no error, so coming back with
                // Bluetooth still off leaves the error sheet in place.
                if (context.checkBLEPermissions() == BLEConnectivityErrorState.NONE) {
                    connectToDiffuser.value(viewModel.diffuserMACAddress)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        }
    }

    LaunchedEffect(isConnectedToNetwork.value) {
        if (!isConnectedToNetwork.value) {
            networkConnectedStatusBarState.value =
                NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS
        } else {
            if (networkConnectedStatusBarState.value == NetworkConnectivityStatusBarState.INITIAL)
                networkConnectedStatusBarState.value = NetworkConnectivityStatusBarState.HIDE_STATUS
            else {
                networkConnectedStatusBarState.value =
                    NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
                delay(3000)
                networkConnectedStatusBarState.value = NetworkConnectivityStatusBarState.HIDE_STATUS
            }
        }
    }

    // Restarts on every change of connection state, and the branch is chosen from that latest
    // value.
    LaunchedEffect(connectionState.value) {
        when (connectionState.value) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                if (shouldContinueAfterConnected.value) {
                    onContinueClicked.invoke()
                    shouldContinueAfterConnected.value = false
                } else {
                    // For example, after three timeouts a successful connection sets the count
                    // back to 0 and clears any error overlay by returning the screen state to
                    // Initial.
                    bleConnectionAttemptCount = 0
                    updateOnBoardingScreenState.value.invoke(BLECarDiffuserScreenState.Initial)
                }
            }

            is BLEDeviceConnectivityState.Error -> {
                // The error is copied only while the screen already shows a different BLE error.
                // For example, BLEError(BLUETOOTH_DISABLED_ERROR) with a connection timeout
                // becomes BLEError(BLE_CONNECTION_TIME_OUT_ERROR). A screen in Initial or Progress
                // is left as it is, and an identical error is not set again.
                if (onBoardingScreenState.value is BLECarDiffuserScreenState.BLEError &&
                    (connectionState.value as BLEDeviceConnectivityState.Error).errorState != (onBoardingScreenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                ) {
                    updateOnBoardingScreenState.value.invoke(
                        BLECarDiffuserScreenState.BLEError((connectionState.value as BLEDeviceConnectivityState.Error).errorState)
                    )
                }
            }

            else -> {}
        }
    }

    // Runs each time the screen state changes and counts only timeout errors, so other Bluetooth
    // errors never move the count toward the restart threshold.
    LaunchedEffect(onBoardingScreenState.value) {
        if ((onBoardingScreenState.value as? BLECarDiffuserScreenState.BLEError)?.bleConnectivityErrorState == BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR) {
            bleConnectionAttemptCount += 1
        }
    }

    // A back press only asks the view model to show its exit-onboarding dialog; it does not leave
    // the screen itself.
    BackHandler {
        viewModel.updateIsShowExitOnBoardingDialogValue(true)
    }

    // The content is always composed; the overlays below are composed after it.
    DiffuserNeedsUpdateContent(
        diffuserModel = diffuserType,
        onContinueClicked = onContinueClicked,
        onSkipForNowClicked = onSkipForNowClicked,
        onCloseClicked = onCloseClicked
    )

    when (onBoardingScreenState.value) {
        is BLECarDiffuserScreenState.Progress -> {
            ReconnectingToDiffuserScreen(onCloseClicked)
        }

        is BLECarDiffuserScreenState.BLEError -> {
            // The check is strictly greater than 5, so up to five timeouts give the reconnect
            // dialog, while the sixth and later give the restart dialog, whose single button exits
            // onboarding.
            val alertDescription =
                when (bleConnectionAttemptCount > 5) {
                    true -> BLEConnectivityErrorAlertDialogDetails(
                        bleConnectivityErrorDialogType = BLEConnectivityErrorDialogType.RESTART_SETUP,
                        alertDialogDetails = AlertDialogDetails(
                            primaryButtonDetails = PrimaryButtonDetails(
                                buttonDetails = ButtonDetails(action = onExitCarOnboarding)
                            )
                        )
                    )

                    false -> BLEConnectivityErrorAlertDialogDetails(
                        bleConnectivityErrorDialogType = BLEConnectivityErrorDialogType.RECONNECT,
                        alertDialogDetails = AlertDialogDetails(
                            primaryButtonDetails = PrimaryButtonDetails(
                                buttonDetails = ButtonDetails(action = {
                                    updateOnBoardingScreenState.value.invoke(
                                        BLECarDiffuserScreenState.Initial
                                    )
                                    connectToDiffuser.value.invoke(viewModel.diffuserMACAddress)
                                })
                            ),
                            secondaryButtonDetails = ButtonDetails(
                                action = onExitCarOnboarding
                            )
                        )
                    )
                }

            // The sheet receives the current error state; a denied permission only resets the
            // screen state to Initial, while granting permission or turning on Bluetooth
            // reconnects.
            CarDiffuserConnectivityErrorSheetScreen(
                bleConnectivityErrorState = (onBoardingScreenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState,
                onPermissionDenied = resetOnBoardingScreenState,
                onPermissionEnabled = connectWithMacAddress,
                onBluetoothEnabled = connectWithMacAddress,
                bleConnectivityErrorAlertDialogDetails = alertDescription
            )
        }

        else -> {}
    }

}

/**
 * Previews only the stateless content with fixed values, so no view model, Bluetooth state or
 * analytics logging is involved.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun DiffuserNeedsUpdateScreenPreview() {
    PuraTheme {
        DiffuserNeedsUpdateContent(
            diffuserModel = DiffuserModel.PURA_CAR,
            onContinueClicked = {},
            onSkipForNowClicked = {},
            onCloseClicked = {})
    }
}
