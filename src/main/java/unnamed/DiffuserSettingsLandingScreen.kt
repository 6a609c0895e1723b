/*
 * Shows the settings screen for one car diffuser: a header row, one row per DiffuserItemType and a
 * trailing spacer, plus bottom sheets for forgetting the diffuser and for connection tips.
 * DiffuserSettingsLandingScreen looks up a CarDiffuserController by diffuser name and hands it to
 * DiffuserSettingsLandingContent. That composable collects the controller's flows and turns them
 * into row data through buildDetailsList. Its effects react to lifecycle creation, Bluetooth
 * turning off, BLE disconnection and unclaim results by closing GATT, cleaning, updating banners
 * and logging. They can end in onForgetDiffuserSuccessful, which also removes the controller from
 * DeviceManager. The chosen sheet is kept in saveable state, and its visibility is toggled through
 * the sheet wrapper.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import com.daldevio.base.R
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.cardiffusercontrol.R as CarDiffuserR
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType

/**
 * One settings row. The label is taken from a string array indexed by the item type, and a value
 * is shown only for name, LED brightness and motion detection. A row with no action is dimmed and
 * not clickable. The forget row is tinted with the error color, and the chevron uses the same
 * tint.
 */
@Composable
fun DiffuserDetailsListItem(
    diffuserSettingsItemData: DiffuserSettingsItemData,
) {
    // Row taps go through this debouncer with a 1000 ms window instead of calling the row action
    // directly.
    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 1000L)
    // A null uri means the row has no action, so it gets 40% opacity and no click handler. The
    // `!!` below relies on this check, because clickable is attached only in the non-null branch.
    val modifier = if (diffuserSettingsItemData.uri == null) {
        Modifier.alpha(0.4f)
    } else {
        Modifier.clickable {
            clickDebouncer.debounce { diffuserSettingsItemData.uri!!.invoke() }
        }
    }
    // The array order must line up with every DiffuserItemType.stringArrayIndex. If it doesn't,
    // the title lookup shows the wrong label or throws an index-out-of-bounds exception.
    val carDiffuserSettingsLandingDetails =
        stringArrayResource(id = CarDiffuserR.array.car_diffuser_settings_landing_options)
            .toList()
    // A null value becomes an empty string, so the value Text always gets a non-null string even
    // for rows that hide it.
    val valueText = diffuserSettingsItemData.value ?: ""
    val color = if (diffuserSettingsItemData.title == DiffuserItemType.FORGET_DIFFUSER) {
        colorResource(id = CarDiffuserR.color.error)
    } else {
        AppTheme.colors.textPrimary
    }
    // The alpha or clickable modifier is chained after the padding, so the whole padded row is
    // dimmed or acts as the touch target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = AppTheme.dimens.listItemVerticalPadding)
            .then(modifier),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            modifier = Modifier
                .wrapContentWidth()
                .padding(end = AppTheme.dimens.listItemTitleEndPadding),
            text = carDiffuserSettingsLandingDetails[diffuserSettingsItemData.title.stringArrayIndex],
            color = color,
            textAlign = TextAlign.Start,
            maxLines = 1,
            style = AppTheme.typography.body1,
        )
        // The Box fills the space left after the title and right-aligns both the value text and
        // the chevron. The value text's end padding keeps it to the left of the chevron, since
        // both sit at CenterEnd.
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The enclosing RowScope is named explicitly because the lambda receiver here is
            // BoxScope. Only the three value-bearing item types are visible, and they fade in or
            // out if the row's type changes.
            this@Row.AnimatedVisibility(
                visible = diffuserSettingsItemData.title == DiffuserItemType.DIFFUSER_NAME ||
                        diffuserSettingsItemData.title == DiffuserItemType.LED_BRIGHTNESS ||
                        diffuserSettingsItemData.title == DiffuserItemType.MOTION_DETECTION,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The value is limited to one clipped line, so a long diffuser name is cut off at
                // the padding edge.
                Text(
                    modifier = Modifier.padding(
                        PaddingValues(end = dimensionResource(CarDiffuserR.dimen.padding_42))
                    ),
                    text = valueText,
                    color = colorResource(
                        id = CarDiffuserR.color.car_settings_list_item_value_color,
                    ),
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    style = AppTheme.typography.body2,
                )
            }

            // The chevron is decorative, so it gets an empty content description. Its tint follows
            // the title color, which is red for the forget row.
            Image(
                modifier = Modifier.wrapContentSize(),
                painter = painterResource(id = CarDiffuserR.drawable.ic_chevron_right_thin),
                contentDescription = "",
                contentScale = ContentScale.Crop,
                colorFilter = ColorFilter.tint(color = color),
            )
        }
    }
}

