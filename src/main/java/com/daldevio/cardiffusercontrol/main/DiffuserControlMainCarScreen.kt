/*
 * Renders the main control screen for one car diffuser over Bluetooth Low Energy and drives that
 * connection from the screen's lifecycle. The screen state comes from flows on
 * CarDiffuserController, and user actions go back to it through method references. Lifecycle
 * events, Bluetooth adapter broadcasts and keyed effects all push connection and error state into
 * the controller. The controller's screen state then picks which surface is drawn: a connectivity
 * error dialog, or the main content over an animated background, with an unable-to-connect overlay
 * on top. One BottomSheetHandler holds the stack of sheet types, which is shared by back handling,
 * the sheet content and the close rules. Connecting always runs the same order: start this
 * diffuser's observation, then start all observations, then connect.
 */
package com.daldevio.cardiffusercontrol.main

import androidx.lifecycle.compose.LocalLifecycleOwner
import android.bluetooth.BluetoothAdapter
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.CarDiffuserMainControlScreen
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.isTimeOutOrUnknownError
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.baseui.utility.joinFirstTwoParts
import com.daldevio.cardiffusercontrol.starCarDiffuserObservation
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.bleapi.car.utility.getBLECarDiffuserFanIntensityName
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.main.navigation.ActionOnInitialConnection
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.cardiffusercontrol.utility.DiffuserControlMainCarScreenBottomSheetType
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.components.CarDiffuserConnectivityErrorDialog
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeData
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialog
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ScentNotesBottomSheet
import com.daldevio.designsystem.components.ScentNotesBottomSheetData
import com.daldevio.designsystem.components.SystemBarsAppearance
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.isGestureNavigation
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeBottomSheet
import com.skydoves.landscapist.glide.GlideImage
import com.skydoves.landscapist.glide.GlideImageState
import kotlinx.coroutines.delay
import unnamed.BackHandler
import dev.chrisbanes.haze.HazeState
import com.daldevio.base.R
import unnamed.CarUnknownFragranceHelpBottomSheet
import unnamed.ConnectionTipsBottomSheet
import com.skydoves.landscapist.ImageOptions
import unnamed.LocalCarControlFlow
import unnamed.UnableToConnectToDiffuserScreen
import dev.chrisbanes.haze.haze

/**
 * Each controller flow is collected with lifecycle awareness, so every new value recomposes the
 * screen. Controller methods are wrapped with rememberUpdatedState. The lifecycle observer, the
 * effects and the lambdas are created once, but they still call the methods of whichever
 * controller was passed most recently.
 */
