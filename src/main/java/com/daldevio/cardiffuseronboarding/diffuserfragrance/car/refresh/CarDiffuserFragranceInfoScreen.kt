/*
 * Runs the car diffuser fragrance step of onboarding. It reads connection, screen and fragrance
 * state from a shared view model. It reacts to lifecycle events, Bluetooth adapter broadcasts and
 * network changes by reconnecting or reissuing the fragrance cartridge command, and it draws the
 * matching fragrance screen with a modal bottom sheet and a BLE error sheet over it.
 * CarDiffuserFragranceInfoScreen holds the state and callbacks, DiffuserFragranceInfoMainContent
 * picks the body for the current fragrance state, and
 * DiffuserFragranceCartridgeSetupBottomSheetContent picks the sheet body for the stored sheet
 * type. A pending BLECommandToExecuteAfterReConnect in the view model ties the steps together: it
 * is set before a connect and consumed when the link reports an MTU change or the network comes
 * back.
 */
package com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh

import androidx.lifecycle.compose.LocalLifecycleOwner
import android.bluetooth.BluetoothAdapter
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.ContentScale
import androidx.compose.foundation.Image
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.FragranceLowEducationSheetScreenEvent
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.base.utility.isBluetoothEnabled
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.common.CarDiffuserConnectivityErrorSheetScreen
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.DiffuserFragranceInfoCarScreenState
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets.CarFragranceSetupSheetType
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets.InsertFragranceTipsSheet
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets.UnknownFragranceHelpSheet
import com.daldevio.cardiffuseronboarding.diffuserfragrance.car.refresh.sheets.UnknownFragranceSheet
import com.daldevio.cardiffuseronboarding.diffuserfragrance.common.DiffuserFragranceSetUpData
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetData
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetTemplate
import com.daldevio.designsystem.components.NetworkConnectivityStatusBar
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AlertDialogDetails
import com.daldevio.designsystem.utility.AsyncImageWithLoading
import com.daldevio.designsystem.utility.BLEConnectivityErrorAlertDialogDetails
import com.daldevio.designsystem.utility.BLEConnectivityErrorDialogType
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.getScreenDimensionsWithoutStatusBar
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import com.daldevio.designsystem.utility.onboardingTopBarModifier
import com.daldevio.base.R
import unnamed.ReconnectingToDiffuserScreen
import androidx.activity.compose.BackHandler

/**
 * The four callbacks hand navigation back to the caller. onContinueButtonClicked is reached from
 * the detected fragrance continue path only once a BLE link is up, and it is also the dismiss
 * action of the unknown fragrance sheet. onExitCarOnboarding is reached from the error dialog
 * buttons and from onRetry when Bluetooth was disabled.
 */