/**
 * Wires a CarDiffuserController to the settings UI. It reads its flows as lifecycle-aware state
 * and runs the connection and unclaim side effects that can end the screen.
 */
@Composable
private fun DiffuserSettingsLandingContent(
    onForgetDiffuserSuccessful: () -> Unit,
    onDiffuserDetailItemSelected: (DiffuserItemType) -> Unit,
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController,
    unclaimedDiffuserInfoViewModel: UnclaimedDiffuserInfoViewModel = koinViewModel(),
) {
    // The diffuser model comes from the composition local and is passed to both bottom sheets.
    val diffuserModel = LocalCarControlFlow.current.diffuserType

    val screenState by carDiffuserController.screenState.collectAsStateWithLifecycle()
    val diffuserDetailsData by carDiffuserController.diffuserDetails.collectAsStateWithLifecycle()
    val bleDeviceConnectivityState by carDiffuserController.connectivityState.collectAsStateWithLifecycle()
    val connectionButtonStatus by carDiffuserController.connectionButtonCarStatusType.collectAsStateWithLifecycle()
    val otaState by carDiffuserController.otaState.collectAsStateWithLifecycle()

    // Each controller method reference is wrapped in rememberUpdatedState. This lets the lifecycle
    // observer, broadcast handler and LaunchedEffects below always call the latest controller
    // without restarting when it changes.
    val updateConnectionButtonStatus by rememberUpdatedState(
        carDiffuserController::updateDiffuserConnectionButtonCarStatusType
    )
    val updateBannersPriorityList by rememberUpdatedState(
        carDiffuserController::updateDiffuserControlBannersPriorityList
    )
    val executeClearOnboardedFlag by rememberUpdatedState(
        carDiffuserController::executeClearOnboardedFlagCommand
    )
    val updateGenericScreenState by rememberUpdatedState(carDiffuserController::updateGenericScreenState)
    val executeGetLedBrightness by rememberUpdatedState(carDiffuserController::executeGetLEDBrightnessCommand)
    val executeGetMotionSensitivity by rememberUpdatedState(
        carDiffuserController::executeGetMotionSensitivityCommand
    )
    val isConnectedToBleDevice by rememberUpdatedState(carDiffuserController::isConnectedToBLEDevice)
    val logDisconnectEvent by rememberUpdatedState(carDiffuserController::logCarDiffuserDisconnectEvent)
    val clean by rememberUpdatedState(carDiffuserController::clean)
    val closeGatt by rememberUpdatedState(carDiffuserController::closeGATT)
    val resetStates by rememberUpdatedState(carDiffuserController::resetStates)

    val context = LocalContext.current
    val networkConnectionState by rememberNetworkConnectionState()

    // True only for NetworkConnectionState.Online, and recomputed whenever the collected network
    // state changes. The header text below combines it with the banner list.
    val isConnectedTypeToInternet = remember(networkConnectionState) {
        derivedStateOf {
            networkConnectionState == NetworkConnectionState.Online
        }
    }
    val diffuserMotionDetectionState by carDiffuserController.motionDetectionState.collectAsStateWithLifecycle()
    val ledBrightness by carDiffuserController.ledBrightness.collectAsStateWithLifecycle()
    val defaultListTopPadding = AppTheme.dimens.listTopPadding
    var listTopPadding by remember { mutableStateOf(defaultListTopPadding) }
    var isOtaAvailable by remember { mutableStateOf(value = false) }
    val noInternetString = stringResource(id = R.string.please_check_your_internet_connection)
    // Clears the controller's called-from-list flag before navigating back. Both the top bar and
    // the system back handler use this path, so the flag is reset either way.
    val onDismiss: () -> Unit = {
        carDiffuserController.setCalledFromListScreen(false)
        onBackButtonClicked()
    }
    // Closes GATT before cleaning. The Bluetooth-off handler and the Disconnected effect share
    // this order.
    val performListActions = {
        closeGatt()
        clean()
    }
    val coroutineScope = rememberCoroutineScope()
    // Which sheet to show survives configuration changes. A null value means the sheet host
    // renders nothing.
    val sheetState = rememberSaveable { mutableStateOf<SheetType?>(null) }
    val sheetStateWrapper = rememberModalBottomSheetStateWrapper(
        ScreenVisibility.Hidden,
        true,
        true
    )

    // Clears the sheet type and then asks for the opposite of the current visibility. If the sheet
    // is open it closes; if it is closed, it opens with no content. The connection tips sheet, the
    // unclaim path and disconnectBLE all reuse this.
    val onConnectionTip: () -> Unit = {
        coroutineScope.launch {
            sheetState.value = null
            sheetStateWrapper.setBottomSheetState(modifySheetStateValue(!sheetStateWrapper.isVisible()))
        }
    }
    // The sheet type is set before the visibility request, so the content is chosen before the
    // sheet becomes visible.
    val onShowBottomSheetScreen: (SheetType) -> Unit = { sheetType ->
        coroutineScope.launch {
            sheetState.value = sheetType
            sheetStateWrapper.setBottomSheetState(modifySheetStateValue(!sheetStateWrapper.isVisible()))
        }
    }
    val lifecycleOwner = LocalLifecycleOwner.current
    val modifierProvider = remember { ModifierProvider() }

    // Registers a lifecycle observer for as long as this lifecycleOwner is in use. An observer
    // added after creation still receives ON_CREATE through the lifecycle catch-up. On that event,
    // if BLE permissions report NONE and a device is connected, it reads motion sensitivity and
    // LED brightness.
    DisposableEffect(lifecycleOwner) {
        val lifecycleObserver = LifecycleEventObserver { _, event ->
            val bleConnectivityErrorState = context.checkBLEPermissions()
            if (event == Lifecycle.Event.ON_CREATE &&
                bleConnectivityErrorState == BLEConnectivityErrorState.NONE &&
                isConnectedToBleDevice()
            ) {
                // The delegated state is read when the event arrives, so this is the current
                // connectivity. It is copied to a local because a delegated property cannot be
                // smart-cast to Connected.
                val connectivityState = bleDeviceConnectivityState
                if (connectivityState is BLEDeviceConnectivityState.Connected) {
                    executeGetMotionSensitivity(connectivityState)
                    executeGetLedBrightness(connectivityState)
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        }
    }
    // A null intent gives null, and a missing extra gives Int.MIN_VALUE, so only a real
    // STATE_TURNING_OFF acts. In that case the button and banner are marked disconnected, GATT is
    // closed and cleaned, the disconnect is logged, and the screen state is then set to the
    // Bluetooth-disabled error.
    val processingReceivedIntent: (Intent?) -> Unit = { intent ->
        val bluetoothState = intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, Int.MIN_VALUE)
        if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF) {
            updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
            updateBannersPriorityList(true, DiffuserControlCarStatusBannersType.CONNECTION_TIPS)
            performListActions()
            // The log entry uses a device id derived from the MAC address, along with the details
            // and battery value current at the time of the call.
            logDisconnectEvent(
                DeviceIdentifiers.toDeviceId(carDiffuserController.getMacAddress()),
                diffuserDetailsData.framework,
                carDiffuserController.batteryDetails.value,
                diffuserDetailsData.modelNumber,
                diffuserDetailsData.serialNumber
            )
            updateGenericScreenState(
                BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR)
            )
        }
    }
    // Delivers Bluetooth adapter state broadcasts to the handler above while this composable is
    // active.
    BroadcastReceiverEffect(
        action = BluetoothAdapter.ACTION_STATE_CHANGED,
        processingReceivedIntent = processingReceivedIntent,
    )
    // Toggles the sheet, cleans and resets the controller, then reports success. In
    // DiffuserSettingsLandingScreen, reporting success also removes the controller from
    // DeviceManager.
    val disconnectBLE = {
        onConnectionTip()
        clean()
        resetStates()
        onForgetDiffuserSuccessful()
    }
    // Reruns on every connectivity change. On Disconnected it does the same cleanup, status update
    // and logging as the Bluetooth-off path, but leaves the screen state alone. If an unclaim was
    // requested, it also finishes through disconnectBLE.
    LaunchedEffect(bleDeviceConnectivityState) {
        if (bleDeviceConnectivityState is BLEDeviceConnectivityState.Disconnected) {
            performListActions()
            updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
            updateBannersPriorityList(true, DiffuserControlCarStatusBannersType.CONNECTION_TIPS)
            logDisconnectEvent(
                DeviceIdentifiers.toDeviceId(carDiffuserController.getMacAddress()),
                diffuserDetailsData.framework,
                carDiffuserController.batteryDetails.value,
                diffuserDetailsData.modelNumber,
                diffuserDetailsData.serialNumber
            )
            if (unclaimedDiffuserInfoViewModel.isUnclaimRequested()) disconnectBLE()
        }
    }

    // Keyed on both values, so each change in either one is checked. UnClaimComplete acts only
    // once the link is Disconnected or Discovered; while it stays Connected, nothing happens until
    // the next change.
    LaunchedEffect(screenState, bleDeviceConnectivityState) {
        when {
            screenState is BLECarDiffuserScreenState.UnClaimComplete &&
                    (bleDeviceConnectivityState is BLEDeviceConnectivityState.Disconnected ||
                    bleDeviceConnectivityState is BLEDeviceConnectivityState.Discovered) -> {
                disconnectBLE()
            }

            // On a partial unclaim the diffuser name is stored first. While connected, the
            // onboarded flag is cleared on the device and the sheet is toggled. Otherwise the flow
            // ends through disconnectBLE.
            screenState is BLECarDiffuserScreenState.UnClaimPartiallyComplete -> {
                unclaimedDiffuserInfoViewModel.updateUnclaimedDiffuserName(diffuserDetailsData.diffuserName)
                if (bleDeviceConnectivityState is BLEDeviceConnectivityState.Connected) {
                    // The explicit cast is needed because the delegated property cannot be
                    // smart-cast, even after the `is` check.
                    executeClearOnboardedFlag(bleDeviceConnectivityState as BLEDeviceConnectivityState.Connected)
                    onConnectionTip()
                } else {
                    disconnectBLE()
                }
            }

            else -> {}
        }
    }

    // Sends system back through onDismiss so it matches the top bar's back action.
    BackHandler {
        onDismiss()
    }

    AppPaddingScaffold(
        sheetContent = {
            when (sheetState.value) {
                SheetType.FORGOT_DIFFUSER -> {
                    ForgetDiffuserBottomSheet(
                        diffuserModel,
                        isConnectedToBleDevice(),
                        diffuserDetailsData.diffuserName,
                        {
                            // The forget request identifies the diffuser by the id derived from
                            // its MAC address, the same id the disconnect logging uses.
                            carDiffuserController.forgetDiffuser(
                                DeviceIdentifiers.toDeviceId(carDiffuserController.getMacAddress())
                            )
                        }
                    )
                }

                SheetType.CONNECTION_TIPS -> {
                    ConnectionTipsBottomSheet(onConnectionTip, diffuserModel)
                }

                null -> {}
            }
        },
        sheetState = sheetStateWrapper,
        sheetGesturesEnabled = true,
        skipHalfExpanded = true,
    ) {
        Scaffold(
            topBar = {
                DiffuserSettingsTopBar(modifierProvider, diffuserDetailsData.diffuserName, onDismiss)
            },
            containerColor = AppTheme.colors.background,
        ) { paddingValues ->
            val bannersPriorityList by carDiffuserController.bannersPriorityList.collectAsStateWithLifecycle()
            // Returns the earliest no-internet or connection-tips banner in priority order, or
            // null if neither is present.
            val connectionBanner = findFirstConnectionBanner(bannersPriorityList)
            DiffuserDetailsList(
                modifier = Modifier
                    .padding(paddingValues)
                    .padding(top = listTopPadding),
                diffusersDetailsList = buildDetailsList(
                    diffuserDetailsData,
                    DiffuserItemType.entries.associateWith { itemType ->
                        {
                            if (itemType == DiffuserItemType.FORGET_DIFFUSER) {
                                onShowBottomSheetScreen(SheetType.FORGOT_DIFFUSER)
                            } else {
                                onDiffuserDetailItemSelected(itemType)
                            }
                        }
                    },
                    { stringResId -> context.getString(stringResId) },
                    ledBrightness,
                    diffuserMotionDetectionState,
                ),
                diffuserIconResId = null,
                diffuserConnectionStatusText =
                    if (connectionBanner == DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION ||
                        !isConnectedTypeToInternet.value
                    ) {
                        noInternetString
                    } else {
                        diffuserDetailsData.diffuserName
                    },
                firmWareUpdateTextVisibility = if (otaState) View.VISIBLE else View.GONE,
            )
            if (isOtaAvailable) {
                FirmwareUpdateDialog(
                    onUpdateNowClicked = { isOtaAvailable = false },
                    onCancelClicked = { isOtaAvailable = false },
                )
            }
        }
    }
}