@Composable
fun DiffuserControlMainCarScreen(
    leaveDiffuserController: () -> Unit,
    onSettingsIconClicked: () -> Unit,
    onSwapFragrance: (SwapFragranceActionType) -> Unit,
    onUpdateNowClicked: () -> Unit,
    carDiffuserController: CarDiffuserController,
    diffuserID: String,
    actionOnInitialConnection: ActionOnInitialConnection? = null
) {
    val context = LocalContext.current
    // The diffuser model comes from a composition local, not from the controller. It goes to the
    // bottom sheets, the content and the unable-to-connect overlay.
    val diffuserModel = LocalCarControlFlow.current.diffuserType
    val diffuserConnectionState by carDiffuserController.diffuserConnectionState.collectAsStateWithLifecycle()
    val carFragranceControlActionNotification by carDiffuserController.carFragranceControlActionNotification.collectAsStateWithLifecycle()
    val diffuserFragranceIntensity by carDiffuserController.diffuserFragranceIntensity.collectAsStateWithLifecycle()
    val diffuserControllerScreenState by carDiffuserController.carDiffuserScreenState.collectAsStateWithLifecycle()
    val diffuserDetailsData by carDiffuserController.diffuserDetailsData.collectAsStateWithLifecycle()
    val isCalledFromDiffuserListScreen by carDiffuserController.isCalledFromDiffuserListScreen.collectAsStateWithLifecycle()
    val diffuserBatteryDetailsData by carDiffuserController.diffuserBatteryDetailsData.collectAsStateWithLifecycle()
    // While this is true, the unable-to-connect overlay cannot appear. The timeout-error effect
    // below sets it to false.
    val isOnCreate by carDiffuserController.isOnCreate.collectAsStateWithLifecycle()
    val diffuserConnectionButtonCarStatusType by carDiffuserController.diffuserConnectionButtonCarStatusType.collectAsStateWithLifecycle()
    val diffuserControlBannersPriorityList by carDiffuserController.diffuserControlBannersPriorityList.collectAsStateWithLifecycle()
    // This is read only by the effect that runs once on first composition. A later change to this
    // value does not start the initial action again.
    val isCallActionOnInitialRedirectReady by carDiffuserController.isCallActionOnInitialRedirectReady.collectAsStateWithLifecycle()
    val updateDiffuserConnectionButtonCarStatusType by rememberUpdatedState(carDiffuserController::updateDiffuserConnectionButtonCarStatusType)
    val updateFragranceIntensity by rememberUpdatedState(carDiffuserController::updateFragranceIntensity)
    val updateIsCalledFromDiffuserListScreenState by rememberUpdatedState(carDiffuserController::updateIsCalledFromDiffuserListScreenState)
    val updateOnCreateState by rememberUpdatedState(carDiffuserController::updateOnCreateState)
    val updateDiffuserControlBannersPriorityList by rememberUpdatedState(carDiffuserController::updateDiffuserControlBannersPriorityList)
    // This is a function, not collected state, so the connection check runs anew at each call
    // site, including inside callbacks.
    val isConnectedToBLEDevice by rememberUpdatedState(carDiffuserController::isConnectedToBLEDevice)
    val closeGATT by rememberUpdatedState(carDiffuserController::closeGATT)
    val connectToBLEDiffuser by rememberUpdatedState(carDiffuserController::connectToDiffuser)
    val disconnectFromBLEDiffuser by rememberUpdatedState(carDiffuserController::disconnectFromDiffuser)
    val disconnectFromBLEDiffuserBlocking by rememberUpdatedState(carDiffuserController::disconnectFromDiffuserBlocking)
    val starCarDiffuserObservation by rememberUpdatedState(carDiffuserController::starCarDiffuserObservation)
    val updateDiffuserControllerScreenState by rememberUpdatedState(carDiffuserController::updateGenericScreenState)
    val executeSetFragranceIntensityCommand by rememberUpdatedState(carDiffuserController::executeSetFragranceIntensityCommand)
    // This is true only when fragranceCode is null; a blank code still counts as detected here.
    // The derived state is keyed on diffuserDetailsData, so each new details object rebuilds it.
    val isNoFragranceDetected by remember(diffuserDetailsData) { derivedStateOf { diffuserDetailsData.fragranceCode == null } }
    // Back, the overlay's own callbacks, and the effect keyed on screen and connection state all
    // clear this flag. Only that effect sets it to true.
    var displayUnableToConnectScreen by remember { mutableStateOf(false) }
    // This flag arms the unable-to-connect overlay. The content's connect button and the overlay's
    // retry callback set it, and the effect clears it as soon as the overlay is shown.
    var wasConnectButtonClickedSinceUnableToConnectScreen by remember { mutableStateOf(false) }
    val bottomSheetStateHandler = rememberBottomSheetHandler<DiffuserControlMainCarScreenBottomSheetType>(skipHalfExpanded = true)
    val lifecycleOwner = LocalLifecycleOwner.current
    // The order matters: first observe this diffuser by diffuserID, then start all controller
    // observations, then connect to the address built by joinFirstTwoParts. This runs on start
    // when the screen was opened from the list, on resume after Bluetooth comes back, and from
    // both buttons of the connectivity error dialog.
    val initializeView = {
        starCarDiffuserObservation(diffuserID)
        carDiffuserController.startAllObservations()
        connectToBLEDiffuser(diffuserID.joinFirstTwoParts(), true)
    }
    val leaveDiffuserScreen = { leaveDiffuserController() }
    // Banners are sorted in ascending priorityValue, so priorities 3, 1 and 2 render in the order
    // 1, 2, 3. The sort runs again only when the collected list changes.
    val sortedDiffuserControlBannersPriorityList by remember(diffuserControlBannersPriorityList) {
        derivedStateOf { diffuserControlBannersPriorityList.sortedBy { it.priorityValue } }
    }
    var isShowFragranceRuntimeDialog by remember { mutableStateOf(false) }
    val showFragranceRuntimeDialog = { isShowFragranceRuntimeDialog = true }
    val blurState = remember { HazeState() }
    // Leaving the screen and opening settings both go through this single debouncer, built with an
    // 1800 ms window.
    val composeDebouncer = rememberClickDebouncer(debounceTimeMillis = 1800L)
    // Back is handled in order: close sheets, then the overlay, then leave the screen. If the
    // sheet is already hidden but the handler still has a current type, the stack is cleared
    // first, so a stale entry cannot absorb the press. The next check then finds no current sheet
    // and falls through.
    val onBack: () -> Unit = {
        if (!bottomSheetStateHandler.sheetState.isVisible() && bottomSheetStateHandler.current != null) {
            bottomSheetStateHandler.clearBackStack()
        }
        if (bottomSheetStateHandler.current != null) {
            bottomSheetStateHandler.goBack()
        } else if (displayUnableToConnectScreen) {
            displayUnableToConnectScreen = false
        } else {
            // When the device is not connected, the screen state is reset to Initial before
            // leaving, so the error state does not carry over to the next visit.
            if (!isConnectedToBLEDevice()) {
                updateDiffuserControllerScreenState(BLECarDiffuserScreenState.Initial)
            }
            // Setting this to true makes the next ON_START run initializeView again, as it does on
            // an entry from the diffuser list.
            updateIsCalledFromDiffuserListScreenState(true)
            composeDebouncer.debounce {
                leaveDiffuserController()
            }
        }
    }
    val onSettingsClicked = {
        composeDebouncer.debounce {
            onSettingsIconClicked()
        }
    }
    // The system back gesture and button go to the same onBack the content's back control uses.
    BackHandler { onBack() }
    // A missing fragrance code is logged as an empty sku.
    val carDiffuserMainControlScreen = CarDiffuserMainControlScreen(
        sku = diffuserDetailsData.fragranceCode ?: "",
        fragranceRemaining = diffuserDetailsData.fragranceHoursRemaining,
    )
    AnalyticsScreenLog(
        screenEvent = carDiffuserMainControlScreen,
        lifecycleOwner = LocalLifecycleOwner.current,
    )
    // This closes the runtime key dialog when the fragrance disappears. It runs only when the
    // derived boolean flips, and on first composition.
    LaunchedEffect(isNoFragranceDetected) {
        if (isNoFragranceDetected && isShowFragranceRuntimeDialog) {
            isShowFragranceRuntimeDialog = false
        }
    }
    // The observer is registered on the current lifecycle owner and removed on dispose, or when
    // the owner changes. It reads carDiffuserController.carDiffuserScreenState.value and checks
    // permissions at each event, so it acts on values from the moment of the event, not from the
    // last recomposition.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            val bLECarDiffuserScreenState = carDiffuserController.carDiffuserScreenState.value
            val bLEConnectivityErrorState = if (bLECarDiffuserScreenState is BLECarDiffuserScreenState.BLEError) {
                bLECarDiffuserScreenState.bleConnectivityErrorState
            } else null
            val permissionGateBLEConnectivityErrorState = context.checkBLEPermissions()
            if (event == Lifecycle.Event.ON_CREATE) {
                carDiffuserController.resetCarFragranceControlActionNotification()
            }
            if (event == Lifecycle.Event.ON_START) {
                // Any permission result other than NONE becomes a BLEError, and the start handling
                // stops there, so no connection is attempted without permissions.
                if (permissionGateBLEConnectivityErrorState != BLEConnectivityErrorState.NONE) {
                    updateDiffuserControllerScreenState(BLECarDiffuserScreenState.BLEError(
                        bleConnectivityErrorState = permissionGateBLEConnectivityErrorState
                    ))
                    return@LifecycleEventObserver
                }
                // The collected value is read through its delegate when the event fires. Back sets
                // it to true and the timeout branch sets it to false.
                if (isCalledFromDiffuserListScreen) {
                    initializeView()
                    return@LifecycleEventObserver
                }
            } else if (event == Lifecycle.Event.ON_RESUME) {
                // On resume, the initial fragrance data is set through
                // setInitialFragranceDataIfFruckIsEmpty before any reconnect.
                carDiffuserController.setInitialFragranceDataIfFruckIsEmpty()
                // Reconnect once Bluetooth has been turned back on while the screen was in the background
                if (bLEConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR &&
                    permissionGateBLEConnectivityErrorState == BLEConnectivityErrorState.NONE) {
                    // Both conditions must hold. Example: the screen held BLUETOOTH_DISABLED_ERROR
                    // and permissions now return NONE, so it reconnects. Any other prior error
                    // state, or a failed permission check, leaves the screen as it is.
                    initializeView()
                }
            }
        }

        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        }
    }
    // While the overlay is shown and no connect tap has followed, it stays shown whatever the
    // state does. Otherwise it is shown only when: the screen is in BLEError, the connection is
    // Discovered or has a connection-timeout error, isOnCreate is false, and a connect tap came
    // first. Example: the user taps connect, then the connection times out, so the overlay shows.
    LaunchedEffect(diffuserControllerScreenState, diffuserConnectionState) {
        if (!wasConnectButtonClickedSinceUnableToConnectScreen && displayUnableToConnectScreen) {
            return@LaunchedEffect
        }
        displayUnableToConnectScreen = diffuserControllerScreenState is BLECarDiffuserScreenState.BLEError &&
            (diffuserConnectionState is BLEDeviceConnectivityState.Discovered ||
                (diffuserConnectionState is BLEDeviceConnectivityState.Error &&
                    (diffuserConnectionState as BLEDeviceConnectivityState.Error).errorState ==
                    BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)) &&
            !isOnCreate && wasConnectButtonClickedSinceUnableToConnectScreen
        // Disarming here means later state changes hit the early return, and the overlay stays up
        // until the user acts on it.
        if (displayUnableToConnectScreen) {
            wasConnectButtonClickedSinceUnableToConnectScreen = false
        }
    }
    // Keyed on Unit, so this runs once per composition entry with the values current at that
    // moment. It acts only if the ready flag is set and both the collected state and the method
    // call report a connection.
    LaunchedEffect(Unit) {
        if (isCallActionOnInitialRedirectReady &&
            diffuserConnectionState is BLEDeviceConnectivityState.Connected &&
            isConnectedToBLEDevice()
        ) {
            when (actionOnInitialConnection) {
                is ActionOnInitialConnection.ShowSwapFragrance -> {
                    // A non-blank fragrance code starts the swap with removal, while a null or
                    // blank code starts it with insertion. toInitialSwapFragranceAction applies
                    // the same rule.
                    val fragranceCode = diffuserDetailsData.fragranceCode
                    if (!fragranceCode.isNullOrBlank()) {
                        onSwapFragrance(SwapFragranceActionType.REMOVE_FRAGRANCE)
                    } else {
                        onSwapFragrance(SwapFragranceActionType.INSERT_FRAGRANCE)
                    }
                }
                is ActionOnInitialConnection.OpenDiffuserInfo -> actionOnInitialConnection.action.invoke()
                null -> {}
            }
            // The ready flag is cleared even when the action is null, so the initial action never
            // runs twice.
            carDiffuserController.setIsCallActionOnInitialRedirectReady(false)
        }
    }
    // Each new notification value, including the one at first composition, hides a visible sheet.
    // The notification is then reset.
    LaunchedEffect(carFragranceControlActionNotification) {
        if (bottomSheetStateHandler.sheetState.isVisible()) {
            bottomSheetStateHandler.hideSheet()
        }
        carDiffuserController.resetCarFragranceControlActionNotification()
    }
    // Timeout and unknown errors show no dialog; the main content stays visible instead. Unless
    // the screen was entered from the list, the button becomes DISCONNECTED. The from-list and
    // on-create flags are then cleared, and the CONNECTION_TIPS banner is turned on. Clearing
    // isOnCreate here is what lets the overlay condition above become true.
    LaunchedEffect(diffuserControllerScreenState) {
        if (diffuserControllerScreenState is BLECarDiffuserScreenState.BLEError) {
            if ((diffuserControllerScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState
                    .isTimeOutOrUnknownError()) {
                if (!isCalledFromDiffuserListScreen) {
                    updateDiffuserConnectionButtonCarStatusType(
                        BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
                    )
                }
                updateIsCalledFromDiffuserListScreenState(false)
                updateOnCreateState(false)
                updateDiffuserControlBannersPriorityList(true, DiffuserControlCarStatusBannersType.CONNECTION_TIPS)
            }
        }
    }

    // A null intent gives null, and a missing extra gives BluetoothAdapter.ERROR; neither matches
    // a branch, so nothing happens.
    BroadCastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED) { intent ->
        val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
        if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
            // While the adapter is turning off, a blocking disconnect runs with 3500L and the
            // current connection result. Its callback cleans the controller first and then closes
            // the GATT connection.
            disconnectFromBLEDiffuserBlocking(3500L, isConnectedToBLEDevice()) {
                carDiffuserController.clean()
                closeGATT()
            }
        } else if (bluetoothState == BluetoothAdapter.STATE_OFF) {
            // Once the adapter is off, the screen shows the Bluetooth-disabled error, which the
            // ON_RESUME branch later uses to reconnect. Any open sheet is hidden.
            updateDiffuserControllerScreenState(
                BLECarDiffuserScreenState.BLEError(
                    bleConnectivityErrorState = BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
                )
            )
            bottomSheetStateHandler.hideSheet()
        }
    }
    // Swipe gestures and tap-outside dismissal are enabled only for these three types. The support
    // article, scent notes and learn-more sheets close only through their own buttons.
    val isSheetVisible = bottomSheetStateHandler.current == DiffuserControlMainCarScreenBottomSheetType.FRAGRANCE_RUNTIME_INFO ||
            bottomSheetStateHandler.current == DiffuserControlMainCarScreenBottomSheetType.CONNECTION_TIPS ||
            bottomSheetStateHandler.current == DiffuserControlMainCarScreenBottomSheetType.UNKNOWN_FRAGRANCE_HELP
    SystemBarsAppearance(false)
    val isFragranceRuntimeBottomSheetOpen = bottomSheetStateHandler.current == DiffuserControlMainCarScreenBottomSheetType.FRAGRANCE_RUNTIME_INFO
    // Sheet content follows the handler's current type; when there is no current type, the sheet
    // is empty.
    ModalBottomSheetLayout(
        sheetContent = {
            bottomSheetStateHandler.current?.let { bottomSheetType ->
                DiffuserControlMainCarScreenBottomSheetContent(
                    bottomSheetType = bottomSheetType,
                    onClose = {
                        if (bottomSheetStateHandler.current != DiffuserControlMainCarScreenBottomSheetType.CAR_DIFFUSER_SUPPORT_ARTICLE &&
                            bottomSheetStateHandler.current != DiffuserControlMainCarScreenBottomSheetType.LEARN_MORE_ABOUT_FRAGRANCES
                        ) {
                            bottomSheetStateHandler.hideSheet()
                        } else {
                            bottomSheetStateHandler.goBack()
                        }
                    },
                    bottomSheetStateHandler = bottomSheetStateHandler,
                    fanIntensityName = diffuserFragranceIntensity.getBLECarDiffuserFanIntensityName(),
                    diffuserDetailsData = diffuserDetailsData,
                    onFragranceRuntimeKeyClicked = { showFragranceRuntimeDialog() },
                    onSwapFragrance = onSwapFragrance,
                    diffuserModel = diffuserModel,
                    onHideSheet = { bottomSheetStateHandler.hideSheet() },
                    logAnalytics = carDiffuserController::logAnalyticsEvent
                )
            }
        },
        sheetState = bottomSheetStateHandler.sheetState,
        sheetGesturesEnabled = isSheetVisible,
        dismissOnClickOutside = isSheetVisible
    ) {
        // Bottom padding for the navigation bar is added only when gesture navigation is off.
        val navigationBarHeight by rememberUpdatedState(getNavigationBarHeight())
        Box(
            modifier = Modifier.conditional(!isGestureNavigation()) {
                padding(bottom = navigationBarHeight)
            }
        ) {
            // Only BLE errors that are not timeout or unknown errors show the dialog. The dialog's
            // leave action exits the screen, and both of its retry-style actions rerun
            // initializeView.
            if (diffuserControllerScreenState is BLECarDiffuserScreenState.BLEError &&
                !(diffuserControllerScreenState as BLECarDiffuserScreenState.BLEError)
                    .bleConnectivityErrorState.isTimeOutOrUnknownError()
            ) {
                CarDiffuserConnectivityErrorDialog(
                    (diffuserControllerScreenState as BLECarDiffuserScreenState.BLEError).bleConnectivityErrorState,
                    leaveDiffuserScreen,
                    initializeView,
                    initializeView,
                )
            }
            // This condition is the exact complement of the one above, so the error dialog and the
            // main content are never drawn together. Example: an unknown error draws the content,
            // while a Bluetooth-disabled error draws the dialog.
            if (diffuserControllerScreenState !is BLECarDiffuserScreenState.BLEError ||
                (diffuserControllerScreenState as BLECarDiffuserScreenState.BLEError)
                    .bleConnectivityErrorState.isTimeOutOrUnknownError()
            ) {
                // The background image is drawn at 0.75 alpha only when both the method and the
                // collected state report a connection, and at 0.4 otherwise. It is also the haze
                // source for blurState.
                DiffuserControlMainBackground(
                    showPlaceHolderImage = isConnectedToBLEDevice() &&
                            diffuserConnectionState is BLEDeviceConnectivityState.Connected,
                    showSolidColorBackground = isNoFragranceDetected,
                    diffuserDetailsData = diffuserDetailsData,
                    modifier = Modifier.haze(blurState)
                )
                ConstraintLayout(modifier = Modifier.fillMaxSize()) {
                    DiffuserControlMainCarScreenContent(
                        onBack = onBack,
                        onSettingsClicked = onSettingsClicked,
                        diffuserDetailsData = diffuserDetailsData,
                        carDiffuserController = carDiffuserController,
                        carDiffuserMainControlScreen = carDiffuserMainControlScreen,
                        diffuserConnectionState = diffuserConnectionState,
                        isNoFragranceDetected = isNoFragranceDetected,
                        onSwapFragrance = onSwapFragrance,
                        bottomSheetStateHandler = bottomSheetStateHandler,
                        diffuserFragranceIntensity = diffuserFragranceIntensity,
                        isConnectedToBLEDevice = isConnectedToBLEDevice,
                        updateFragranceIntensity = updateFragranceIntensity,
                        executeSetFragranceIntensityCommand = executeSetFragranceIntensityCommand,
                        diffuserConnectionButtonCarStatusType = diffuserConnectionButtonCarStatusType,
                        updateDiffuserConnectionButtonCarStatusType = updateDiffuserConnectionButtonCarStatusType,
                        disconnectFromBLEDiffuser = disconnectFromBLEDiffuser,
                        connectToBLEDiffuser = connectToBLEDiffuser,
                        blurState = blurState,
                        diffuserControlBannersPriorityList = sortedDiffuserControlBannersPriorityList,
                        diffuserModel = diffuserModel,
                        diffuserBatteryDetailsData = diffuserBatteryDetailsData,
                        onConnectButtonClicked = { wasConnectButtonClickedSinceUnableToConnectScreen = true },
                        onUpdateNowClicked = onUpdateNowClicked
                    )
                }
                // The runtime key dialog exists only in the content branch, so a non-timeout error
                // dialog removes it.
                if (isShowFragranceRuntimeDialog) {
                    FragranceRuntimeKeyDialog(
                        DiffuserType.CAR,
                        { isShowFragranceRuntimeDialog = false },
                        diffuserDetailsData.expectedLifeHours
                    )
                }
            }
            // The overlay is drawn last in the Box, so it sits on top of whichever branch is
            // visible.
            if (displayUnableToConnectScreen) {
                UnableToConnectToDiffuserScreen(
                    diffuserDetailsData.diffuserName,
                    diffuserModel,
                    {
                        // Retry hides the overlay and reconnects only when not already connected.
                        // It sets CONNECTING, re-arms the overlay flag and connects to the
                        // controller's diffuserMACAddress rather than diffuserID, then starts all
                        // observations.
                        displayUnableToConnectScreen = false
                        if (diffuserConnectionState !is BLEDeviceConnectivityState.Connected) {
                            updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
                            wasConnectButtonClickedSinceUnableToConnectScreen = true
                            connectToBLEDiffuser(carDiffuserController.diffuserMACAddress, true)
                            carDiffuserController.startAllObservations()
                        }
                    },
                    {
                        // The help action stacks the support article sheet. The last callback only
                        // hides the overlay.
                        bottomSheetStateHandler.showSheet(
                            DiffuserControlMainCarScreenBottomSheetType.CAR_DIFFUSER_SUPPORT_ARTICLE
                        )
                    },
                    { displayUnableToConnectScreen = false }
                )
            }
        }
    }
}

