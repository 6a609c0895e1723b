/*
 * Renders the car diffuser settings screen: a scrolling list of setting rows, with a modal bottom
 * sheet for forgetting the diffuser or showing connection tips. The public entry point gets a
 * per-diffuser controller from the user session scope and passes it to the private content
 * composable. The content composable collects the controller's state flows and reacts to Bluetooth
 * being switched off, to connection state changes and to unclaim results. Each of these can end in
 * the same forget sequence: clean, hide the sheet, reset states, then the caller's callback. The
 * rows come from buildDiffuserSettingsItems, one per DiffuserSettingsItemType entry, and are drawn
 * by DiffuserDetailsList and DiffuserDetailsListItem.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import android.bluetooth.BluetoothAdapter
import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.baseui.utility.removeColons
import com.daldevio.baseui.viewmodel.UnclaimedDiffuserInfoViewModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.designsystem.components.BroadCastReceiver
import com.daldevio.designsystem.components.CustomDialogWithIcon
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.usersession.UserSessionScope
import dev.chrisbanes.haze.HazeDefaults
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.haze
import dev.chrisbanes.haze.hazeChild
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.base.R
import unnamed.ConnectionTipsBottomSheet
import unnamed.DiffuserSettingsItemData
import unnamed.ForgetDiffuserBottomSheet
import unnamed.LocalCarControlFlow

/**
 * Entry point. It reads diffuserId from LocalCarControlFlow and resolves CarConnectionsManager
 * from the current user session scope. It then gets or creates the controller for that id, so
 * every screen in the same session that uses the same id reaches the manager for that controller.
 */
@Composable
fun DiffuserSettingsLandingScreen(
    onForgetDiffuserSuccessful: () -> Unit,
    onDiffuserDetailItemSelected: (DiffuserSettingsItemType) -> Unit,
    onBackButtonClicked: () -> Unit
) {
    val diffuserId = LocalCarControlFlow.current.diffuserId
    val carConnectionsManager: CarConnectionsManager = UserSessionScope.getOrCreateScope().get()
    val carDiffuserController = carConnectionsManager.getOrCreateCarConnectionManager(diffuserId)

    DiffuserSettingsLandingContent(
        onForgetDiffuserSuccessful = {
            onForgetDiffuserSuccessful()
            carConnectionsManager.removeCarController(diffuserId)
        },
        onDiffuserDetailItemSelected = onDiffuserDetailItemSelected,
        onBackButtonClicked = onBackButtonClicked,
        carDiffuserController = carDiffuserController
    )
}

/**
 * Holds all screen logic. Every controller flow is read through collectAsStateWithLifecycle, so
 * collection follows the lifecycle and stops while the screen is below the STARTED state.
 */
