/*
 * Drives the device-search step of home setup. It reads the connection UI state from a view model
 * and picks what to show: an issue screen, a setup-failure handler or the device list. A modal
 * bottom sheet shows either setup tips or a prompt about a different diffuser model. A lifecycle
 * observer restarts the connection check when the screen starts while still loading, or when it
 * resumes after Bluetooth was turned back on; on dispose it resets the view model's dismiss
 * states. Every back path goes through one function that swaps the sheet, hides it or leaves the
 * screen.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.search

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.DiffuserSelected
import com.daldevio.base.analytics.IDontSeeMyDiffuserTapped
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.ScreenEvents.ConnectDiffuserSetupDeviceIssueScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ConnectToPuraScreenEvent
import com.daldevio.base.analytics.ScreenEvents.NoDiffusersFoundScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.analytics.ScreenEvents.UnableToConnectToDiffuserScreenEvent
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.ConnectDeviceViewModel
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.DeviceSetupBottomSheetContent
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.DeviceSetupBottomSheetType

import kotlinx.coroutines.launch

import org.koin.compose.viewmodel.koinViewModel

import unnamed.ConnectDeviceContainer
import unnamed.ConnectDeviceSetupFailureHandler
import unnamed.ConnectionIssueContent
import com.daldevio.homeonboarding.R
import unnamed.DifferentDiffuserModelDetected

/**
 * Navigation is left to the caller. onConnectingToDevice runs when the state becomes
 * DeviceSelected or Initial, onTryAgain runs after the view model is cleaned, and
 * onBackButtonClicked runs only when no sheet is visible.
 */