/**
 * The background is built from layers: a base color, a fading fragrance image, a shade shown when
 * no image URL exists and none has loaded, and a no-fragrance gradient that fades in on top.
 */
@Composable
private fun DiffuserControlMainBackground(
    showPlaceHolderImage: Boolean,
    showSolidColorBackground: Boolean,
    diffuserDetailsData: DiffuserDetailsData,
    modifier: Modifier
) {
    // With no stops given, the seven colors are spaced evenly from top to bottom in the order 2,
    // 3, 4, 4, 3, 2, 1.
    val noFragranceBrush = Brush.verticalGradient(
        listOf(
            colorResource(R.color.car_no_fragrance_detected_background_gradient2_color),
            colorResource(R.color.car_no_fragrance_detected_background_gradient3_color),
            colorResource(R.color.car_no_fragrance_detected_background_gradient4_color),
            colorResource(R.color.car_no_fragrance_detected_background_gradient4_color),
            colorResource(R.color.car_no_fragrance_detected_background_gradient3_color),
            colorResource(R.color.car_no_fragrance_detected_background_gradient2_color),
            colorResource(R.color.car_no_fragrance_detected_background_gradient1_color)
        )
    )
    // The shade is 40% black at the start, fully transparent from 0.18 to 0.4, and 30% black at
    // the end.
    val shadeBrush = Brush.linearGradient(
        0.0f to Color.Black.copy(alpha = 0.4f),
        0.18f to Color.Transparent,
        0.4f to Color.Transparent,
        1.0f to Color.Black.copy(alpha = 0.3f)
    )
    // This is true only after Glide reports Success. Any later loading or failure state sets it
    // back to false.
    var isBgImageLoaded by remember { mutableStateOf(false) }
    val fadeOutAnimationDuration = 750
    val fadeOutAnimationDelay = 500
    // With a 500 ms delay and a 750 ms duration, the exit fade ends 1250 ms after it starts.
    val fadeOutTransition = fadeOut(tween(fadeOutAnimationDuration, fadeOutAnimationDelay, EaseOut))
    var cachedBgImgUrl by remember { mutableStateOf(diffuserDetailsData.bgImgUrl) }
    LaunchedEffect(diffuserDetailsData.bgImgUrl) {
        // Keep showing the previous image until its fade-out has finished
        if (diffuserDetailsData.bgImgUrl.isBlank()) {
            // A blank URL is cached only after 750 + 500 = 1250 ms, while a non-blank URL is
            // applied at once. If the URL changes during the wait, the effect restarts with the
            // new value.
            delay((fadeOutAnimationDuration + fadeOutAnimationDelay).toLong())
        }
        cachedBgImgUrl = diffuserDetailsData.bgImgUrl
    }
    Box(
        modifier = modifier
            .background(colorResource(R.color.car_fragrance_detected_bg_color))
            .fillMaxSize()
    ) {
        // The image stays visible only while there is no no-fragrance state and the cached URL is
        // not blank. It therefore fades out before the cached URL is cleared.
        AnimatedVisibility(
            visible = !showSolidColorBackground && !cachedBgImgUrl.isBlank(),
            enter = fadeIn(),
            exit = fadeOutTransition
        ) {
            GlideImage(
                imageModel = { cachedBgImgUrl },
                modifier = Modifier
                    .alpha(if (showPlaceHolderImage) 0.75f else 0.4f)
                    .fillMaxSize(),
                imageOptions = ImageOptions(contentScale = ContentScale.FillBounds),
                onImageStateChanged = { isBgImageLoaded = it is GlideImageState.Success }
            )
        }
        // This uses the current URL rather than the cached one. After an image has loaded
        // successfully, the shade does not appear while that image fades out.
        if (!showSolidColorBackground && diffuserDetailsData.bgImgUrl.isBlank() && !isBgImageLoaded) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(shadeBrush)
            )
        }
        // The no-fragrance gradient uses the same delayed exit as the image, so the two cross-fade
        // when a fragrance is inserted or removed.
        AnimatedVisibility(
            visible = showSolidColorBackground,
            enter = fadeIn(),
            exit = fadeOutTransition
        ) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(noFragranceBrush)
            )
        }
    }
}