/**
 * Entry point. It resolves the controller for the diffuser name in the current composition local
 * from the user-scoped DeviceManager. Its success callback notifies the caller first and then
 * removes that controller.
 */
@Composable
fun DiffuserSettingsLandingScreen(
    onForgetDiffuserSuccessful: () -> Unit,
    onDiffuserDetailItemSelected: (DiffuserItemType) -> Unit,
    onBackButtonClicked: () -> Unit,
) {
    val diffuserName = LocalCarControlFlow.current.diffuserName
    val deviceManager: DeviceManager = UserManager.getUserScope().get()
    val carDiffuserController = deviceManager.getCarDiffuserController(diffuserName)

    DiffuserSettingsLandingContent(
        onForgetDiffuserSuccessful = {
            onForgetDiffuserSuccessful()
            deviceManager.removeCarDiffuserController(diffuserName)
        },
        onDiffuserDetailItemSelected = onDiffuserDetailItemSelected,
        onBackButtonClicked = onBackButtonClicked,
        carDiffuserController = carDiffuserController
    )
}

/**
 * A two-button firmware update dialog. Dismissing it runs the same callback as the cancel button.
 */
@Composable
fun FirmwareUpdateDialog(
    onUpdateNowClicked: () -> Unit,
    onCancelClicked: () -> Unit,
) {
    val dialogTitle =
        stringResource(id = CarDiffuserR.string.car_diffuser_advanced_settings_firmware_update_dialog_title)
    val dialogDescription = stringResource(
        id = CarDiffuserR.string.car_diffuser_advanced_settings_firmware_update_dialog_description
    )
    val dialogPositiveButton = ButtonConfig(
        stringResource(id = CarDiffuserR.string.car_diffuser_advanced_settings_firmware_update_dialog_positive_btn_label),

        onClick = onUpdateNowClicked,
    )
    val dialogNegativeButton = ButtonConfig(
        stringResource(id = R.string.global_cancel),

        onClick = onCancelClicked,
    )
    CustomDialogWithIcon(
        dialogTitle,
        dialogDescription,
        null,
        null,
        dialogPositiveButton,
        dialogNegativeButton,
        onCancelClicked,
    )
}

