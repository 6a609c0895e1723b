/*
 * Renders the Wi-Fi network selection step of home setup as a Compose screen whose body and modal
 * bottom sheet are both driven by the view model's uiState. The main composable collects that
 * state and derives an error from the empty-list state. Launched effects then open the matching
 * sheet (no networks, enter password, saved network, generic error) or the Bluetooth and network
 * check component. A lifecycle observer re-opens sheets or restarts the scan on resume. One
 * saveable value, currentBottomSheetType, picks which sheet content is drawn, and showBottomSheet
 * sets it before showing the sheet so content and sheet match. The list composable sends the
 * chosen access point back through callbacks to viewModel.onNetworkSelected, while sheet callbacks
 * log analytics and pass the access point and an auto-connect flag to the caller's
 * onContinueClick.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh

import android.content.Intent
import android.provider.Settings

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.union
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Velocity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.ChooseDifferentNetworkTapped
import com.daldevio.base.analytics.ConnectTapped
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.IdontSeeMyWifiNetworkTapped
import com.daldevio.base.analytics.ReadFullSupportArticleTapped
import com.daldevio.base.analytics.ScreenEvents.ConnectToWiFiAutomaticallyScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ConnectToWiFiSetupTipsScreenEvent
import com.daldevio.base.analytics.ScreenEvents.EnterWiFiCredentialsPasswordScreenEvent
import com.daldevio.base.analytics.ScreenEvents.Onboarding
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.supports5ghzWifi
import com.daldevio.baseui.utility.keyboardAsState
import com.daldevio.baseui.utility.joinFirstTwoSegments
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotEnabledException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotSupportedException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationServicesNotEnabledException
import com.daldevio.designsystem.components.GeneralErrorSheetContent
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.onboardingTopBarModifier
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toHomeDiffuserSetup
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.SelectWiFiNetworkUiState
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.SelectWiFiNetworkViewModel
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.sheets.EnterPasswordSheet
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.sheets.EnterWiFiManuallySheet
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.sheets.GHzWiFiInfoSheet

import com.daldevio.homeonboarding.homesetup.utility.BleAndNetworkPermissionCheckSheetComponent
import unnamed.getHomeSetupScreenEvent
import com.daldevio.homeonboarding.R
import unnamed.DiffuserAnalyticsMapper
import unnamed.ExitSetupFromWiFiSheet
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.NetworkSelectionWheel
import unnamed.NoWiFiNetworksSheet
import unnamed.SavedNetworkSheet
import unnamed.SelectWiFiNetworkScreenHeader
import unnamed.SetupDeviceInfo
import unnamed.ThisNetworkNotSupportedSheet
import unnamed.WiFiSetupTipsSheet

import kotlin.random.Random

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Loading state content that explains Wi-Fi discovery is in progress.
 */
@Composable
internal fun LoadingWiFiNetworksContentState(onWhatIs2GhzWiFi: () -> Unit) {
    // Read from the composition local, which the preview below supplies through
    // CompositionLocalProvider; its deviceType decides whether the 2.4 GHz button is shown.
    val homeSetupFlow = LocalHomeSetupFlow.current
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        SelectWiFiNetworkScreenHeader()
        // weight(1f, fill = false) lets the spinner take at most the leftover height of the Column
        // without being forced to fill it, so the header stays on top and the optional button
        // stays below.
        ProgressPlaceholder(
            modifier = Modifier.weight(1f, fill = false),
            thicknessRes = R.dimen.progress_bar_thickness_medium,
            sizeRes = R.dimen.progress_bar_size_40,
        )
        // The 2.4 GHz explanation is only offered for diffusers without 5 GHz support.
        if (!homeSetupFlow.deviceType.supports5ghzWifi()) {
            // Tapping only calls onWhatIs2GhzWiFi; the main screen passes a lambda that opens the
            // WIFI_GHZ_INFO sheet.
            TextButton(
                onClick = onWhatIs2GhzWiFi,
                content = { Text(stringResource(id = R.string.what_is_2ghz_wi_fi_text)) },
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        }
    }
}

