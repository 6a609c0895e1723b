/*
 * Shows the car onboarding step where the user confirms linking a diffuser, and only moves on once
 * Bluetooth permissions pass and the device is connected. The view model's screen state and device
 * connectivity state are collected as Compose state. Effects turn connectivity changes into screen
 * states and count connection timeouts. An error screen state opens a reconnect dialog, or a
 * restart dialog after repeated timeouts. A lifecycle observer retries the connection on resume, a
 * Bluetooth broadcast handler reports the adapter turning off, and network changes drive a status
 * bar and enable or disable the continue button.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

@Composable
fun DiffuserLinkConfirmationCarScreen(
    onExitCarOnboarding: () -> Unit,
    onContinueButtonClicked: () -> Unit,
) {

    val viewModel: CarOnboardingViewModel = koinViewModel()
    val screenState = viewModel.screenState.collectAsStateWithLifecycle()
    val deviceConnectivityState = viewModel.deviceConnectivityState.collectAsStateWithLifecycle()
    // Wrapping the method references in rememberUpdatedState lets long-lived lambdas, such as the
    // lifecycle observer and the remembered broadcast handler, always call the current view
    // model's functions rather than those captured at first composition.
    val connectCallbackState = rememberUpdatedState(viewModel::connect)
    val updateStateCallbackState = rememberUpdatedState(viewModel::updateGenericScreenState)

    // Counts connection-timeout errors and is reset to 0 on a default connection. After the third
    // timeout the count is 3, which is above 2, so the error dialog switches from reconnect to
    // restart setup.
    val isEnabledCallback = remember { mutableIntStateOf(0) }
    // Set when a continue attempt is waiting for a connection, or when Bluetooth is turning off. A
    // later default connection then re-runs continueCallback so the user moves on without pressing
    // again.
    val showBLEDialog = remember { mutableStateOf(false) }

    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val diffuserData =
        DiffuserSelectCarData.DiffuserLinkConfirmationCarData(LocalCarOnboardingConfig.current.diffuserModel)
    val networkState = rememberNetworkConnectionState()
    // Keyed on the network value, so the derived boolean is rebuilt whenever connectivity changes.
    // It feeds both the status bar effect and the continue button's enabled flag.
    val networkOnline =
        remember(networkState.value) {
            derivedStateOf {
                networkState.value == NetworkConnectionState.Online
            }
        }

    val connectToDeviceCallback: () -> Unit = {
        connectCallbackState.value.invoke(viewModel.deviceAddress)
    }
    val noOpCallback: (() -> Unit) = {}
    // Permissions are checked first. If they pass and the device is connected, the flow advances.
    // If they pass but there is no connection, the flag is set and a connection starts, and the
    // connectivity effect finishes the step. If they fail, the failing error becomes a BLEError
    // screen state, which opens the dialog.
    val continueCallback: () -> Unit = {
        val preconditionCheck = context.checkBLEPermissions()
        if (preconditionCheck == BLEConnectivityErrorState.NONE) {
            if (viewModel.isDeviceConnected()) {
                onContinueButtonClicked()
            } else {
                showBLEDialog.value = true
                connectCallbackState.value.invoke(viewModel.deviceAddress)
            }
        } else {
            updateStateCallbackState.value.invoke(
                BLECarDiffuserScreenState.BLEError(preconditionCheck),
            )
        }
    }
    val setupCallback: () -> Unit = {
        viewModel.setExitDialogVisibility(true)
    }
    val statusBarState = remember {
        mutableStateOf(StatusBarState.INITIAL)
    }
    // Keyed on the lifecycle owner, so the observer is re-registered if the owner changes. It is
    // removed on dispose so a discarded screen stops receiving events.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver =
            LifecycleEventObserver { _, event ->
                val errorState =
                    if (screenState.value is BLECarDiffuserScreenState.BLEError) {
                        (screenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                    } else {
                        null
                    }
                // A retry happens only on resume while the current error is Bluetooth disabled,
                // for example after the user has switched Bluetooth back on elsewhere. The
                // permission check runs again before reconnecting.
                if (event == Lifecycle.Event.ON_RESUME &&
                    errorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
                ) {
                    val preconditionCheck = context.checkBLEPermissions()
                    if (preconditionCheck == BLEConnectivityErrorState.NONE) {
                        connectCallbackState.value.invoke(viewModel.deviceAddress)
                    }
                }
            }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        }
    }
    // Update the screen state whenever the device connectivity state changes
    LaunchedEffect(deviceConnectivityState.value) {
        // A default connection clears the timeout count, resets the screen to Initial (closing any
        // error dialog) and completes a pending continue. A connectivity error is mapped to a
        // BLEError screen state. All other states leave the screen unchanged.
        when (deviceConnectivityState.value) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                isEnabledCallback.intValue = 0
                updateStateCallbackState.value(BLECarDiffuserScreenState.Initial)
                if (showBLEDialog.value) {
                    continueCallback()
                }
            }
            is BLEDeviceConnectivityState.Error -> {
                updateStateCallbackState.value(
                    BLECarDiffuserScreenState.BLEError(
                        (deviceConnectivityState.value as BLEDeviceConnectivityState.Error).errorState,
                    ),
                )
            }
            is BLEDeviceConnectivityState.Unknown -> {}
            else -> {}
        }
    }

    LaunchedEffect(screenState.value) {
        // Only the connection-timeout error is counted. Other BLE errors leave the count alone and
        // always get the reconnect dialog until a timeout count builds up.
        if (screenState.value is BLECarDiffuserScreenState.BLEError &&
            (screenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState ==
            BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
        ) {
            isEnabledCallback.intValue++
        }
    }

    // Going offline shows the offline bar. Being online on the first run, while still INITIAL,
    // just hides the bar. Coming back online after being offline shows the online bar for 3000 ms
    // and then hides it. If connectivity changes during that delay, the effect restarts and the
    // pending hide is cancelled.
    LaunchedEffect(networkOnline.value) {
        if (!networkOnline.value) {
            statusBarState.value = StatusBarState.SHOW_OFFLINE_STATUS
        } else {
            if (statusBarState.value == StatusBarState.INITIAL) {
                statusBarState.value = StatusBarState.HIDE_STATUS
            } else {
                statusBarState.value = StatusBarState.SHOW_ONLINE_STATUS
                delay(3000)
                statusBarState.value = StatusBarState.HIDE_STATUS
            }
        }
    }

    // handle bluetooth is turned off by user action
    val stateChangeReceiver =
        remember {
            { intent: Intent? ->
                val state =
                    intent?.getIntExtra(
                        android.bluetooth.BluetoothAdapter.EXTRA_STATE,
                        Int.MIN_VALUE,
                    )
                // A missing extra yields Int.MIN_VALUE, and a null intent yields null, so neither
                // matches. Only the turning-off state is handled; turning back on is covered by
                // the resume observer.
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    showBLEDialog.value = true
                    updateStateCallbackState.value(
                        BLECarDiffuserScreenState.BLEError(
                            BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR,
                        ),
                    )
                }
            }
        }
    BroadcastReceiverEffect(
        BluetoothAdapter.ACTION_STATE_CHANGED,
        stateChangeReceiver,
    )

    // Back opens the exit confirmation through the view model instead of leaving the screen.
    BackHandler {
        setupCallback()
    }

    Box {
        // A zIndex of 1 draws the status bar above its Box siblings, which keep the default zIndex
        // of 0.
        NetworkStatusBar(statusBarState.value, Modifier.zIndex(1f))
        DiffuserLinkConfirmationCarMainContent(
            setupCallback,
            continueCallback,
            diffuserData,
            networkOnline.value,
        )
        when (screenState.value) {
            is BLECarDiffuserScreenState.BLEError -> {
                val status =
                    if (isEnabledCallback.intValue > 2) {
                        StatusSetup(
                            StatusType.RESTART_SETUP,
                            DialogButtonDetails(
                                primaryButtonDetails =
                                    PrimaryButtonDetails(
                                        primaryButtonConfig = ButtonConfig(buttonCallback = onExitCarOnboarding),
                                    ),
                            ),
                        )
                    } else {
                        StatusSetup(
                            StatusType.RECONNECT,
                            DialogButtonDetails(
                                primaryButtonDetails =
                                    PrimaryButtonDetails(
                                        primaryButtonConfig =
                                            ButtonConfig(
                                                buttonCallback = {
                                                    updateStateCallbackState.value(BLECarDiffuserScreenState.Initial)
                                                    connectCallbackState.value(viewModel.deviceAddress)
                                                },
                                            ),
                                    ),
                                secondaryButtonConfig = ButtonConfig(buttonCallback = onExitCarOnboarding),
                            ),
                        )
                    }
                CarDiffuserConnectivityErrorDialog(
                    (screenState.value as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState,
                    noOpCallback,
                    connectToDeviceCallback,
                    connectToDeviceCallback,
                    status,
                )
            }
            is BLECarDiffuserScreenState.Progress -> {
                // A Progress state overlays a full-size placeholder on top of the main content.
                ProgressPlaceholderSmall(Modifier.fillMaxSize())
            }
            else -> {}
        }
        // Composed last in the Box, so it draws above earlier siblings that keep the default
        // zIndex.
        OutlinedButtonContent(onExit = onExitCarOnboarding)
    }
}

/**
 * Stateless content: the strings are resolved here and passed to the shared template.
 * isContinueEnabled defaults to true, but the screen passes the online flag, so continue is
 * disabled while offline.
 */
@Composable
fun DiffuserLinkConfirmationCarMainContent(
    onBackButtonClicked: () -> Unit,
    onContinueButtonClicked: () -> Unit,
    diffuserData: DiffuserSelectCarData.DiffuserLinkConfirmationCarData,
    isContinueEnabled: Boolean = true,
) {
    val title = stringResource(R.string.car_pro_diffuser_link_confirmation_title)
    val description = stringResource(R.string.car_pro_diffuser_link_confirmation_description)
    val primaryButtonTitle = stringResource(com.daldevio.base.R.string.global_continue)
    val primaryButtonDescription = stringResource(R.string.cd_global_btn_continue)

    ScreensInformationTemplate(
        onBackButtonClicked = onBackButtonClicked,
        title = title,
        subtitle = description,
        sourceImage = {
            diffuserData.getImageComponent().invoke()
        },
        primaryButtonDetails =
            PrimaryButtonDetails(
                primaryButtonConfig =
                    ButtonConfig(
                        title = primaryButtonTitle,
                        buttonCallback = onContinueButtonClicked,
                        contentDescription = primaryButtonDescription,
                        isEnabled = isContinueEnabled,
                    ),
            ),
        imageParams = diffuserData.getImageParams(),
    )
}