/**
 * The LazyColumn content lambda is remembered against its four inputs, so the same lambda is
 * reused until one of them changes. The list is built as a header item, one row per entry and a
 * trailing spacer.
 */
@Composable
fun DiffuserDetailsList(
    modifier: Modifier,
    diffusersDetailsList: List<DiffuserSettingsItemData>,
    diffuserIconResId: Int?,
    diffuserConnectionStatusText: String,
    firmWareUpdateTextVisibility: Int,
) {
    LazyColumn(
        modifier = modifier,
        content = remember(
            diffusersDetailsList,
            diffuserConnectionStatusText,
            diffuserIconResId,
            firmWareUpdateTextVisibility
        ) {
            {
                item {
                    DiffuserImageItem(
                        diffuserName = diffuserConnectionStatusText,
                        diffuserIconResId = diffuserIconResId,
                        firmwareText = firmWareUpdateTextVisibility
                    )
                }

                items(diffusersDetailsList) { item ->
                    DiffuserDetailsListItem(diffuserSettingsItemData = item)
                }

                item {
                    DiffuserSpacer()
                }
            }
        }
    )
}

/**
 * Builds one entry per DiffuserItemType in declaration order, which is also the display order.
 * Each entry's action is looked up in the given map, and a missing key leaves the row without an
 * action.
 */