@Composable
private fun DiffuserSettingsLandingContent(
    onForgetDiffuserSuccessful: () -> Unit,
    onDiffuserDetailItemSelected: (DiffuserSettingsItemType) -> Unit,
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController,
    unclaimedDiffuserInfoViewModel: UnclaimedDiffuserInfoViewModel = koinViewModel()
) {
    val diffuserModel = LocalCarControlFlow.current.diffuserType
    val diffuserControllerScreenState by carDiffuserController.carDiffuserScreenState.collectAsStateWithLifecycle()
    val diffuserSettingsData by carDiffuserController.diffuserDetailsData.collectAsStateWithLifecycle()
    val diffuserConnectionState by carDiffuserController.diffuserConnectionState.collectAsStateWithLifecycle()
    val diffuserConnectionButtonCarStatusType by carDiffuserController.diffuserConnectionButtonCarStatusType.collectAsStateWithLifecycle()
    val diffuserControlBannersPriorityList by carDiffuserController.diffuserControlBannersPriorityList.collectAsStateWithLifecycle()
    // Each controller method reference goes through rememberUpdatedState. The long-lived
    // DisposableEffect observer, broadcast receiver and LaunchedEffect blocks then always call the
    // controller passed in the latest composition, not the one captured when they started.
    val updateDiffuserConnectionButtonCarStatusType by rememberUpdatedState(carDiffuserController::updateDiffuserConnectionButtonCarStatusType)
    val updateDiffuserControlBannersPriorityList by rememberUpdatedState(carDiffuserController::updateDiffuserControlBannersPriorityList)
    val executeClearOnboardedFlagCommand by rememberUpdatedState(carDiffuserController::executeClearOnboardedFlagCommand)
    val updateDiffuserControllerScreenState by rememberUpdatedState(carDiffuserController::updateGenericScreenState)
    val executeGetLEDBrightnessCommand by rememberUpdatedState(carDiffuserController::executeGetLEDBrightnessCommand)
    val executeGetMotionSensitivityCommand by rememberUpdatedState(carDiffuserController::executeGetMotionSensitivityCommand)
    val isConnectedToBLEDevice by rememberUpdatedState(carDiffuserController::isConnectedToBLEDevice)
    val logCarDiffuserDisconnectEvent by rememberUpdatedState(carDiffuserController::logCarDiffuserDisconnectEvent)
    val clean by rememberUpdatedState(carDiffuserController::clean)
    val closeGATT by rememberUpdatedState(carDiffuserController::closeGATT)
    val resetStates by rememberUpdatedState(carDiffuserController::resetStates)
    val context = LocalContext.current
    val networkConnectivityState by observerNetworkConnectivityState()
    // True only for NetworkConnectionState.Online; any other connectivity state counts as offline
    // and causes the no-internet text to appear above the list.
    val isNetworkConnected by remember(networkConnectivityState) {
        derivedStateOf { networkConnectivityState == NetworkConnectionState.Online }
    }
    val diffuserLEDBrightness by carDiffuserController.diffuserLEDBrightness.collectAsStateWithLifecycle()
    val isMotionDetectionOn by carDiffuserController.diffuserRunningModeMode.collectAsStateWithLifecycle()
    val paddingNone = PuraTheme.globalDimens.paddingNone
    // Used as the top margin of the list's constraint block below; it starts at the theme's
    // paddingNone value.
    var diffuserDetailsListTopPadding by remember { mutableStateOf(paddingNone) }
    // Controls whether FirmwareUpdateDialog is drawn; both of the dialog's buttons set it back to
    // false.
    val isFirmwareUpdateDialogVisible = remember { mutableStateOf(false) }
    val noInternetConnectionText = stringResource(R.string.please_check_your_internet_connection)

    // Shared by the top bar back arrow and by BackHandler, so both clear the "called from diffuser
    // list" flag on the controller before leaving.
    val navigateBack = {
        carDiffuserController.updateIsCalledFromDiffuserListScreenState(false)
        onBackButtonClicked()
    }

    // Runs on Bluetooth off and on disconnect; the GATT connection is closed before clean() is
    // called.
    val closeDiffuserConnectionHandler = {
        closeGATT()
        clean()
    }

    val coroutineScope = rememberCoroutineScope()
    // Saved across configuration changes, so the same sheet content comes back after recreation;
    // null means the sheet has no content.
    var carDiffuserSettingsBottomSheetType by rememberSaveable { mutableStateOf<CarDiffuserSettingsBottomSheetType?>(null) }
    // The sheet starts Hidden and animates with a 350 ms tween.
    val bottomSheetState =
        rememberModalBottomSheetStateWrapper(
            ModalBottomSheetValue.Hidden,
            true,
            true,
            tween(350)
        )
    val hideBottomSheet: () -> Unit = {
        coroutineScope.launch {
            bottomSheetState.hide()
        }
    }
    // The type is set before show() inside the same coroutine, so the sheet composes the right
    // content before it slides in; hiding leaves the type in place until onCloseRequest clears it.
    val showBottomSheet: (CarDiffuserSettingsBottomSheetType) -> Unit = { sheetType ->
        coroutineScope.launch {
            carDiffuserSettingsBottomSheetType = sheetType
            bottomSheetState.show()
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    val hazeState = remember { HazeState() }

    // On creation, refresh the LED brightness and motion sensitivity of an already connected diffuser
    DisposableEffect(lifecycleOwner) {
        // The observer runs on every lifecycle event but acts only on ON_CREATE, and only when BLE
        // permissions report NONE and the controller says it is connected. A newly added Lifecycle
        // observer is replayed the events up to the current state, so ON_CREATE is delivered even
        // when the owner is already past creation.
        val observer = LifecycleEventObserver { _, event ->
            val bleConnectivityErrorState = context.checkBLEPermissions()
            if (event == Lifecycle.Event.ON_CREATE &&
                bleConnectivityErrorState == BLEConnectivityErrorState.NONE &&
                isConnectedToBLEDevice()
            ) {
                // Copies the delegated state into a local val so that the smart cast to Connected
                // works in the next check.
                val connectionState = diffuserConnectionState
                if (connectionState is BLEDeviceConnectivityState.Connected) {
                    // Both reads use the same Connected state; motion sensitivity is requested
                    // before LED brightness.
                    executeGetMotionSensitivityCommand(connectionState)
                    executeGetLEDBrightnessCommand(connectionState)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // A missing intent yields null and a missing extra yields Int.MIN_VALUE, and neither equals
    // STATE_OFF. Only a real switch to OFF acts; TURNING_OFF, ON and other states are ignored.
    BroadCastReceiver(BluetoothAdapter.ACTION_STATE_CHANGED) { intent ->
        val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
        if (bluetoothState == BluetoothAdapter.STATE_OFF) {
            // Marks the button disconnected and passes true with CONNECTION_TIPS to the banner
            // priority list before the connection is closed.
            updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
            updateDiffuserControlBannersPriorityList(true, DiffuserControlCarStatusBannersType.CONNECTION_TIPS)
            closeDiffuserConnectionHandler()
            // The log uses the colon-free MAC address plus the details and battery values as they
            // stand when the broadcast arrives.
            logCarDiffuserDisconnectEvent(
                carDiffuserController.diffuserMACAddress.removeColons(),
                diffuserSettingsData.cartridgeRunTimeSeconds,
                carDiffuserController.diffuserBatteryDetailsData.value,
                diffuserSettingsData.fragranceCartridgeId,
                diffuserSettingsData.serialId
            )
            // Done last, so the screen state reports the Bluetooth-disabled error only after the
            // connection has been cleaned up and logged.
            updateDiffuserControllerScreenState(
                BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR)
            )
        }
    }

    // Forget sequence: clean the controller, start hiding the sheet, reset controller states, then
    // hand off to the caller. The caller's callback also removes the controller from the manager.
    val forgetDiffuserHandler = {
        clean()
        hideBottomSheet()
        resetStates()
        onForgetDiffuserSuccessful()
    }

    // Keyed on the connection state, so it re-runs on every change but acts only on Disconnected.
    // It does the same cleanup, button, banner and logging steps as the Bluetooth-off path. If the
    // view model reports the diffuser as unclaimed, it also runs the forget sequence to leave the
    // screen.
    LaunchedEffect(diffuserConnectionState) {
        if (diffuserConnectionState is BLEDeviceConnectivityState.Disconnected) {
            closeDiffuserConnectionHandler()
            updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
            updateDiffuserControlBannersPriorityList(true, DiffuserControlCarStatusBannersType.CONNECTION_TIPS)
            logCarDiffuserDisconnectEvent(
                carDiffuserController.diffuserMACAddress.removeColons(),
                diffuserSettingsData.cartridgeRunTimeSeconds,
                carDiffuserController.diffuserBatteryDetailsData.value,
                diffuserSettingsData.fragranceCartridgeId,
                diffuserSettingsData.serialId
            )
            if (unclaimedDiffuserInfoViewModel.isDiffuserUnclaimed) {
                forgetDiffuserHandler()
            }
        }
    }

    // Re-runs when either key changes. UnClaimComplete forgets only once the connection is
    // Disconnected or Discovered; while Connecting or Connected it does nothing and waits for the
    // next connection change. UnClaimPartiallyComplete first records the diffuser name with the
    // view model. If still Connected, it sends the clear-onboarded-flag command and only hides the
    // sheet. Otherwise it runs the forget sequence.
    LaunchedEffect(diffuserControllerScreenState, diffuserConnectionState) {
        if (diffuserControllerScreenState is BLECarDiffuserScreenState.UnClaimComplete &&
            (diffuserConnectionState is BLEDeviceConnectivityState.Disconnected ||
                diffuserConnectionState is BLEDeviceConnectivityState.Discovered)
        ) {
            forgetDiffuserHandler()
        } else if (diffuserControllerScreenState is BLECarDiffuserScreenState.UnClaimPartiallyComplete) {
            unclaimedDiffuserInfoViewModel.onDiffuserUnClaimPartiallyComplete(diffuserSettingsData.diffuserName)
            if (diffuserConnectionState is BLEDeviceConnectivityState.Connected) {
                // The explicit cast is needed because a delegated property cannot be smart cast,
                // even just after the is-check.
                executeClearOnboardedFlagCommand(diffuserConnectionState as BLEDeviceConnectivityState.Connected)
                hideBottomSheet()
            } else {
                forgetDiffuserHandler()
            }
        }
    }

    // Back first closes an open sheet. It navigates back only when no sheet type is set or the
    // sheet is not visible.
    BackHandler {
        if (carDiffuserSettingsBottomSheetType != null && bottomSheetState.isVisible()) {
            hideBottomSheet()
        } else {
            navigateBack()
        }
    }

    // Sheet content follows the saved type; with a null type the sheet renders nothing.
    ModalBottomSheetLayout(
        sheetContent = {
            carDiffuserSettingsBottomSheetType?.let { type ->
                when (type) {
                    CarDiffuserSettingsBottomSheetType.FORGOT_DIFFUSER -> {
                        // The connection flag and name are read at composition. The confirm lambda
                        // only starts the unclaim with the colon-free MAC address; the screen
                        // reacts to the resulting unclaim screen states in the effect above.
                        ForgetDiffuserBottomSheet(
                            diffuserModel,
                            isConnectedToBLEDevice(),
                            diffuserSettingsData.diffuserName
                        ) {
                            carDiffuserController.forgetOnBoardedCarDiffuser(carDiffuserController.diffuserMACAddress.removeColons())
                        }
                    }
                    CarDiffuserSettingsBottomSheetType.CONNECTION_TIPS -> {
                        ConnectionTipsBottomSheet(hideBottomSheet, diffuserModel)
                    }
                }
            }
        },
        sheetState = bottomSheetState,
        onCloseRequest = { carDiffuserSettingsBottomSheetType = null },
        sheetGesturesEnabled = true,
        dismissOnClickOutside = true
    ) {
        Scaffold(
            modifier = Modifier.windowInsetsPadding(WindowInsets.statusBars),
            topBar = {
                TopNavigationBar(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .hazeChild(
                                state = hazeState,
                                style =
                                    HazeDefaults.style(
                                        backgroundColor = PuraTheme.colors.background,
                                        tint = HazeTint(Color.Transparent),
                                        blurRadius = PuraTheme.globalDimens.blurRadius20,
                                        noiseFactor = 0f
                                    )
                            ),
                    onBackClick = navigateBack,
                    title = diffuserSettingsData.diffuserName,
                    navBarTitleTextStyle = PuraTheme.typography.toolbar.copy(fontWeight = FontWeight.Normal)
                )
            },
            bottomBar = {},
            containerColor = PuraTheme.colors.background
        ) { contentPadding ->
            val isDiffuserConnectingOrConnected =
                diffuserConnectionState is BLEDeviceConnectivityState.Connecting ||
                    diffuserConnectionState is BLEDeviceConnectivityState.Connected
            // For example, while Connecting or Connected the content starts paddingXlarge from the
            // top; when Disconnected, Discovered or any other state it uses paddingXxlarge.
            val contentTopPadding =
                if (isDiffuserConnectingOrConnected) {
                    PuraTheme.globalDimens.paddingXlarge
                } else {
                    PuraTheme.globalDimens.paddingXxlarge
                }
            ConstraintLayout(
                modifier =
                    Modifier
                        .padding(bottom = contentPadding.calculateBottomPadding())
                        .padding(top = contentTopPadding)
                        .fillMaxSize()
            ) {
                val diffuserDetailsListRef = createRef()
                val connectionBanner = firstConnectionBanner(diffuserControlBannersPriorityList)
                // Shows the no-internet text when offline, or when NO_INTERNET_CONNECTION is the
                // first connection banner in the priority list. For example, [CONNECTION_TIPS,
                // NO_INTERNET_CONNECTION] while online gives CONNECTION_TIPS and therefore an
                // empty text.
                val connectionStatusText =
                    if (!isNetworkConnected || connectionBanner == DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION) {
                        noInternetConnectionText
                    } else {
                        ""
                    }
                // Every enum entry gets an action, so no row on this screen is drawn dimmed.
                // FORGET_DIFFUSER opens the forget sheet, and every other type is forwarded to the
                // caller. The list and map are rebuilt on each recomposition of this block.
                val settingsItems =
                    buildDiffuserSettingsItems(
                        diffuserDetailsData = diffuserSettingsData,
                        itemActions =
                            DiffuserSettingsItemType.entries.associateWith { type ->
                                if (type == DiffuserSettingsItemType.FORGET_DIFFUSER) {
                                    { showBottomSheet(CarDiffuserSettingsBottomSheetType.FORGOT_DIFFUSER) }
                                } else {
                                    { onDiffuserDetailItemSelected(type) }
                                }
                            },
                        getString = { resId -> context.getString(resId) },
                        ledBrightness = diffuserLEDBrightness,
                        isMotionDetectionOn = isMotionDetectionOn
                    )
                DiffuserDetailsList(
                    modifier =
                        Modifier
                            .constrainAs(diffuserDetailsListRef) {
                                // Linking top and bottom with fillToConstraints gives the
                                // LazyColumn a bounded height between the margin and the parent
                                // bottom.
                                top.linkTo(parent.top, margin = diffuserDetailsListTopPadding)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                                bottom.linkTo(parent.bottom)
                                height = Dimension.fillToConstraints
                            }
                            .haze(state = hazeState),
                    diffusersDetailsList = settingsItems,
                    connectionStatusIconRes = null,
                    diffuserConnectionStatusText = connectionStatusText,
                    diffuserImageRes = R.drawable.img_car_diffuser
                )
                // The dialog is drawn inside the ConstraintLayout only while the flag is true;
                // both buttons just hide it again.
                if (isFirmwareUpdateDialogVisible.value) {
                    FirmwareUpdateDialog(
                        onUpdateNowClicked = { isFirmwareUpdateDialogVisible.value = false },
                        onCancelClicked = { isFirmwareUpdateDialogVisible.value = false }
                    )
                }
            }
        }
    }
}

/**
 * The header is a single lazy item made of a spacer, an optional status row and the diffuser
 * image, so it scrolls away with the rows. One row per item and a closing spacer follow it.
 */
@Composable
fun DiffuserDetailsList(
    modifier: Modifier,
    diffusersDetailsList: List<DiffuserSettingsItemData>,
    @DrawableRes connectionStatusIconRes: Int?,
    diffuserConnectionStatusText: String,
    @DrawableRes diffuserImageRes: Int
) {
    LazyColumn(modifier = modifier) {
        item {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
            // The status row shows when the text has non-blank characters or an icon is given; an
            // empty or whitespace-only text with a null icon hides it.
            AnimatedVisibility(visible = diffuserConnectionStatusText.isNotBlank() || connectionStatusIconRes != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (connectionStatusIconRes != null) {
                        Image(
                            painter = painterResource(connectionStatusIconRes),
                            contentDescription = "",
                            modifier =
                                Modifier
                                    .padding(end = PuraTheme.globalDimens.paddingSmall)
                                    .wrapContentSize(),
                            contentScale = ContentScale.Fit,
                            colorFilter = ColorFilter.tint(Color.Black)
                        )
                    }
                    Text(
                        text = diffuserConnectionStatusText,
                        textAlign = TextAlign.Center,
                        style = PuraTheme.typography.bodySmall
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(diffuserImageRes),
                    contentDescription = stringResource(R.string.cd_global_device_setup_dialog_dual_diffuser_image),
                    modifier =
                        Modifier
                            .fillMaxWidth(0.55f)
                            .padding(
                                PaddingValues(
                                    top = PuraTheme.globalDimens.paddingLarge,
                                    bottom = PuraTheme.globalDimens.padding44
                                )
                            ),
                    contentScale = ContentScale.Fit
                )
            }
        }
        // Rows appear in list order; with an empty list only the header and the closing spacer
        // render, as in the previews.
        items(diffusersDetailsList) { diffuserDetailsItem ->
            DiffuserDetailsListItem(diffuserDetailsItem)
        }
        item {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        }
    }
}

/**
 * Draws one setting row. A null action dims the row to 40 percent alpha with no click handler;
 * otherwise taps pass through a 1000 ms click debouncer before the action runs.
 */
@Composable
fun DiffuserDetailsListItem(diffuserSettingsItemData: DiffuserSettingsItemData) {
    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 1000L)
    val itemModifier =
        if (diffuserSettingsItemData.action == null) {
            Modifier.alpha(.4f)
        } else {
            Modifier.clickable { clickDebouncer.debounce { diffuserSettingsItemData.action() } }
        }
    // stringArrayIndex of each type must be a valid index into this array, and the array's order
    // must match the enum's indexes, or the wrong label or an out-of-bounds error results.
    val settingsOptions = stringArrayResource(R.array.car_diffuser_settings_landing_options).toList()
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(vertical = PuraTheme.globalDimens.paddingNormal)
                .then(itemModifier),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null value is drawn as an empty string.
        val displayText = diffuserSettingsItemData.value ?: ""
        // FORGET_DIFFUSER uses the error colour for both its label and its chevron; every other
        // type uses the primary text colour.
        val textColor =
            when (diffuserSettingsItemData.type) {
                DiffuserSettingsItemType.FORGET_DIFFUSER -> PuraTheme.colors.error
                else -> PuraTheme.colors.textPrimary
            }
        Text(
            text = settingsOptions[diffuserSettingsItemData.type.stringArrayIndex],
            modifier = Modifier.wrapContentWidth().padding(end = PuraTheme.globalDimens.paddingXsmall),
            color = textColor,
            textAlign = TextAlign.Start,
            maxLines = 1,
            style = PuraTheme.typography.bodySemiBold
        )
        // The value text and the chevron share a Box aligned to CenterEnd. The value's end padding
        // of padding_42 keeps it clear of the chevron drawn over the same edge.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
            // Visibility depends only on the row type, so the value shows for motion detection,
            // LED brightness and diffuser name and stays hidden for every other row.
            androidx.compose.animation.AnimatedVisibility(
                visible = isSettingWithValue(diffuserSettingsItemData.type),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                Text(
                    text = displayText,
                    modifier =
                        Modifier
                            .padding(PaddingValues(end = dimensionResource(R.dimen.padding_42))),
                    color = colorResource(R.color.car_settings_list_item_value_color),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = PuraTheme.typography.bodySmall
                )
            }
            // The chevron is tinted with the label colour, so it turns to the error colour on the
            // forget row.
            Image(
                painter = painterResource(id = R.drawable.ic_chevron_right_thin),
                contentDescription = "",
                modifier = Modifier.wrapContentSize(),
                contentScale = ContentScale.FillBounds,
                colorFilter = ColorFilter.tint(color = textColor)
            )
        }
    }
}

/**
 * Preview with no rows and no status text, showing the header with the standard car diffuser
 * image.
 */
@Preview(showBackground = true)
@Composable
private fun DiffuserDetailsListPreview() {
    PuraTheme {
        DiffuserDetailsList(
            modifier = Modifier,
            diffusersDetailsList = emptyList(),
            connectionStatusIconRes = null,
            diffuserConnectionStatusText = "",
            diffuserImageRes = R.drawable.img_car_diffuser
        )
    }
}

/**
 * Same empty preview with the pro diffuser image.
 */
@Preview(showBackground = true)
@Composable
private fun DiffuserDetailsListProPreview() {
    PuraTheme {
        DiffuserDetailsList(
            modifier = Modifier,
            diffusersDetailsList = emptyList(),
            connectionStatusIconRes = null,
            diffuserConnectionStatusText = "",
            diffuserImageRes = R.drawable.img_car_diffuser_pro
        )
    }
}

/**
 * Renders the list alone at full size with no rows; the content composable itself needs a
 * controller and is not previewed.
 */
@Preview
@Composable
private fun DiffuserSettingsLandingContentPreview() {
    PuraTheme {
        DiffuserDetailsList(
            modifier = Modifier.fillMaxSize(),
            diffusersDetailsList = emptyList(),
            connectionStatusIconRes = null,
            diffuserConnectionStatusText = "",
            diffuserImageRes = R.drawable.img_car_diffuser
        )
    }
}

/**
 * Confirmation dialog with no icon and no outlined button. Dismissing it outside the buttons calls
 * the same handler as Cancel.
 */
@Composable
fun FirmwareUpdateDialog(onUpdateNowClicked: () -> Unit, onCancelClicked: () -> Unit) {
    CustomDialogWithIcon(
        title = stringResource(R.string.car_diffuser_advanced_settings_firmware_update_dialog_title),
        message = stringResource(R.string.car_diffuser_advanced_settings_firmware_update_dialog_description),
        iconRes = null,
        outlinedButtonDetails = null,
        confirmButtonDetails =
            ButtonDetails(
                text = stringResource(R.string.car_diffuser_advanced_settings_firmware_update_dialog_positive_btn_label),
                action = onUpdateNowClicked
            ),
        dismissButtonDetails =
            ButtonDetails(
                text = stringResource(R.string.global_cancel),
                action = onCancelClicked
            ),
        onDismissRequest = onCancelClicked
    )
}

/**
 * Builds one item per DiffuserSettingsItemType entry in declaration order. Only motion detection,
 * LED brightness and diffuser name get a value; other types get null. The action is looked up in
 * itemActions and is null for any type missing from the map, which makes that row render dimmed.
 * For example, isMotionDetectionOn false gives the global_off string for the motion row.
 */
private fun buildDiffuserSettingsItems(
    diffuserDetailsData: DiffuserDetailsData,
    itemActions: Map<DiffuserSettingsItemType, () -> Unit>,
    getString: (Int) -> String,
    ledBrightness: Float,
    isMotionDetectionOn: Boolean
): List<DiffuserSettingsItemData> {
    val settingsItems = ArrayList<DiffuserSettingsItemData>()
    for (type in DiffuserSettingsItemType.entries) {
        val value =
            when (type) {
                DiffuserSettingsItemType.MOTION_DETECTION -> {
                    if (isMotionDetectionOn) {
                        getString(R.string.global_on)
                    } else {
                        getString(R.string.global_off)
                    }
                }
                DiffuserSettingsItemType.LED_BRIGHTNESS -> getString(lightIntensityLevelRes(ledBrightness))
                DiffuserSettingsItemType.DIFFUSER_NAME -> diffuserDetailsData.diffuserName
                else -> null
            }
        settingsItems.add(DiffuserSettingsItemData(type, value, itemActions[type]))
    }
    return settingsItems
}

/**
 * The closed ranges share their end points and when takes the first match. So 3f maps to low, 7f
 * to medium, and 7.5f to high; negative values and NaN match neither range and also map to high.
 */
private fun lightIntensityLevelRes(ledBrightness: Float): Int =
    when (ledBrightness) {
        in 0f..3f -> R.string.car_light_intensity_level_low
        in 3f..7f -> R.string.car_light_intensity_level_medium
        else -> R.string.car_light_intensity_level_high
    }

// Only these settings show their current value next to the label
private fun isSettingWithValue(type: DiffuserSettingsItemType): Boolean =
    when (type) {
        DiffuserSettingsItemType.MOTION_DETECTION,
        DiffuserSettingsItemType.LED_BRIGHTNESS,
        DiffuserSettingsItemType.DIFFUSER_NAME -> true
        else -> false
    }

/**
 * Returns whichever of NO_INTERNET_CONNECTION or CONNECTION_TIPS appears first, so the order of
 * the priority list decides between them. Other banner types are skipped, and an empty list or one
 * without either type gives null.
 */
private fun firstConnectionBanner(
    banners: List<DiffuserControlCarStatusBannersType>
): DiffuserControlCarStatusBannersType? =
    banners.firstOrNull {
        it == DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION ||
            it == DiffuserControlCarStatusBannersType.CONNECTION_TIPS
    }