@Composable
fun SearchDeviceScreen(
    onBackButtonClicked: () -> Unit,
    onConnectingToDevice: () -> Unit,
    onTryAgain: () -> Unit,
    model: ConnectDeviceViewModel = koinViewModel()
) {

    // flow and version come from the current home setup flow. They are rebuilt on each
    // recomposition and tag every analytics event built below.
    val flow = LocalHomeSetupFlow.current.toAnalyticsAppFlow()
    val version = LocalHomeSetupFlow.current.toDiffuserSetupVersion()
    val event = ConnectToPuraScreenEvent(flow, version)
    AnalyticsScreenLog(screenEvent = event, lifecycleOwner = LocalLifecycleOwner.current)

    // These refs let the observer and the click lambdas, which outlive a recomposition, call the
    // latest view model methods without registering the observer again.
    val modelRef = rememberUpdatedState { flow: HomeSetupFlow, event: ConnectToPuraScreenEvent ->
        model.startConnectionCheck(flow, event)
    }

    val retryDeviceSetupRef = rememberUpdatedState { deviceId: String, deviceDetailsEntity: DeviceDetailsEntity ->
        model.retryDeviceSetupCall(deviceId, deviceDetailsEntity)
    }
    // The observer checks this on pause and again on resume to spot Bluetooth being turned off
    // while the screen was away.
    val isBluetoothEnabledRef: State<() -> Boolean> = rememberUpdatedState {
        model.isBluetoothEnabled()
    }
    val debouncer = rememberClickDebouncer()
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started. The whole
    // body and the sheet branch on this value.
    val connectDeviceState: State<HomeDiffuserConnectionUiState> = model.diffuserSetupState.collectAsStateWithLifecycle()
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        true,
    )
    val coroutineScope = rememberCoroutineScope()
    // rememberSaveable keeps the chosen sheet across recreation. A null value means the sheet has
    // no content.
    val bottomSheetType = rememberSaveable { mutableStateOf<DeviceSetupBottomSheetType?>(null) }
    // Only the different-model sheet uses the secondary background; every other type, and null,
    // uses the surface color.
    val sheetBackgroundColor = if (bottomSheetType.value == DeviceSetupBottomSheetType.DIFFERENT_DIFFUSER_MODEL_DETECTED) PuraTheme.colors.backgroundSecondary else PuraTheme.colors.surface
    // Plain remember, so it resets on recreation. It only records that Bluetooth was off at pause,
    // so that resume knows to restart the check.
    var connectivityState by remember { mutableStateOf(BLEConnectivityErrorState.NONE) }
    val modelDismissStatesRef = rememberUpdatedState { model.onDismissStates() }

    // Holds the latest flow for the long-lived observer and the sheet and click lambdas.
    val homeSetupFlowRef = rememberUpdatedState(LocalHomeSetupFlow.current)

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner removes the old observer and registers a fresh
    // one.
    DisposableEffect(lifecycleOwner) {
        // Restarts the connection check when the screen starts while loading, or resumes after Bluetooth was turned back on
        val observer = LifecycleEventObserver { _, lifecycleEvent ->
            if (lifecycleEvent == Lifecycle.Event.ON_PAUSE && !isBluetoothEnabledRef.value.invoke()) {
                // For example, the user leaves with Bluetooth off, so the flag is set on pause. On
                // resume with Bluetooth on, the else-if branch below clears the flag and restarts
                // the check.
                connectivityState = BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
            }
            // Start and resume are separate events, so at most one branch runs per event. A start
            // only restarts the check while the state is still Loading.
            if ((lifecycleEvent == Lifecycle.Event.ON_START) && (connectDeviceState.value == HomeDiffuserConnectionUiState.Loading)) {
                connectivityState = BLEConnectivityErrorState.NONE
                modelRef.value.invoke(homeSetupFlowRef.value, event)
            } else if(lifecycleEvent == Lifecycle.Event.ON_RESUME
                && isBluetoothEnabledRef.value.invoke() && connectivityState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
                connectivityState = BLEConnectivityErrorState.NONE
                modelRef.value.invoke(homeSetupFlowRef.value, event)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // The view model's dismiss states are reset before the observer is removed.
            modelDismissStatesRef.value.invoke()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // The type is cleared only after hide returns inside the coroutine, so the sheet keeps its
    // content while it closes.
    fun hideBottomSheet() {
        coroutineScope.launch {
            bottomSheetState.hide()
            bottomSheetType.value = null
        }
    }

    // The type is set before show, so the sheet has content to display when it opens.
    fun showBottomSheet(sheetType: DeviceSetupBottomSheetType){
        coroutineScope.launch {
            bottomSheetType.value = sheetType
            bottomSheetState.show()
        }
    }

    // With a sheet visible, back hides the tips sheet. Any other sheet type, such as the
    // different-model prompt, is replaced by the tips sheet rather than closed.
    fun onBackPress() {
        if (bottomSheetState.isVisible()) {
            when (bottomSheetType.value) {
                DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS -> hideBottomSheet()
                else -> showBottomSheet(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
            }
        } else {
            onBackButtonClicked()
        }
    }

    BackHandler {
        onBackPress()
    }

    Scaffold(
        containerColor = PuraTheme.colors.background
    ) { paddingValue ->
        ModalBottomSheetLayout(
            sheetContent = {
                bottomSheetType.value?.let {
                    // This sheet needs a DiffusersFound state with a non-null detected model.
                    if(it == DeviceSetupBottomSheetType.DIFFERENT_DIFFUSER_MODEL_DETECTED){
                        // If the state is no longer DiffusersFound or has no model, this sheet
                        // renders empty.
                        val state = connectDeviceState.value
                        (state as? HomeDiffuserConnectionUiState.DiffusersFound)?.diffuserModel?.let {
                            DifferentDiffuserModelDetected(
                                onPrimaryButtonClick = {
                                    hideBottomSheet()
                                    model.onboardingDifferentDiffuserModelAccepted(homeSetupFlowRef.value)
                                },
                                onSecondaryButtonClick = {
                                    hideBottomSheet()
                                    model.onboardingDifferentDiffuserModelDeclined(event)
                                },
                                diffuserModelDesired = homeSetupFlowRef.value.deviceType,
                                diffuserModelDetected = it
                            )
                        }
                    } else {
                        // All other sheet types are drawn by the shared content. Its
                        // showBottomSheet callback ignores a null type.
                        DeviceSetupBottomSheetContent(
                            currentBottomSheetType = it,
                            deviceType = homeSetupFlowRef.value.deviceType,
                            onCloseClicked = ::onBackPress,
                            showBottomSheet = { type -> type?.let(::showBottomSheet) },
                            analyticsSetupFlow = flow,
                            logScreenEvent = model::logScreenEvent,
                        )
                    }
                }
            },
            sheetState = bottomSheetState,
            onDismiss = {
                val type = connectDeviceState.value
                if (type is HomeDiffuserConnectionUiState.DiffusersFound) {
                    // Dismissing the sheet while diffusers are found is reported to the view model
                    // as declining the detected model.
                    model.onboardingDifferentDiffuserModelDeclined(event)
                }
            },
            // The close icon only hides the sheet and keeps the current sheet type
            onCloseRequest = if (bottomSheetType.value?.displayCloseIcon == true) {
                { coroutineScope.launch { bottomSheetState.hide() } }
            } else {
                // A null close request means the sheet shows no close icon.
                null
            },
            sheetGesturesEnabled = bottomSheetType.value?.sheetGesturesEnabled ?: false,
            sheetBackgroundColor = sheetBackgroundColor,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValue)
            ) {
                // Error and Searching share the issue screen, ConnectionFailed gets the failure
                // handler, and every other state shows the device list.
                when (connectDeviceState.value) {
                    is HomeDiffuserConnectionUiState.Error, is HomeDiffuserConnectionUiState.Searching -> {
                        // Searching maps to the no-diffusers-found event and Error to the
                        // unable-to-connect event. The same event is logged on show and attached
                        // to the tap events.
                        val screenEvent = connectDeviceState.value.let { state ->
                            when (state) {
                                is HomeDiffuserConnectionUiState.Searching -> NoDiffusersFoundScreenEvent(flow, version)
                                else -> UnableToConnectToDiffuserScreenEvent(flow, version)
                            }
                        }
                        // The issue screen takes the error title only when the state is Error.
                        ConnectDeviceIssueContent(
                            deviceType = homeSetupFlowRef.value.deviceType,
                            hasError = connectDeviceState.value is HomeDiffuserConnectionUiState.Error,
                            onTryAgainClick = {
                                debouncer.debounce {
                                    // The debouncer drops rapid repeat taps. The order is to log
                                    // the tap, clean the view model, reset its dismiss states,
                                    // then let the caller navigate.
                                    model.logEvent(
                                        TryAgainTapped(
                                            screenEvent
                                        )
                                    )
                                    model.clean()
                                    // This is the same reset and navigation as the failure
                                    // handler's go-back path below.
                                    model.onDismissStates()
                                    onTryAgain()
                                }
                            },
                            onLearnMoreClick = {
                                model.logEvent(LearnMoreTapped(screenEvent))
                                showBottomSheet(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
                            },
                            onBackClick = ::onBackPress,
                            screenEvent = screenEvent,
                            logScreenEvent = model::logScreenEvent,
                        )
                    }

                    is HomeDiffuserConnectionUiState.ConnectionFailed -> {
                        // The cast matches this branch's type check. Retry passes the current
                        // lambda from retryDeviceSetupRef, so it calls the latest model.
                        ConnectDeviceSetupFailureHandler(
                            setupFailedState = connectDeviceState.value as HomeDiffuserConnectionUiState.ConnectionFailed,
                            onRetryClick = retryDeviceSetupRef.value,
                            onGoBackClick = {
                                model.clean()
                                model.onDismissStates()
                                onTryAgain()
                            },
                            screenEvent = ConnectDiffuserSetupDeviceIssueScreenEvent(flow, version),
                        )
                    }

                    else -> {
                        // The effect is keyed on the state value, so onConnectingToDevice runs
                        // once for each distinct DeviceSelected or Initial value, not on every
                        // recomposition.
                        if (connectDeviceState.value is HomeDiffuserConnectionUiState.DeviceSelected
                            || connectDeviceState.value is HomeDiffuserConnectionUiState.Initial) {
                            LaunchedEffect(connectDeviceState.value) {
                                onConnectingToDevice()
                            }
                        }
                        // Selecting a device logs the selection before handing the device and the
                        // current flow to the view model.
                        ConnectDeviceContainer(
                            deviceState = connectDeviceState.value,
                            onDeviceSelected = {
                                model.logEvent(DiffuserSelected(event))
                                model.onDeviceSelected(it, homeSetupFlowRef.value)
                            },
                            onBackButtonClicked = ::onBackPress,
                            onIDontSeeMyDiffuserClick = {
                                model.logEvent(IDontSeeMyDiffuserTapped(event))
                                showBottomSheet(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
                            }
                        )
                        // The mismatch prompt opens on its own when DiffusersFound carries a
                        // detected model.
                        val state = connectDeviceState.value
                        (state as? HomeDiffuserConnectionUiState.DiffusersFound)?.diffuserModel?.let {
                            // Keyed on the detected model, so the sheet opens once for each model.
                            // Recompositions with the same model don't reopen it after the user
                            // closes it.
                            LaunchedEffect(it) {
                                showBottomSheet(DeviceSetupBottomSheetType.DIFFERENT_DIFFUSER_MODEL_DETECTED)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows the connection issue layout with a title chosen by the error flag. It reports its screen
 * event once when it enters the composition.
 */
@Composable
fun ConnectDeviceIssueContent(
    deviceType: DiffuserModel,
    hasError: Boolean,
    onTryAgainClick: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onBackClick: () -> Unit,
    screenEvent: ScreenEvent,
    logScreenEvent: (ScreenEvent) -> Unit,
) {

    // The error flag switches only the header; both cases share the same body text.
    val title = when (hasError) {
        true -> stringResource(R.string.unable_connect_to_diffuser_header)
        false -> stringResource(R.string.device_setup_no_diffuser_found)
    }

    // rememberUpdatedState keeps the newest logger. LaunchedEffect(Unit) runs once per entry into
    // the composition, so recompositions don't log the event again.
    val stateRef = rememberUpdatedState(logScreenEvent)
    LaunchedEffect(Unit) {
        stateRef.value(screenEvent)
    }

    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        ConnectionIssueContent(
            deviceType = deviceType,
            issueHeaderText = title,
            issueBodyText = stringResource(R.string.no_diffusers_found_body),
            onLearnMoreClicked = onLearnMoreClick,
            onTryAgainClicked = onTryAgainClick,
            onBackButtonClicked = onBackClick
        )
    }
}