/**
 * Preview for the loading state.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
internal fun LoadingWiFiNetworksContentStatePreview() {
    // remember keeps one Onboarding flow object across preview recompositions, so the provided
    // local value does not change on each pass.
    val onboardingFlow = remember { HomeSetupFlow.Onboarding(DiffuserModel.PURA_4) }
    PuraTheme {
        CompositionLocalProvider(LocalHomeSetupFlow provides onboardingFlow) {
            // The empty trailing lambda is onWhatIs2GhzWiFi; with PURA_4, supports5ghzWifi decides
            // whether the button appears in the preview.
            LoadingWiFiNetworksContentState {}
        }
    }
}

/**
 * Preview for the network list with ten random access points, strongest signal first.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
internal fun SelectWiFiNetworkContentListPreview() {
    // Builds ten entries named with their index 0 to 9, each with a random boolean and a random
    // rssi in -90..-41, since the upper bound of nextInt is exclusive.
    val fakeList = mutableListOf<WifiAccessPoint>()
    repeat(10) {
        fakeList.add(
            WifiAccessPoint(
                "Test network Fastnet - $it",
                null,
                Random.nextBoolean(),
                Random.nextInt(-90, -40),
            )
        )
    }
    // Sorting by rssi descending puts the strongest signal first, e.g. -45 before -80, so the
    // first entry, which SelectWifiNetworkList picks as its initial selection, is the strongest
    // one.
    fakeList.sortByDescending { it.rssi }
    val onboardingFlow = remember { HomeSetupFlow.Onboarding(DiffuserModel.PURA_4) }
    PuraTheme {
        CompositionLocalProvider(LocalHomeSetupFlow provides onboardingFlow) {
            // All three callbacks are no-ops because the preview handles no clicks.
            SelectWiFiNetworkContentState(fakeList, {}, {}, {})
        }
    }
}

/**
 * Logs the screen event and fades in the list of scanned networks below the header.
 */
@Composable
internal fun SelectWiFiNetworkContentState(
    wifiAccessPoints: List<WifiAccessPoint>,
    onWifiAccessPointConfirmed: (WifiAccessPoint) -> Unit,
    onRefreshWiFiListClicked: () -> Unit,
    onIDoNotSeeMyNetworkClick: () -> Unit,
) {
    // Called inside the list content state, so the screen event belongs to the list being
    // composed, not to the loading state or any sheet.
    HomeSetupAnalyticsScreenLog(getHomeSetupScreenEvent(Onboarding::SelectWifiNetworkScreenEvent))
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
        SelectWiFiNetworkScreenHeader()
        // Remembered so the value survives recomposition; starting at 0 keeps the list invisible
        // on its first frame.
        val alphaAnimation = remember { Animatable(initialValue = 0f) }
        // Keyed on Unit, so the fade runs once when this content enters composition and does not
        // restart when the access point list changes; it goes linearly from 0 to 1 over 200 ms, so
        // at 100 ms alpha is 0.5.
        LaunchedEffect(Unit) {
            alphaAnimation.animateTo(1f, animationSpec = tween(durationMillis = 200, easing = LinearEasing))
        }
        // Reading alphaAnimation.value in the modifier makes this call recompose on each animation
        // frame until the fade ends.
        SelectWifiNetworkList(
            list = wifiAccessPoints,
            onWifiAccessPointConfirmed = onWifiAccessPointConfirmed,
            onRefreshWiFiListClicked = onRefreshWiFiListClicked,
            onIDoNotSeeMyNetworkClick = onIDoNotSeeMyNetworkClick,
            modifier = Modifier
                .fillMaxSize()
                .alpha(alpha = alphaAnimation.value),
        )
    }
}

/**
 * Hosts the whole selection flow. The caller gets onContinueClick with the chosen access point and
 * an auto-connect flag. onBackClick fires on system back only when no sheet is open and the list
 * is not empty. onLeaveOnboardingClick fires from the exit sheet or the check component.
 * isScreenActive defaults to false, and only when true does a resume re-select a saved network or
 * re-open the manual entry sheet.
 */