@Composable
fun CarDiffuserFragranceInfoScreen(
    onCloseClicked: () -> Unit,
    onBackClick: () -> Unit,
    onExitCarOnboarding: () -> Unit,
    onContinueButtonClicked: () -> Unit
) {

    // The view model is looked up once through CarOnboardingVMScopeManager.vmScope and kept with
    // remember. Every callback, effect and observer below reads and writes this same instance,
    // including its MAC address and the displayProgressOnFragranceChange flag.
    val diffuserSetupViewModel = remember {
        CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
    }
    val networkConnectionState by observerNetworkConnectivityState()
    // Only the Online state counts as connected, so every other network state drives the offline
    // status bar through the LaunchedEffect keyed on this boolean.
    val isConnectedToNetwork by remember(networkConnectionState) {
        derivedStateOf { networkConnectionState === NetworkConnectionState.Online }
    }
    val diffuserConnectionState by
        diffuserSetupViewModel.diffuserConnectionState.collectAsStateWithLifecycle()
    val onBoardingScreenState by
        diffuserSetupViewModel.carDiffuserScreenState.collectAsStateWithLifecycle()
    val carDiffuserFragranceInfoScreenState by
        diffuserSetupViewModel.carDiffuserFragranceInfoScreenState.collectAsStateWithLifecycle()
    val diffuserDetailsData by diffuserSetupViewModel.diffuserDetailsData.collectAsStateWithLifecycle()
    // The method references are wrapped in rememberUpdatedState so that the lifecycle observer,
    // the broadcast receiver and the effects, which capture these values once, always invoke the
    // latest reference without having to be re-registered or restarted.
    val clean by rememberUpdatedState(diffuserSetupViewModel::clean)
    val closeGATT by rememberUpdatedState(diffuserSetupViewModel::closeGATT)
    val connectToDiffuser by rememberUpdatedState(diffuserSetupViewModel::connect)
    val updateOnBoardingScreenState by rememberUpdatedState(diffuserSetupViewModel::updateGenericScreenState)
    val bleCommandToExecuteAfterReConnectState by
        diffuserSetupViewModel.bleCommandToExecuteAfterReConnectState.collectAsStateWithLifecycle()
    val executeGetFragranceCartridgeDetailsCommand by
        rememberUpdatedState(diffuserSetupViewModel::executeGetFragranceCartridgeDetailsCommand)
    val updateBLECommandToExecuteAfterReConnectState by
        rememberUpdatedState(diffuserSetupViewModel::updateBLECommandToExecuteAfterReConnectState)
    val getFragranceDetails by rememberUpdatedState(diffuserSetupViewModel::getFragranceDetails)
    val updateDiffuserDetailsData by rememberUpdatedState(diffuserSetupViewModel::updateDiffuserDetailsData)
    // This counts the BLE time-out errors shown on this screen. It goes up each time the screen
    // state becomes a time-out error and is reset to 0 on a default connected state. Once it is
    // above 5, the error dialog changes from reconnect to restart setup. For example, the sixth
    // time-out in a row makes it 6, and the dialog then offers only exit.
    val bleConnectionAttemptCount = remember { mutableIntStateOf(0) }
    // The diffuser type from the flow provided through CarSetupFlowLocal feeds the screen data,
    // the analytics screen events and the low fragrance education sheet.
    val carSetupFlow = CarSetupFlowLocal.current
    val setupFragranceType = carSetupFlow.diffuserType
    val setupFragranceInfoData =
        DiffuserFragranceInfoCarData(diffuserType = setupFragranceType)
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // The sheet starts hidden, and it is opened and closed only through showBottomSheet and
    // hideBottomSheet below.
    val sheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)
    // rememberSaveable keeps the open sheet's type across configuration changes. A null type means
    // no sheet body is composed.
    var sheetType by rememberSaveable { mutableStateOf<CarFragranceSetupSheetType?>(null) }
    val coroutineScope = rememberCoroutineScope()

    // The type is cleared only after hide() returns, so the sheet body stays composed while the
    // sheet animates away instead of going blank mid-animation.
    val hideBottomSheet: (Boolean) -> Unit = { hideImmediately ->
        coroutineScope.launch {
            sheetState.hide()
            sheetType = null
        }
    }

    // sheetType is assigned before show() is called.
    val showBottomSheet: (CarFragranceSetupSheetType) -> Unit = { type ->
        coroutineScope.launch {
            sheetType = type
            sheetState.show()
        }
    }

    // This reconnects to the MAC address stored on the view model. The error sheet receives it for
    // two of its actions.
    val reconnectToDiffuser: () -> Unit = {
        connectToDiffuser(diffuserSetupViewModel.diffuserMACAddress)
    }

    // The screen state is reset to Initial in every case. Only a Bluetooth-disabled error also
    // leaves onboarding, and any other error is simply cleared. The local copy allows the smart
    // cast to BLEError.
    val onRetry: () -> Unit = {
        updateOnBoardingScreenState(BLECarDiffuserScreenState.Initial)
        val currentOnBoardingScreenState = onBoardingScreenState
        if (currentOnBoardingScreenState is BLECarDiffuserScreenState.BLEError &&
            currentOnBoardingScreenState.bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
        ) {
            onExitCarOnboarding()
        }
    }

    // Back handling, in two stages. If a sheet is visible, it is only hidden. Otherwise the
    // fragrance name is blanked, the screen state reset and progress on fragrance change turned
    // off before onBackClick, so the previous step is not left holding this step's fragrance.
    val cartridgeSheetDismiss: () -> Unit = {
        if (sheetState.isVisible()) {
            hideBottomSheet(false)
        } else {
            updateDiffuserDetailsData(diffuserDetailsData.copy(fragranceName = ""))
            updateOnBoardingScreenState(BLECarDiffuserScreenState.Initial)
            diffuserSetupViewModel.displayProgressOnFragranceChange = false
            onBackClick()
        }
    }

    // Continue action for the detected fragrance screen. Permissions are checked first. If nothing
    // is missing and a BLE link exists, the state is reset and the flow advances. If nothing is
    // missing but there is no link, only a connect is started and the flow does not advance. If a
    // permission is missing, its BLEError is shown instead.
    val onSetupFragranceDetailsRetryClicked: () -> Unit = {
        val bleError = context.checkBLEPermissions()
        if (bleError == BLEConnectivityErrorState.NONE) {
            if (diffuserSetupViewModel.isConnectedToBLEDevice()) {
                updateOnBoardingScreenState(BLECarDiffuserScreenState.Initial)
                diffuserSetupViewModel.displayProgressOnFragranceChange = false
                onContinueButtonClicked()
            } else {
                connectToDiffuser(diffuserSetupViewModel.diffuserMACAddress)
            }
        } else {
            updateOnBoardingScreenState(BLECarDiffuserScreenState.BLEError(bleError))
        }
    }

    // Starting at INITIAL lets the first Online report hide the bar quietly, without the brief
    // back-online message.
    var networkConnectedStatusBarState by
        remember { mutableStateOf(NetworkConnectivityStatusBarState.INITIAL) }

    // The observer is registered per lifecycle owner and removed in onDispose. Each event first
    // derives a Bluetooth-disabled error when there is no BLE link and the adapter is off, and
    // also pushes that error to the view model.
    DisposableEffect(lifecycleOwner) {
        val lifeCycleEventObserver = LifecycleEventObserver { _, event ->
            var currentBLEError: BLEConnectivityErrorState? =
                if (!diffuserSetupViewModel.isConnectedToBLEDevice() && !isBluetoothEnabled(context)) {
                    BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR.also {
                        diffuserSetupViewModel.updateGenericScreenState(BLECarDiffuserScreenState.BLEError(it))
                    }
                } else {
                    null
                }
            // An error already on screen replaces the derived value. So a time-out shown earlier
            // keeps the resume reconnect below from firing, even when the adapter check above
            // found Bluetooth off.
            if (onBoardingScreenState is BLECarDiffuserScreenState.BLEError) {
                currentBLEError =
                    (onBoardingScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
            }

            // On create, the view model's screen state and fragrance collectors are started. Then
            // either cartridge details are requested from the already connected diffuser, or that
            // command is stored as pending and a connect begins. The connection effect runs the
            // pending command once the new link reports its MTU change.
            if (event == Lifecycle.Event.ON_CREATE) {
                diffuserSetupViewModel.observeCarDiffuserScreenState()
                diffuserSetupViewModel.collectFragranceDetails()

                if (diffuserSetupViewModel.isConnectedToBLEDevice() &&
                    diffuserConnectionState is BLEDeviceConnectivityState.Connected
                ) {
                    executeGetFragranceCartridgeDetailsCommand(
                        diffuserConnectionState as BLEDeviceConnectivityState.Connected,
                        true,
                        false
                    )
                } else {
                    updateBLECommandToExecuteAfterReConnectState(
                        BLECommandToExecuteAfterReConnect.BLEGetFragranceCartridgeDetailsCommand
                    )
                    diffuserSetupViewModel.connect(diffuserSetupViewModel.diffuserMACAddress)
                }
            }

            if (event == Lifecycle.Event.ON_RESUME) {
                // From the first resume on, fragrance changes show progress. cartridgeSheetDismiss
                // and the continue path set the flag back to false before leaving the step.
                diffuserSetupViewModel.displayProgressOnFragranceChange = true
            }

            // Reconnect on resume once Bluetooth is back on and the permissions are granted
            if (event == Lifecycle.Event.ON_RESUME &&
                currentBLEError == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                context.checkBLEPermissions() == BLEConnectivityErrorState.NONE
            ) {
                // The check needs both a Bluetooth-disabled error and granted permissions, so
                // resuming after the user switches Bluetooth back on reconnects without a tap.
                connectToDiffuser(diffuserSetupViewModel.diffuserMACAddress)
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifeCycleEventObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifeCycleEventObserver)
        }
    }

    // Only STATE_TURNING_OFF acts here, and a missing extra defaults to ERROR and is ignored. The
    // link is torn down before the adapter goes off, the cartridge command is queued for the next
    // connect, and a Bluetooth-disabled error is shown, which the resume check above later turns
    // into a reconnect.
    BroadCastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED) { intent ->
        if (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) ==
            BluetoothAdapter.STATE_TURNING_OFF
        ) {
            clean()
            closeGATT()
            updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.BLEGetFragranceCartridgeDetailsCommand)
            updateOnBoardingScreenState(BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR))
        }
    }

    // The effect is keyed on the boolean, so it restarts only when connectivity flips. A flip
    // during the 3000 ms delay cancels this run before the bar is hidden or any pending request is
    // retried.
    LaunchedEffect(key1 = isConnectedToNetwork) {
        if (!isConnectedToNetwork) {
            networkConnectedStatusBarState = NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS
        } else if (networkConnectedStatusBarState == NetworkConnectivityStatusBarState.INITIAL) {
            networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
        } else {
            // Back online: show the status briefly, then retry a pending fragrance details request
            networkConnectedStatusBarState = NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
            delay(3000)
            networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
            // A fragrance lookup left pending as GetFragranceDetails is run with the code it
            // carries and then set to None, so it runs at most once per return to online.
            if (bleCommandToExecuteAfterReConnectState is BLECommandToExecuteAfterReConnect.GetFragranceDetails) {
                getFragranceDetails(
                    (bleCommandToExecuteAfterReConnectState as BLECommandToExecuteAfterReConnect.GetFragranceDetails).fragranceCode,
                    diffuserSetupViewModel.displayProgressOnFragranceChange
                )
                updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.None)
            }
        }
    }

    // For a fragrance response, a known fragrance closes any open sheet, and every
    // DataFragranceEntity response is logged as a fragrance added. expectedLifeHours falls back to
    // 30 when it is missing or not positive: null or 0 becomes "30", while 720 stays "720".
    LaunchedEffect(key1 = onBoardingScreenState) {
        if (onBoardingScreenState is BLECarDiffuserScreenState.Response<*>) {
            val response = (onBoardingScreenState as BLECarDiffuserScreenState.Response<*>).response
            if (response is DataFragranceEntity) {
                val expectedLifeHours = response.expectedLifeHours?.takeIf { it > 0 } ?: 30
                if (!response.isUnknown()) {
                    hideBottomSheet(true)
                }
                // Brand and square image URL default to empty strings, and the wear time is the
                // view model's runtime converted to Long.
                diffuserSetupViewModel.logFragranceAdded(
                    CarSetupFlowMapper.map(carSetupFlow),
                    DiffuserFragranceSetUpData(
                        fragranceWearTime = diffuserSetupViewModel.diffuserRuntime.toLong(),
                        expectedLifeHours = expectedLifeHours.toString(),
                        brandName = response.brand ?: "",
                        fragranceName = response.name,
                        fragranceCode = response.fragranceVialCode,
                        sqImgUrl = response.squareImageUrl ?: ""
                    )
                )
            }
        }
    }

    LaunchedEffect(key1 = diffuserConnectionState) {

        // Only the Default connected, Error and Disconnected states act here. Every other
        // connection state leaves the screen unchanged.
        when (val connectionState = diffuserConnectionState) {
            is BLEDeviceConnectivityState.Connected.Default -> {
                // Reset BLEReconnectAttempt to 0
                bleConnectionAttemptCount.intValue = 0
                if (connectionState.wasMtuChanged) {
                    // Put Generic State back to Initial
                    updateOnBoardingScreenState(BLECarDiffuserScreenState.Initial)
                    // If we have any BLEFragranceDetails commands to be executed after MTU exchange,
                    // execute them.
                    if (bleCommandToExecuteAfterReConnectState == BLECommandToExecuteAfterReConnect.BLEGetFragranceCartridgeDetailsCommand) {
                        // Start observing state of ui
                        diffuserSetupViewModel.observeCarDiffuserScreenState()
                        // Collect fragrance details
                        diffuserSetupViewModel.collectFragranceDetails()
                        // Get fragrance details
                        executeGetFragranceCartridgeDetailsCommand(
                            connectionState,
                            true,
                            true
                        )
                        // Reset command to None
                        updateBLECommandToExecuteAfterReConnectState(
                            BLECommandToExecuteAfterReConnect.None
                        )
                    }
                }
            }

            is BLEDeviceConnectivityState.Error -> {
                // An already shown BLE error is replaced when the connection reports a different one.
                if (onBoardingScreenState is BLECarDiffuserScreenState.BLEError &&
                    (diffuserConnectionState as BLEDeviceConnectivityState.Error).errorState != (onBoardingScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                ) {
                    // This update happens only when an error is already on screen. An Error
                    // connection state that arrives while no BLEError is showing is not surfaced
                    // by this branch.
                    updateOnBoardingScreenState(
                        BLECarDiffuserScreenState.BLEError(
                            (diffuserConnectionState as BLEDeviceConnectivityState.Error).errorState
                        )
                    )
                }
            }

            is BLEDeviceConnectivityState.Disconnected -> {
                // A disconnect during Initial, Progress or a Response becomes a time-out error,
                // and the cartridge command is queued for the reconnect. An error already on
                // screen is left as it is, so the attempt counter is not raised for it again.
                if (onBoardingScreenState is BLECarDiffuserScreenState.Initial
                    ||
                    onBoardingScreenState is BLECarDiffuserScreenState.Progress
                    ||
                    onBoardingScreenState is BLECarDiffuserScreenState.Response<*>
                ) {
                    clean()
                    updateBLECommandToExecuteAfterReConnectState(BLECommandToExecuteAfterReConnect.BLEGetFragranceCartridgeDetailsCommand)
                    updateOnBoardingScreenState(
                        BLECarDiffuserScreenState.BLEError(
                            BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                        )
                    )
                }
            }

            else -> Unit
        }
    }

    // Each time the screen state changes to a time-out error, the attempt counter goes up by one.
    // Other errors leave the counter unchanged.
    LaunchedEffect(key1 = onBoardingScreenState) {
        if (onBoardingScreenState is BLECarDiffuserScreenState.BLEError &&
            (onBoardingScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState ==
            BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
        ) {
            bleConnectionAttemptCount.intValue += 1
        }
    }

    // When the fragrance state becomes InsertFragrance or Progress, any open sheet is closed. The
    // detected and unknown states leave the sheet alone.
    LaunchedEffect(key1 = carDiffuserFragranceInfoScreenState) {
        when (carDiffuserFragranceInfoScreenState) {
            DiffuserFragranceInfoCarScreenState.InsertFragrance, DiffuserFragranceInfoCarScreenState.Progress -> {
                hideBottomSheet(true)
            }

            else -> Unit
        }
    }

    // Back press is ignored while an unknown fragrance is detected
    BackHandler {
        // For every other state, the first back press closes an open sheet, and a press with no
        // visible sheet leaves the step.
        if (carDiffuserFragranceInfoScreenState !is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected) {
            cartridgeSheetDismiss()
        }
    }

    // IME insets are applied on the modifier, and the content insets cover IME plus safe drawing
    // areas. The resulting contentPadding is passed to the top bar column and the status bar.
    // While an unknown fragrance is detected, sheet gestures are turned off, matching the ignored
    // back press, so that sheet can be left only through its own actions.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(insets = WindowInsets.ime),
        bottomBar = {},
        contentWindowInsets = WindowInsets.ime.union(WindowInsets.safeDrawing),
        containerColor = PuraTheme.colors.background
    ) { contentPadding ->
        ModalBottomSheetLayout(
            sheetContent = {
                Box(
                    modifier = Modifier.heightIn(min = 1.dp, max = getScreenDimensionsWithoutStatusBar())
                ) {
                    // The sheet body is composed only while a type is set. With a null type the
                    // sheet holds an empty box at least 1 dp tall.
                    sheetType?.let { type ->
                        DiffuserFragranceCartridgeSetupBottomSheetContent(
                            onDismiss = onContinueButtonClicked,
                            type = type,
                            onWhenToReplace = showBottomSheet,
                            onInsertTipsDismissed = hideBottomSheet,
                            onAnalytics = diffuserSetupViewModel::logEvent,
                            fragranceLowEducationBottomSheetData = FragranceLowEducationBottomSheetData(
                                diffuserModel = setupFragranceType,
                                diffuserName = diffuserSetupViewModel.diffuserName,
                                fragranceBayOneName = diffuserDetailsData.fragranceName,
                                fragranceBayOneSquareImageURL = diffuserDetailsData.sqImgUrl,
                                fragranceBayOneExpectedLifeHours = diffuserDetailsData.expectedLifeHours.toString()
                            )
                        )
                        // Only the when-to-replace sheet logs a screen event, using the mapped
                        // diffuser analytics type and the onboarding app flow.
                        val screenEvent = when (sheetType) {
                            CarFragranceSetupSheetType.WHEN_TO_REPLACE_FRAGRANCES -> FragranceLowEducationSheetScreenEvent(
                                DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFragranceType),
                                AnalyticsAppFlow.ONBOARDING
                            )

                            else -> null
                        }
                        screenEvent?.let {
                            AnalyticsScreenLog(it, LocalLifecycleOwner.current)
                        }
                    }
                }
            },
            sheetState = sheetState,
            onDismiss = {
                hideBottomSheet(false)
                sheetType = null
            },
            sheetBackgroundColor =
            when (sheetType) {
                // The education sheet uses its own container color, and every other sheet uses the
                // theme surface color.
                CarFragranceSetupSheetType.WHEN_TO_REPLACE_FRAGRANCES -> {
                    colorResource(id = R.color.fragrance_low_education_card_container_color)
                }

                else -> PuraTheme.colors.surface
            },
            sheetGesturesEnabled =
            carDiffuserFragranceInfoScreenState
                    !is
                    DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected
        ) {
            // The background image and puck URL come from the fragrance detail in both detected
            // states. Every other state gets an empty URL.
            val backgroundImgUrl = when (carDiffuserFragranceInfoScreenState) {
                is DiffuserFragranceInfoCarScreenState.FragranceDetected ->
                    (carDiffuserFragranceInfoScreenState as DiffuserFragranceInfoCarScreenState.FragranceDetected)
                        .fragranceDetail.backgroundImageUrl

                is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected ->
                    (carDiffuserFragranceInfoScreenState as DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected)
                        .fragranceDetail.backgroundImageUrl

                else -> ""
            }
            val fragrancePuckURL = when (carDiffuserFragranceInfoScreenState) {
                is DiffuserFragranceInfoCarScreenState.FragranceDetected ->
                    (carDiffuserFragranceInfoScreenState as DiffuserFragranceInfoCarScreenState.FragranceDetected)
                        .fragranceDetail.vialUrl

                is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected ->
                    (carDiffuserFragranceInfoScreenState as DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected)
                        .fragranceDetail.vialUrl

                else -> ""
            }
            // For a detected fragrance, the image is drawn at 75% opacity over a solid color box
            // and under a dark gradient, and the top bar icons switch to white. Other states show
            // the image at full opacity with no overlay.
            val backgroundAlpha =
                if (carDiffuserFragranceInfoScreenState is DiffuserFragranceInfoCarScreenState.FragranceDetected) 0.75f else 1.0f
            Box(
                modifier = Modifier.fillMaxSize()
            ) {
                if (carDiffuserFragranceInfoScreenState is DiffuserFragranceInfoCarScreenState.FragranceDetected) {
                    Box(
                        modifier = Modifier
                            .background(colorResource(id = R.color.default_diffuser_control_bg_color))
                            .fillMaxSize()
                    )
                }
                AsyncImageWithLoading(
                    Modifier
                        .fillMaxSize()
                        .alpha(backgroundAlpha),
                    backgroundImgUrl,
                    "",
                ) { painter ->
                    Image(painter = painter, contentDescription = "", contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                }
                if (carDiffuserFragranceInfoScreenState is DiffuserFragranceInfoCarScreenState.FragranceDetected) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(
                                Brush.linearGradient(
                                    listOf(
                                        colorResource(id = R.color.transparent),
                                        colorResource(id = R.color.black_alpha_15),
                                        colorResource(id = R.color.black_alpha_75)
                                    )
                                )
                            )
                    )
                }
                // The network status bar appears only on the insert fragrance screen. It is pinned
                // to the bottom and raised with zIndex above the crossfaded content.
                if (carDiffuserFragranceInfoScreenState is DiffuserFragranceInfoCarScreenState.InsertFragrance) {
                    NetworkConnectivityStatusBar(
                        networkConnectedStatusBarState,
                        Modifier
                            .align(Alignment.BottomCenter)
                            .zIndex(1f)
                            .padding(contentPadding)
                    )
                }
                // A null fragrance state shows only the background. Each change crossfades over
                // 500 ms, and the content reads the crossfade's own state argument, so the
                // outgoing screen keeps drawing its old state while it fades.
                carDiffuserFragranceInfoScreenState?.let { screenState ->
                    Crossfade(
                        targetState = screenState,
                        animationSpec = tween(durationMillis = 500),
                        label = "screen_transition"
                    ) { state ->
                        Column(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(contentPadding)
                        ) {
                            TopNavigationBar(
                                Modifier.onboardingTopBarModifier(),
                                onBackClick = onBackClick,
                                onCloseClick = onCloseClicked,
                                iconsTintColor = if (state is DiffuserFragranceInfoCarScreenState.FragranceDetected) {
                                    colorResource(id = R.color.white)
                                } else {
                                    PuraTheme.colors.onSurface
                                }
                            )
                            // The continue action passed down is the permission and connection
                            // check, not onContinueButtonClicked itself.
                            DiffuserFragranceInfoMainContent(
                                currentScreenState = state,
                                onContinueButtonClicked = onSetupFragranceDetailsRetryClicked,
                                showBottomSheet = showBottomSheet,
                                diffuserFragranceInfoCarData = setupFragranceInfoData,
                                fragrancePuckURL = fragrancePuckURL
                            )
                        }
                    }
                }

                if (onBoardingScreenState is BLECarDiffuserScreenState.BLEError) {
                    // The dialog type depends on the attempt count. At 5 or fewer time-outs it
                    // offers reconnect and exit. From 6 on it offers only restart setup, which
                    // exits onboarding.
                    val alertDialogDetails = if (bleConnectionAttemptCount.intValue > 5) {
                        BLEConnectivityErrorAlertDialogDetails(
                            BLEConnectivityErrorDialogType.RESTART_SETUP,
                            AlertDialogDetails(
                                primaryButtonDetails = PrimaryButtonDetails(
                                    buttonDetails = ButtonDetails(action = onExitCarOnboarding)
                                )
                            )
                        )
                    } else {
                        // The reconnect action closes the GATT, resets the screen, queues the
                        // cartridge command and connects. The details are then fetched when the
                        // new link reports its MTU change.
                        BLEConnectivityErrorAlertDialogDetails(
                            BLEConnectivityErrorDialogType.RECONNECT,
                            AlertDialogDetails(
                                primaryButtonDetails = PrimaryButtonDetails(
                                    buttonDetails = ButtonDetails(
                                        action = {
                                            closeGATT()
                                            updateOnBoardingScreenState(BLECarDiffuserScreenState.Initial)
                                            updateBLECommandToExecuteAfterReConnectState(
                                                BLECommandToExecuteAfterReConnect.BLEGetFragranceCartridgeDetailsCommand
                                            )
                                            connectToDiffuser(diffuserSetupViewModel.diffuserMACAddress)
                                        }
                                    )
                                ),
                                secondaryButtonDetails = ButtonDetails(action = onExitCarOnboarding)
                            )
                        )
                    }
                    // The error sheet is shown over the content for every BLE error kind. It gets
                    // onRetry plus the same reconnect lambda for two of its actions, along with
                    // the dialog details chosen above.
                    CarDiffuserConnectivityErrorSheetScreen(
                        (onBoardingScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState,
                        onRetry,
                        reconnectToDiffuser,
                        reconnectToDiffuser,
                        alertDialogDetails
                    )
                }

                // The reconnecting overlay appears only while the screen is in Progress and the
                // diffuser is being discovered or connecting. It sits on top of everything else in
                // this box.
                if (onBoardingScreenState is BLECarDiffuserScreenState.Progress) {
                    if (diffuserConnectionState is BLEDeviceConnectivityState.Discovered ||
                        diffuserConnectionState is BLEDeviceConnectivityState.Connecting
                    ) {
                        // The click handler keeps touches from reaching the content underneath
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .clickable(enabled = true) {},
                            contentAlignment = Alignment.Center
                        ) {
                            ReconnectingToDiffuserScreen(onCloseClicked)
                        }
                    }
                }
            }
        }
    }
}