private fun buildDetailsList(
    diffuserDetailsData: DiffuserDetailsData,
    diffuserSettingsOptions: Map<DiffuserItemType, () -> Unit>,
    getString: (stringResId: Int) -> String,
    ledBrightness: Float,
    isMotionDetected: Boolean
): List<DiffuserSettingsItemData> {
    val list = mutableListOf<DiffuserSettingsItemData>()

    for (diffuserItem in DiffuserItemType.entries) {
        val itemData = when (diffuserItem) {
            DiffuserItemType.DIFFUSER_NAME -> {
                DiffuserSettingsItemData(
                    diffuserItem,
                    diffuserDetailsData.diffuserName,
                    diffuserSettingsOptions[diffuserItem],
                )
            }

            DiffuserItemType.LED_BRIGHTNESS -> {
                // The ranges are closed and checked in order, so a boundary goes to the lower
                // band: 3f is low, 7f is medium, and 5f is medium. Any value above 7f is high, and
                // so is any negative or NaN value, because both range checks fail for them.
                val ledBrightnessText =
                    if (ledBrightness in 0f..3f) R.string.car_light_intensity_level_low
                    else if (ledBrightness in 3f..7f) R.string.car_light_intensity_level_medium
                    else R.string.car_light_intensity_level_high
                DiffuserSettingsItemData(
                    diffuserItem,
                    getString.invoke(ledBrightnessText),
                    diffuserSettingsOptions[diffuserItem],
                )
            }

            DiffuserItemType.MOTION_DETECTION -> {
                // The Boolean maps to the shared on and off strings.
                DiffuserSettingsItemData(
                    diffuserItem,
                    if (isMotionDetected) getString.invoke(R.string.global_on) else getString.invoke(R.string.global_off),
                    diffuserSettingsOptions[diffuserItem],
                )
            }

            else -> {
                // Item types other than name, brightness and motion carry no value text.
                DiffuserSettingsItemData(
                    diffuserItem, null,
                    diffuserSettingsOptions[diffuserItem],
                )
            }
        }
        list.add(itemData)
    }
    return list
}

/**
 * Looks only at the no-internet and connection-tips banners. The list order decides which one
 * wins, and the result is null if neither is present.
 */
private fun findFirstConnectionBanner(
    bannersPriorityList: List<DiffuserControlCarStatusBannersType>
): DiffuserControlCarStatusBannersType? = bannersPriorityList.firstOrNull {
    it == DiffuserControlCarStatusBannersType.NO_INTERNET_CONNECTION ||
            it == DiffuserControlCarStatusBannersType.CONNECTION_TIPS
}