@Composable
public fun SelectWiFiNetworkScreenRefresh(
    onContinueClick: (WifiAccessPoint, Boolean) -> Unit,
    onBackClick: () -> Unit,
    onLeaveOnboardingClick: () -> Unit,
    viewModel: SelectWiFiNetworkViewModel,
    isScreenActive: Boolean = false,
) {
    val homeSetupFlow = LocalHomeSetupFlow.current
    // Gives the same value as homeSetupFlow.toAnalyticsAppFlow(); it and analyticsSetupVersion are
    // computed once per composition and reused by several analytics events below.
    val analyticsAppFlow = LocalHomeSetupFlow.current.toAnalyticsAppFlow()
    val analyticsSetupVersion = homeSetupFlow.toHomeDiffuserSetup()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED by
    // default, so uiState can lag behind the view model while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val lifecycleOwner = LocalLifecycleOwner.current
    val uriHandler = LocalUriHandler.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current
    // Tracked so the sheet-hide effect below only asks the keyboard controller to hide when a
    // keyboard is actually open.
    val isKeyboardOpen by keyboardAsState()
    // Plain remember, not saveable: it stays false until the observer sees ON_RESUME, and
    // onCloseRequest ignores sheet closes while it is false.
    var isScreenResumed by remember { mutableStateOf(false) }
    // rememberSaveable keeps the chosen sheet across configuration changes and recreation; apart
    // from showBottomSheet, the only place that changes it is onCloseRequest, which resets it to
    // null.
    var currentBottomSheetType by rememberSaveable {
        mutableStateOf<SelectWiFiNetworkBottomSheetTypeRefresh?>(null)
    }
    // All sheet opening and closing goes through this one state, so only one sheet is on screen at
    // a time, and currentBottomSheetType decides which one.
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        true,
    )
    // Acts only in WifiListWithSelectedWifi, handing that state's list back to onBackToList; in
    // any other state, closing a sheet through this callback does nothing.
    val onBackToNetworkList: () -> Unit = {
        if (uiState is SelectWiFiNetworkUiState.WifiListWithSelectedWifi) {
            (uiState as? SelectWiFiNetworkUiState.WifiListWithSelectedWifi)?.let {
                viewModel.onBackToList(it.wifiAccessPoints)
            }
        }
    }
    // Tied to this composition, so show and hide coroutines launched on it are cancelled when the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // hide() suspends while the sheet animates, so it is launched rather than called; it does not
    // clear currentBottomSheetType, which stays set until onCloseRequest runs.
    val hideBottomSheet: () -> Unit = {
        coroutineScope.launch { bottomSheetState.hide() }
    }
    // The type is written before show() inside the same coroutine, so the sheet content already
    // matches the new type when the sheet starts to appear.
    val showBottomSheet: (SelectWiFiNetworkBottomSheetTypeRefresh) -> Unit = { sheetType ->
        coroutineScope.launch {
            currentBottomSheetType = sheetType
            bottomSheetState.show()
        }
    }
    // Back has a fixed priority. An open sheet is closed first. Otherwise, in the empty-list
    // state, back restarts the scan instead of leaving. Only in any other state does it reach
    // onBackClick. E.g. back on the no-networks sheet hides it, and a second press rescans.
    val handleBack: () -> Unit = {
        if (bottomSheetState.isVisible()) {
            hideBottomSheet()
        } else if (uiState is SelectWiFiNetworkUiState.EmptyWifiList) {
            viewModel.startNetworkScan()
        } else {
            onBackClick()
        }
    }
    // derivedStateOf re-evaluates when uiState changes but only notifies readers when the
    // resulting error changes, so the keyed effect below does not restart for state changes that
    // keep the same error.
    val error by remember {
        derivedStateOf {
            // Only EmptyWifiList carries an error for this screen; any other state maps to null.
            if (uiState is SelectWiFiNetworkUiState.EmptyWifiList) {
                (uiState as SelectWiFiNetworkUiState.EmptyWifiList).error
            } else {
                null
            }
        }
    }
    // Controls the Bluetooth and network check component drawn at the end of the layout; plain
    // remember, so it resets to false on recreation even though the sheet type is saved.
    var showConnectionError by remember { mutableStateOf(false) }

    // Runs when the derived error changes. Errors accepted by isBleOrNetworkError raise the check
    // component, and any other non-null error opens the GENERIC_ERROR sheet. Null does nothing, so
    // clearing the error hides neither.
    LaunchedEffect(key1 = error) {
        if (isBleOrNetworkError(error)) {
            showConnectionError = true
        } else if (error != null) {
            showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.GENERIC_ERROR)
        }
    }
    // Restarts whenever the state or the chosen sheet type changes and opens the sheet the new
    // state calls for; states not matched here, such as Loading or WifiList, open nothing.
    LaunchedEffect(key1 = uiState, key2 = currentBottomSheetType) {
        when (val state = uiState) {
            is SelectWiFiNetworkUiState.EmptyWifiList -> {
                // A non-null error is left to the error effect above, so an empty list never opens
                // both the no-networks sheet and an error display from this effect.
                if (state.error == null && (
                            currentBottomSheetType == null ||
                                    currentBottomSheetType == SelectWiFiNetworkBottomSheetTypeRefresh.WIFI_GHZ_INFO
                            )
                ) {
                    // Only want to automatically show the "No Wi-Fi networks found" here if it's the first time this happens
                    // If it happens when the user taps the Try Again button,then handle that through the button handler.
                    showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.NO_WIFI_NETWORKS_FOUND)
                }
            }
            is SelectWiFiNetworkUiState.WifiListWithSelectedWifi -> {
                // Don't show this bottom sheet again if it's already showing.
                if (currentBottomSheetType != SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_PASSWORD ||
                    !bottomSheetState.isVisible()
                ) {
                    // The condition lets this fire when a different sheet type is set, or when the
                    // password type is set but its sheet is hidden, for example when a new
                    // selection arrives after the password sheet was closed.
                    showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_PASSWORD)
                }
            }
            is SelectWiFiNetworkUiState.SavedNetwork -> {
                // Opened each time this effect restarts while in SavedNetwork, including when only
                // currentBottomSheetType changes and the state stays SavedNetwork.
                showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.SAVED_NETWORK)
            }
            else -> { }
        }
    }
    // Keyed on lifecycleOwner, so one observer is registered per owner; it reads
    // showConnectionError, error, uiState, currentBottomSheetType and isScreenResumed through
    // their state delegates, so it sees their values at event time, not at registration.
    DisposableEffect(key1 = lifecycleOwner) {
        // On resume with the check component up for a Bluetooth-off error, the scan restarts only
        // if the view model reports Bluetooth enabled, which covers a return from system settings;
        // otherwise the component stays.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME && showConnectionError &&
                error is BluetoothNotEnabledException &&
                viewModel.isBluetoothEnabled()
            ) {
                showConnectionError = false
                viewModel.startNetworkScan()
            }
            // isScreenResumed follows pause and resume, so onCloseRequest can ignore sheet closes
            // that happen while the screen is not in the foreground.
            if (event == Lifecycle.Event.ON_PAUSE) {
                isScreenResumed = false
            }
            if (event == Lifecycle.Event.ON_RESUME) {
                isScreenResumed = true
            }
            // On resume in SavedNetwork, the saved access point is re-selected with a one-item
            // list, the same call the Yes button makes outside the WifiList state.
            if (event == Lifecycle.Event.ON_RESUME &&
                uiState is SelectWiFiNetworkUiState.SavedNetwork && isScreenActive
            ) {
                val savedAccessPoint = (uiState as SelectWiFiNetworkUiState.SavedNetwork).wifiAccessPoint
                viewModel.onNetworkSelected(savedAccessPoint, listOf(savedAccessPoint))
            }
            // Re-opens the manual entry sheet on resume if it was the last chosen type and is now
            // hidden; because currentBottomSheetType is saveable, this also works after
            // recreation.
            if (event == Lifecycle.Event.ON_RESUME &&
                currentBottomSheetType == SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_WIFI_MANUALLY &&
                isScreenActive && !bottomSheetState.isVisible()
            ) {
                showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_WIFI_MANUALLY)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer on dispose stops events reaching a disposed composition and lets a
        // new owner register its own observer.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    // rememberUpdatedState holds the latest dismissState reference, so the dispose block below,
    // captured once, calls the current one.
    val currentDismissState by rememberUpdatedState(viewModel::dismissState)
    // Its body runs only on dispose, when the screen leaves composition or the lifecycle owner
    // changes; it then hides any open sheet and calls dismissState on the view model.
    DisposableEffect(lifecycleOwner) {
        onDispose {
            hideBottomSheet()
            currentDismissState()
        }
    }
    // Always enabled, so system back on this screen is taken here instead of by the default
    // handler, and handleBack decides the outcome.
    BackHandler(enabled = true) {
        handleBack()
    }
    // Keyed on targetValue rather than the current value, so the keyboard starts hiding as soon as
    // a sheet begins to close, e.g. when the password sheet is swiped down while typing.
    LaunchedEffect(key1 = bottomSheetState.targetValue) {
        if (bottomSheetState.targetValue == ModalBottomSheetValue.Hidden && isKeyboardOpen) {
            softwareKeyboardController?.hide()
        }
    }

    // Rebuilt on each composition from view model fields; only the WIFI_SETUP_TIPS sheet uses it.
    val setupDeviceInfo = SetupDeviceInfo(
        viewModel.deviceId.joinFirstTwoSegments(),
        viewModel.hwVersion,
        viewModel.fwVersion,
    )
    // The union takes the larger inset on each side, so when the keyboard is open the bottom
    // padding becomes the keyboard height instead of the navigation bar height.
    val safeContentInsets =
        WindowInsets.ime.union(WindowInsets.safeDrawing)
    val backgroundColor = PuraTheme.colors.background
    Scaffold(
        containerColor = backgroundColor,
        contentWindowInsets = safeContentInsets,
    ) { scaffoldPadding ->
        val sheetBackgroundColor = PuraTheme.colors.background
        // Sheet content is picked on each composition from currentBottomSheetType; a null type
        // draws no content.
        ModalBottomSheetLayout(
            sheetContent = {
                currentBottomSheetType?.let { sheetType ->
                    when (sheetType) {
                        // Exit first hides the sheet and then leaves setup; continue only hides
                        // it.
                        SelectWiFiNetworkBottomSheetTypeRefresh.EXIT_WIFI_SETUP -> {
                            ExitSetupFromWiFiSheet(onExitSetup = {
                                hideBottomSheet()
                                onLeaveOnboardingClick()
                            }, onContinueSetup = hideBottomSheet)
                        }
                        SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_PASSWORD -> {
                            // Draws nothing unless the state is WifiListWithSelectedWifi, so this
                            // sheet can be empty while the state is something else.
                            if (uiState is SelectWiFiNetworkUiState.WifiListWithSelectedWifi) {
                                val selectedState = uiState as SelectWiFiNetworkUiState.WifiListWithSelectedWifi
                                // Secured networks get the password form; any other network is
                                // shown as not supported, and that sheet's only action hides it.
                                if (selectedState.selectedNetwork.isSecured) {
                                    // Continue logs ContinueTapped and a SEARCHED connection
                                    // attempt with the access point's rssi as text, e.g. "-62",
                                    // and then hands control to onContinueClick; hardware and
                                    // firmware versions are sent via toString.
                                    EnterPasswordSheet(
                                        selectedNetwork = selectedState.selectedNetwork,
                                        onContinueClick = { accessPoint, isAutoConnectEnabled ->
                                            val passwordScreenEvent = EnterWiFiCredentialsPasswordScreenEvent(
                                                homeSetupFlow.toAnalyticsAppFlow(),
                                                homeSetupFlow.toHomeDiffuserSetup(),
                                            )
                                            viewModel.logEvent(ContinueTapped(passwordScreenEvent))
                                            viewModel.logEvent(
                                                AttemptToConnectToWiFi(
                                                    passwordScreenEvent,
                                                    DiffuserData(
                                                        viewModel.deviceId,
                                                        DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(homeSetupFlow.deviceType),
                                                        viewModel.hwVersion.toString(),
                                                        viewModel.fwVersion.toString(),
                                                        null,
                                                    ),
                                                    AttemptToConnectToWiFi.Method.SEARCHED,
                                                    accessPoint.rssi.toString(),
                                                ),
                                            )
                                            onContinueClick(accessPoint, isAutoConnectEnabled)
                                        },
                                        logEvent = viewModel::logEvent,
                                    )
                                } else {
                                    ThisNetworkNotSupportedSheet {
                                        hideBottomSheet()
                                    }
                                }
                            }
                        }
                        SelectWiFiNetworkBottomSheetTypeRefresh.WIFI_GHZ_INFO -> {
                            // Informational only; it takes no callbacks.
                            GHzWiFiInfoSheet()
                        }
                        SelectWiFiNetworkBottomSheetTypeRefresh.NO_WIFI_NETWORKS_FOUND -> {
                            // Try Again rescans and then hides the sheet; the second action swaps
                            // in the setup tips sheet without closing first.
                            NoWiFiNetworksSheet({
                                viewModel.startNetworkScan()
                                hideBottomSheet()
                            }, {
                                showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.WIFI_SETUP_TIPS)
                            })
                        }
                        SelectWiFiNetworkBottomSheetTypeRefresh.SAVED_NETWORK -> {
                            // Read from the view model during composition; when it is null, the
                            // elvis branch below closes the sheet and starts a fresh scan instead.
                            val savedNetwork = viewModel.savedWifiCredentials
                            savedNetwork?.let {
                                val connectedEvent = ConnectToWiFiAutomaticallyScreenEvent(
                                    analyticsAppFlow, analyticsSetupVersion,
                                )
                                // Yes selects the saved network against the scanned list when the
                                // state is WifiList, otherwise against a one-item list holding
                                // only that network. It then stops scanning, logs ConnectTapped
                                // and a SAVED attempt, and continues with auto-connect set to
                                // true.
                                SavedNetworkSheet(
                                    wifiNetworkName = savedNetwork.ssid,
                                    onYesConnectClick = {
                                        if (uiState is SelectWiFiNetworkUiState.WifiList) {
                                            (uiState as? SelectWiFiNetworkUiState.WifiList)?.let {
                                                viewModel.onNetworkSelected(savedNetwork, it.wifiAccessPoints)
                                            }
                                        } else {
                                            viewModel.onNetworkSelected(savedNetwork, listOf(savedNetwork))
                                        }
                                        viewModel.stopNetworkScan()
                                        viewModel.logEvent(
                                            ConnectTapped(connectedEvent),
                                        )
                                        viewModel.logEvent(
                                            AttemptToConnectToWiFi(
                                                connectedEvent,
                                                DiffuserData(
                                                    viewModel.deviceId,
                                                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(homeSetupFlow.deviceType),
                                                    viewModel.hwVersion.toString(),
                                                    viewModel.fwVersion.toString(),
                                                    null,
                                                ),
                                                AttemptToConnectToWiFi.Method.SAVED,
                                                savedNetwork.rssi.toString(),
                                            ),
                                        )
                                        onContinueClick(savedNetwork, true)
                                    },
                                    onChooseDifferentNetworkClick = {
                                        viewModel.logEvent(
                                            ChooseDifferentNetworkTapped(connectedEvent),
                                        )
                                        viewModel.onTryDifferentNetwork(false)
                                        hideBottomSheet()
                                    },
                                )
                            } ?: LaunchedEffect(Unit) {
                                // Reached only when savedWifiCredentials is null, because the let
                                // block returns Unit otherwise; LaunchedEffect(Unit) runs once
                                // while this branch stays composed, so the hide and rescan do not
                                // repeat on recomposition.
                                hideBottomSheet()
                                viewModel.startNetworkScan()
                            }
                        }
                        SelectWiFiNetworkBottomSheetTypeRefresh.WIFI_SETUP_TIPS -> {
                            // Manual entry swaps the sheet content while the sheet stays open; the
                            // help link logs ReadFullSupportArticleTapped before opening the
                            // remote network requirements URL.
                            WiFiSetupTipsSheet(
                                diffuser = setupDeviceInfo,
                                closeBottomSheetClick = hideBottomSheet,
                                enterWiFiManuallyClick = {
                                    showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_WIFI_MANUALLY)
                                },
                                howToConnectClick = {
                                    val bottomSheetEvent = ConnectToWiFiSetupTipsScreenEvent(
                                        analyticsAppFlow,
                                        analyticsSetupVersion,
                                    )
                                    viewModel.logEvent(ReadFullSupportArticleTapped(bottomSheetEvent))
                                    uriHandler.openUri(
                                        FeatureFlags.Remote.categorizedHelpArticleUrls.connection.networkRequirements,
                                    )
                                },
                            )
                        }
                        SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_WIFI_MANUALLY -> {
                            // Continue is launched on coroutineScope and goes straight to
                            // onContinueClick; unlike the password sheet, nothing here logs an
                            // event or hides the sheet first.
                            EnterWiFiManuallySheet(
                                deviceId = viewModel.deviceId,
                                onContinueClicked = { wifiAccessPoint, isAutoConnectEnabled ->
                                    coroutineScope.launch {
                                        onContinueClick(
                                            wifiAccessPoint,
                                            isAutoConnectEnabled,
                                        )
                                    }
                                },
                                onCloseClicked = { hideBottomSheet() },
                            )
                        }
                        // Shown for any EmptyWifiList error that isBleOrNetworkError rejects; Try
                        // Again rescans and hides the sheet, and Learn more opens the same help
                        // URL as the tips sheet.
                        SelectWiFiNetworkBottomSheetTypeRefresh.GENERIC_ERROR -> {
                            Column(
                                modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingSmallPlus),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                BottomSheetWithDragIndicator {
                                    GeneralErrorSheetContent(
                                        title = stringResource(R.string.diffuser_connection_issue_header),
                                        body = stringResource(R.string.select_wifi_network_generic_error),
                                        primaryButtonDetails = PrimaryButtonDetails(
                                            buttonDetails = ButtonDetails(
                                                text = stringResource(R.string.error_sheet_please_try_again_button_text),
                                                action = {
                                                    viewModel.startNetworkScan()
                                                    hideBottomSheet()
                                                },
                                            ),
                                        ),
                                        secondaryButtonDetails = ButtonDetails(
                                            text = stringResource(R.string.learn_more_btn_text),
                                            action = {
                                                uriHandler.openUri(
                                                    FeatureFlags.Remote.categorizedHelpArticleUrls.connection.networkRequirements,
                                                )
                                            },
                                        ),
                                    )
                                }
                            }
                        }
                    }
                }
            },
            sheetState = bottomSheetState,
            onCloseRequest = {
                if (isScreenResumed) {
                    // Acts only while resumed. Closing the tips or manual entry sheet over an
                    // empty list rescans, since there is no list to go back to. Any other close
                    // goes through onBackToNetworkList, which only acts when a network is
                    // selected.
                    if (uiState is SelectWiFiNetworkUiState.EmptyWifiList && (
                                currentBottomSheetType == SelectWiFiNetworkBottomSheetTypeRefresh.WIFI_SETUP_TIPS ||
                                        currentBottomSheetType == SelectWiFiNetworkBottomSheetTypeRefresh.ENTER_WIFI_MANUALLY
                                )
                    ) {
                        viewModel.startNetworkScan()
                    } else {
                        onBackToNetworkList()
                    }
                    // Clearing the type lets later state changes open sheets again automatically;
                    // e.g. the no-networks sheet only opens by itself when the type is null or
                    // WIFI_GHZ_INFO.
                    currentBottomSheetType = null
                }
            },
            sheetBackgroundColor = sheetBackgroundColor,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(scaffoldPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The top bar's back arrow asks for confirmation through the exit sheet, unlike
                // system back, which follows handleBack.
                TopNavigationBar(
                    modifier = Modifier.onboardingTopBarModifier(),
                    onBackClick = {
                        showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.EXIT_WIFI_SETUP)
                    },
                )
                // A Bluetooth-off error keeps the spinner instead of the empty list, so the check
                // component is shown over the loading content.
                if (uiState is SelectWiFiNetworkUiState.Loading || error is BluetoothNotEnabledException) {
                    LoadingWiFiNetworksContentState(onWhatIs2GhzWiFi = {
                        showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.WIFI_GHZ_INFO)
                    })
                } else if (uiState is SelectWiFiNetworkUiState.WifiList ||
                    uiState is SelectWiFiNetworkUiState.WifiListWithSelectedWifi ||
                    uiState is SelectWiFiNetworkUiState.EmptyWifiList
                ) {
                    // Each of the three list states maps to the list it holds, and EmptyWifiList
                    // maps to an empty list, which leaves the wheel and continue button hidden.
                    val accessPointList: List<WifiAccessPoint> = when (val state = uiState) {
                        is SelectWiFiNetworkUiState.EmptyWifiList -> {
                            emptyList()
                        }
                        is SelectWiFiNetworkUiState.WifiList -> {
                            state.wifiAccessPoints
                        }
                        is SelectWiFiNetworkUiState.WifiListWithSelectedWifi -> {
                            state.wifiAccessPoints
                        }
                        else -> {
                            emptyList()
                        }
                    }
                    SelectWiFiNetworkContentState(
                        wifiAccessPoints = accessPointList,
                        onWifiAccessPointConfirmed = {
                            viewModel.onNetworkSelected(it, accessPointList)
                        },
                        onRefreshWiFiListClicked = viewModel::startNetworkScan,
                        onIDoNotSeeMyNetworkClick = {
                            viewModel.logEvent(
                                IdontSeeMyWifiNetworkTapped(
                                    Onboarding.SelectWifiNetworkScreenEvent(
                                        analyticsSetupVersion,
                                        analyticsAppFlow,
                                    ),
                                ),
                            )
                            showBottomSheet(SelectWiFiNetworkBottomSheetTypeRefresh.WIFI_SETUP_TIPS)
                        },
                    )
                }
            }
            // Drawn inside the sheet layout's content, above the screen body, whenever the error
            // effect set the flag for an error accepted by isBleOrNetworkError.
            if (showConnectionError) {
                val context = LocalContext.current
                // The first action dismisses and rescans. The second, for any error except
                // Bluetooth off, dismisses; for no internet it first opens system Wi-Fi settings
                // and resets the view model to an empty list. For Bluetooth off it does nothing,
                // leaving the resume observer to rescan once Bluetooth is on. The third leaves
                // setup.
                BleAndNetworkPermissionCheckSheetComponent(
                    {
                        showConnectionError = false
                        viewModel.startNetworkScan()
                    },
                    {
                        if (error !is BluetoothNotEnabledException) {
                            if (error is NoInternetConnectionException) {
                                context.startActivity(
                                    Intent(Settings.ACTION_WIFI_SETTINGS),
                                )
                                viewModel.onBackToList(emptyList())
                            }
                            showConnectionError = false
                        }
                    },
                    ButtonDetails(
                        text = stringResource(R.string.leave_diffuser_setup_text),
                        action = {
                            showConnectionError = false
                            onLeaveOnboardingClick()
                        },
                    ),
                )
            }
        }
    }
}