/**
 * This chooses the body for one fragrance state and logs that state's screen event. The unknown
 * fragrance state reuses the insert screen and opens the unknown sheet. The Error state draws
 * nothing.
 */
@Composable
fun DiffuserFragranceInfoMainContent(
    currentScreenState: DiffuserFragranceInfoCarScreenState,
    onContinueButtonClicked: () -> Unit,
    showBottomSheet: (CarFragranceSetupSheetType) -> Unit,
    diffuserFragranceInfoCarData: DiffuserFragranceInfoCarData,
    fragrancePuckURL: String
) {
    val carSetupFlow = CarSetupFlowLocal.current

    when (currentScreenState) {
        is DiffuserFragranceInfoCarScreenState.Progress -> {
            AnalyticsScreenLog(
                CarOnboarding.LoadingFragranceScreen(
                    CarSetupFlowMapper.map(carSetupFlow),
                    DiffuserAnalyticsMapper.map(carSetupFlow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
                ),
                LocalLifecycleOwner.current
            )
            ProgressPlaceholderSmall(
                modifier = Modifier.fillMaxSize()
            )
            return
        }

        is DiffuserFragranceInfoCarScreenState.FragranceDetected -> {
            AnalyticsScreenLog(
                CarOnboarding.FragranceDetectedScreen(
                    CarSetupFlowMapper.map(carSetupFlow),
                    DiffuserAnalyticsMapper.map(carSetupFlow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
                ),
                LocalLifecycleOwner.current
            )

            CarFragranceInsertedScreen(
                fragrancePuckURL,
                onContinueButtonClicked,
                {
                    // The info action on the detected screen opens the when-to-replace education
                    // sheet.
                    showBottomSheet(CarFragranceSetupSheetType.WHEN_TO_REPLACE_FRAGRANCES)
                },
                currentScreenState,
                diffuserFragranceInfoCarData
            )
        }

        is DiffuserFragranceInfoCarScreenState.InsertFragrance -> {
            AnalyticsScreenLog(
                CarOnboarding.InsertFragranceScreen(
                    CarSetupFlowMapper.map(carSetupFlow),
                    DiffuserAnalyticsMapper.map(carSetupFlow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
                ),
                LocalLifecycleOwner.current
            )

            CarInsertFragranceScreen(
                {
                    showBottomSheet(CarFragranceSetupSheetType.INSERT_TIPS)
                },
                currentScreenState,
                diffuserFragranceInfoCarData
            )
        }

        is DiffuserFragranceInfoCarScreenState.UnknownFragranceDetected -> {
            // Because the effect is keyed on the state, the unknown sheet opens once per new
            // UnknownFragranceDetected value rather than on every recomposition.
            LaunchedEffect(currentScreenState) {
                showBottomSheet(CarFragranceSetupSheetType.UNKNOWN_FRAGRANCE)
            }
            // Behind the sheet, the insert screen is drawn with InsertFragrance rather than the
            // unknown state, so it shows the plain insert content.
            CarInsertFragranceScreen(
                {
                    showBottomSheet(CarFragranceSetupSheetType.INSERT_TIPS)
                },
                DiffuserFragranceInfoCarScreenState.InsertFragrance,
                diffuserFragranceInfoCarData
            )
        }

        is DiffuserFragranceInfoCarScreenState.Error -> Unit
    }
}

/**
 * This maps each sheet type to its body. The two help sheets close through onInsertTipsDismissed,
 * which hides the sheet. The unknown sheet's dismiss goes to onDismiss, which the caller binds to
 * its continue callback. The unknown sheet's help action swaps the open sheet to the unknown help
 * type through onWhenToReplace, which the caller binds to showBottomSheet.
 */
@Composable
private fun DiffuserFragranceCartridgeSetupBottomSheetContent(
    onDismiss: () -> Unit,
    type: CarFragranceSetupSheetType,
    onWhenToReplace: (CarFragranceSetupSheetType) -> Unit,
    onInsertTipsDismissed: (Boolean) -> Unit,
    onAnalytics: (AnalyticsEvent) -> Unit,
    fragranceLowEducationBottomSheetData: FragranceLowEducationBottomSheetData
) {
    val uriHandler = LocalUriHandler.current
    when (type) {
        CarFragranceSetupSheetType.WHEN_TO_REPLACE_FRAGRANCES -> {
            FragranceLowEducationBottomSheetTemplate(
                fragranceLowEducationBottomSheetData
            )
        }

        CarFragranceSetupSheetType.INSERT_TIPS -> {
            InsertFragranceTipsSheet(
                { onInsertTipsDismissed(false) },
                {
                    // Both help sheets open the car diffuser FAQ URL read from remote feature
                    // flags through the platform URI handler.
                    uriHandler.openUri(FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.faq)
                },
                onAnalytics
            )
        }

        CarFragranceSetupSheetType.UNKNOWN_FRAGRANCE -> {
            UnknownFragranceSheet(
                onDismiss,
                {
                    onWhenToReplace(CarFragranceSetupSheetType.UNKNOWN_FRAGRANCE_HELP)
                },
                onAnalytics
            )
        }

        CarFragranceSetupSheetType.UNKNOWN_FRAGRANCE_HELP -> {
            UnknownFragranceHelpSheet(
                { onInsertTipsDismissed(false) },
                {
                    uriHandler.openUri(FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.faq)
                },
                onAnalytics
            )
        }
    }
}

/**
 * This renders the low fragrance education sheet on its own with fixed sample data inside the
 * theme.
 */
@Preview(showBackground = true)
@Composable
private fun DiffuserFragranceInfoCarV1ContentPreview() {
    PuraTheme {
        FragranceLowEducationBottomSheetTemplate(
            FragranceLowEducationBottomSheetData(
                diffuserModel = DiffuserModel.PURA_CAR,
                diffuserName = "Bridgerton Fake Premium Diffuser",
                fragranceBayOneName = "Void",
                fragranceBayOneSquareImageURL = "https://images.example/fragrance_lg.png",
                fragranceBayOneExpectedLifeHours = "1200",
            )
        )
    }
}