/**
 * Maps each sheet type to its content in an exhaustive when. The support and learn-more pages are
 * pushed onto the handler's stack, so their close action returns to the sheet below.
 */
@Composable
private fun DiffuserControlMainCarScreenBottomSheetContent(
    bottomSheetType: DiffuserControlMainCarScreenBottomSheetType,
    onClose: () -> Unit,
    bottomSheetStateHandler: BottomSheetHandler<DiffuserControlMainCarScreenBottomSheetType>,
    fanIntensityName: String,
    diffuserDetailsData: DiffuserDetailsData,
    onFragranceRuntimeKeyClicked: () -> Unit,
    onSwapFragrance: (SwapFragranceActionType) -> Unit,
    diffuserModel: DiffuserModel,
    onHideSheet: () -> Unit,
    logAnalytics: (AnalyticsEvent) -> Unit
) {
    when (bottomSheetType) {
        DiffuserControlMainCarScreenBottomSheetType.UNKNOWN_FRAGRANCE_HELP -> CarUnknownFragranceHelpBottomSheet(
            onClose,
            {
                // From the unknown-fragrance help, the second callback pushes the support article.
                // Closing the article then goes back to the help sheet.
                bottomSheetStateHandler.showSheet(
                    DiffuserControlMainCarScreenBottomSheetType.CAR_DIFFUSER_SUPPORT_ARTICLE
                )
            }
        )
        DiffuserControlMainCarScreenBottomSheetType.CAR_DIFFUSER_SUPPORT_ARTICLE -> {
            // The FAQ URL is read from remote feature flags at composition time.
            InAppWebView(
                urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.faq,
                onCloseButtonClicked = onClose,
                topBarTitle = stringResource(id = R.string.title_faq),
            )
        }
        DiffuserControlMainCarScreenBottomSheetType.CONNECTION_TIPS -> {
            ConnectionTipsBottomSheet(onClose, diffuserModel)
        }
        DiffuserControlMainCarScreenBottomSheetType.FRAGRANCE_RUNTIME_INFO -> {
            // The swap action is chosen from the current fragrance code through
            // toInitialSwapFragranceAction.
            FragranceRuntimeBottomSheet(
                onMoreInfoClick = onFragranceRuntimeKeyClicked,
                onSwapFragranceClick = {
                    onSwapFragrance.invoke(diffuserDetailsData.fragranceCode.toInitialSwapFragranceAction())
                },
                fragranceRuntimeData = FragranceRuntimeData(
                    currentRuntime = diffuserDetailsData.cartridgeRunTimeSeconds,
                    currentIntensityName = fanIntensityName,
                    diffuserType = DiffuserType.CAR,
                    fragranceName = diffuserDetailsData.fragranceName,
                    fragranceImageUrl = diffuserDetailsData.sqImgUrl,
                    fragranceCode = diffuserDetailsData.fragranceCode ?: "",
                    bay = DiffuserBayType.NONE,
                    isFragranceUnknown = diffuserDetailsData.fragranceCode == "UKNC"
                ),
                expectedFragranceLife = diffuserDetailsData.expectedLifeHours,
                onHideBottomSheet = onHideSheet
            )
        }
        DiffuserControlMainCarScreenBottomSheetType.SCENT_NOTES -> {
            val fragrance = ScentNotesBottomSheetData.Fragrance(
                fragranceName = diffuserDetailsData.fragranceName,
                description = diffuserDetailsData.description,
                scentNotes = diffuserDetailsData.scentNotes,
                scentTypes = diffuserDetailsData.scentTypes,
                productHandle = diffuserDetailsData.productHandle,
                fragranceCode = diffuserDetailsData.fragranceCode
            )
            ScentNotesBottomSheet(
                scentNotesBottomSheetData = fragrance,
                onCloseNotes = onClose,
                onLearnMoreClick = {
                    bottomSheetStateHandler.addAndDisplayAnotherSheet {
                        DiffuserControlMainCarScreenBottomSheetType.LEARN_MORE_ABOUT_FRAGRANCES
                    }
                },
                onScanUnknownVial = {},
                logEvent = logAnalytics
            )
        }
        DiffuserControlMainCarScreenBottomSheetType.LEARN_MORE_ABOUT_FRAGRANCES -> {
            InAppWebView(
                urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.education.learnAboutScentsNotes,
                onCloseButtonClicked = onClose,
                topBarTitle = stringResource(id = R.string.scent_notes_learn_about_scents_web_view_title),
            )
        }
    }
}

/** No fragrance inserted means the swap flow starts with inserting one, otherwise with removing the current one. */
private fun String?.toInitialSwapFragranceAction(): SwapFragranceActionType =
    if (this.isNullOrBlank()) {
        // Both a null code and a whitespace-only code, for example "  ", start the swap with
        // insertion.
        SwapFragranceActionType.INSERT_FRAGRANCE
    } else {
        SwapFragranceActionType.REMOVE_FRAGRANCE
    }