/**
 * Wheel of scanned networks with the confirm, refresh and "I don't see my network" buttons.
 */
@Composable
public fun SelectWifiNetworkList(
    list: List<WifiAccessPoint>,
    onWifiAccessPointConfirmed: (WifiAccessPoint) -> Unit,
    onRefreshWiFiListClicked: () -> Unit,
    onIDoNotSeeMyNetworkClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val bottomPadding = dimensionResource(R.dimen.padding_32)
    // Starts at the first item, the strongest network when the list is sorted as in the preview;
    // an empty list leaves it null, so neither the wheel nor the continue button is drawn.
    var selectedNetwork by rememberSaveable { mutableStateOf(list.firstOrNull()) }
    // A confirm tap made while the wheel is still moving is held here until the fling ends.
    var pendingConfirmAction by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Held as a plain MutableState, not a delegate, so the remembered connection object below
    // reads and writes the current value.
    val isWheelScrolling = remember { mutableStateOf(false) }
    // Remembered once; it only watches the wheel's scrolls and flings and consumes none, returning
    // Offset.Zero before scrolls and the default zero velocity after flings.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * Runs after the wheel's fling ends. It clears the scrolling flag, runs any confirm
             * stored during the fling after a 10 ms pause, and then drops it, so a stored confirm
             * runs at most once.
             */
            override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
                isWheelScrolling.value = false
                pendingConfirmAction?.let { action ->
                    delay(10)
                    action()
                }
                pendingConfirmAction = null
                return super.onPostFling(consumed, available)
            }

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only vertical movement marks the wheel as scrolling; a purely horizontal offset
                // leaves the flag as it is.
                if (available.y != 0f) {
                    isWheelScrolling.value = true
                }
                return Offset.Zero
            }
        }
    }
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(bottom = bottomPadding),
    ) {
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = PuraTheme.globalDimens.paddingSmall),
            verticalArrangement = Arrangement.Center,
        ) {
            // The wheel reports each new selection through the callback, which updates
            // selectedNetwork and so the network the continue button confirms.
            selectedNetwork?.let { network ->
                NetworkSelectionWheel(
                    list,
                    network,
                    { selectedNetwork = it },
                    Modifier
                        .height(dimensionResource(R.dimen.wifi_selector_wheel_height))
                        .nestedScroll(nestedScrollConnection),
                )
            }
        }
        // While the wheel is scrolling, a tap is stored instead of confirmed and waits for
        // onPostFling; a second tap during the same fling replaces the first stored one.
        selectedNetwork?.let { network ->
            FilledButton(
                onClick = {
                    if (!isWheelScrolling.value) {
                        onWifiAccessPointConfirmed(network)
                    } else {
                        pendingConfirmAction = { onWifiAccessPointConfirmed(network) }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                content = { Text(stringResource(id = R.string.continue_btn_text)) },
            )
        }
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        // Refresh and the text button below are shown even for an empty list, so a rescan and the
        // tips sheet stay reachable when the wheel is hidden.
        OutlinedButton(
            onClick = onRefreshWiFiListClicked,
            content = { Text(stringResource(id = R.string.refresh_wifi_list_btn_text)) },
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        TextButton(
            onClick = onIDoNotSeeMyNetworkClick,
            contentPadding = PaddingValues(PuraTheme.globalDimens.paddingNone),
            content = { Text(stringResource(id = R.string.i_do_not_see_my_network_btn_text)) },
        )
    }
}

/**
 * Errors that are handled by the Bluetooth and network permission check component.
 */
private fun isBleOrNetworkError(error: Throwable?): Boolean =
    error is NoInternetConnectionException || error is BluetoothNotEnabledException ||
        error is BluetoothNotSupportedException || error is BluetoothPermissionNotGrantedException ||
        error is LocationServicesNotEnabledException ||
        error is LocationPermissionNotGrantedException
