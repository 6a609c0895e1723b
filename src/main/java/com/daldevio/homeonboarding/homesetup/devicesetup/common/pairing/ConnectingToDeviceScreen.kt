/*
 * Shows the device-connection step of home setup as a Compose screen driven by the view model's
 * diffuserSetupState. It crossfades between three views: connecting (with a failure handler on
 * top), ready for setup, and a no-device or connection issue view. Local state records which
 * bottom sheet type is shown and whether the quit dialog is open. Back, close and header taps are
 * remembered lambdas built in layers: the hide and show sheet actions feed headerIconAction, and
 * that feeds both the sheet-tap and back-click actions. BackHandler picks between those two
 * depending on whether the flow allows skipping.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.ScreenEvents.ConnectDiffuserSetupDeviceIssueScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ConnectingToDiffuserScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserReadyScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserSetupScreenEvent
import com.daldevio.base.analytics.ScreenEvents.NoDiffusersFoundScreenEvent
import com.daldevio.base.analytics.ScreenEvents.UnableToConnectToDiffuserScreenEvent
import com.daldevio.base.analytics.SelectDifferentDiffuserTapped
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getSystemBarsPadding
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.isSkipAvailable
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toHomeDiffuserSetup
import com.daldevio.homeonboarding.homesetup.devicesetup.common.HomeDiffuserConnectionUiState
import com.daldevio.homeonboarding.homesetup.devicesetup.common.search.ConnectDeviceIssueContent

import kotlinx.coroutines.launch

import org.koin.androidx.compose.koinViewModel

import unnamed.BackHandler
import unnamed.ConnectDeviceSetupFailureHandler
import unnamed.ConnectingToDiffuserContent
import unnamed.QuitDiffuserSetupDialog
import unnamed.ReadyForSetupContent

/**
 * Each state branch logs its own analytics screen event, built from the current home setup flow
 * and its diffuser setup version.
 */
@Composable
fun ConnectingToDeviceScreen(
    onContinueButtonClicked: (ConnectedDevice) -> Unit,
    onBackButtonClicked: () -> Unit,
    onSelectDifferentDiffuserClicked: () -> Unit,
    onLeaveOnboarding: () -> Unit,
    connectDeviceViewModel: ConnectDeviceViewModel,
) {
    val homeSetupFlow = LocalHomeSetupFlow.current
    // Reads the same composition local as homeSetupFlow, so both values describe the same flow.
    val analyticsFlow = LocalHomeSetupFlow.current.toAnalyticsAppFlow()
    val analyticsScreenVersion = homeSetupFlow.toHomeDiffuserSetup()

    // Rebuilt on every recomposition. It is used in two places: as the screen event logged in the
    // Connected branch, and as the source of SelectDifferentDiffuserTapped.
    val readyForSetupEvent = DiffuserReadyScreenEvent(
        flow = analyticsFlow,
        diffuserSetupVersion = analyticsScreenVersion
    )

    // Lifecycle-aware collection stops while the lifecycle is below STARTED, so the screen keeps
    // its last collected state until collection resumes.
    val uiState by connectDeviceViewModel.diffuserSetupState.collectAsStateWithLifecycle()

    // The failure handler reads .value during composition, so it always gets the retry function of
    // the current view model instance.
    val retryDeviceSetupCall = rememberUpdatedState(connectDeviceViewModel::retryDeviceSetupCall)

    // The sheet starts Hidden, and currentBottomSheetType starts null, so no sheet content exists
    // until a show action runs.
    val modalBottomSheetState =
        rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

    val coroutineScope = rememberCoroutineScope()

    // Null means no sheet content. It is set before the sheet is shown and cleared only after hide
    // finishes.
    var currentBottomSheetType by remember { mutableStateOf<DeviceSetupBottomSheetType?>(null) }

    var shouldDisplayQuitDeviceSetupDialog by remember { mutableStateOf(false) }

    val onSelectDifferentDiffuserAction: () -> Unit =
        remember(onSelectDifferentDiffuserClicked, connectDeviceViewModel, readyForSetupEvent) {
            {
                // The view model is cleaned and its states dismissed before the tap is logged and
                // navigation is handed to the caller.
                connectDeviceViewModel.clean()
                connectDeviceViewModel.onDismissStates()
                connectDeviceViewModel.logEvent(
                    SelectDifferentDiffuserTapped(
                        source = readyForSetupEvent
                    )
                )
                onSelectDifferentDiffuserClicked.invoke()
            }
        }

    val hideModalBottomSheetAction = remember(coroutineScope, modalBottomSheetState) {
        {
            // hide() suspends until the sheet animation ends. Clearing the type afterwards keeps
            // the content on screen while the sheet slides away; clearing it first would leave an
            // empty sheet during the animation.
            coroutineScope.launch {
                modalBottomSheetState.hide()
                currentBottomSheetType = null
            }
        }
    }

    val showModalBottomSheetAction: (DeviceSetupBottomSheetType) -> Unit =
        remember(coroutineScope, modalBottomSheetState) {
            { sheetType: DeviceSetupBottomSheetType ->
                coroutineScope.launch {
                    // The type is set before show() so the sheet has content to render while it
                    // animates in.
                    currentBottomSheetType = sheetType
                    modalBottomSheetState.show()
                }
            }
        }

    // Toggles the tips sheet. The lambda reads currentBottomSheetType through its state delegate
    // when it is invoked, so it sees the current value even though the remember keys never change.
    // If some other sheet type is showing, this replaces it with the tips sheet instead of hiding
    // it.
    val headerIconAction: () -> Unit = remember(hideModalBottomSheetAction, showModalBottomSheetAction) {
        {
            if (currentBottomSheetType == DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS) {
                hideModalBottomSheetAction.invoke()
            } else {
                showModalBottomSheetAction.invoke(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
            }
        }
    }

    // A visible sheet takes priority. When the sheet is hidden, the tap becomes a back navigation
    // through the caller's callback.
    val onSheetTapAction: () -> Unit =
        remember(modalBottomSheetState, headerIconAction, onBackButtonClicked) {
            {
                if (modalBottomSheetState.isVisible()) {
                    headerIconAction.invoke()
                } else {
                    onBackButtonClicked.invoke()
                }
            }
        }

    // Same sheet handling as onSheetTapAction. When the sheet is hidden, this opens the quit
    // dialog instead of navigating back.
    val onBackButtonClickAction: () -> Unit = remember(modalBottomSheetState, headerIconAction) {
        {
            if (modalBottomSheetState.isVisible()) {
                headerIconAction.invoke()
            } else {
                shouldDisplayQuitDeviceSetupDialog = true
            }
        }
    }

    // In flows where skipping is available, system back asks whether to quit setup. Otherwise it
    // steps back like a sheet tap.
    val onBackHandler: () -> Unit = remember(homeSetupFlow, onBackButtonClickAction, onSheetTapAction) {
        {
            if (homeSetupFlow.isSkipAvailable()) onBackButtonClickAction.invoke()
            else onSheetTapAction.invoke()
        }
    }
    // Registered on every composition with the latest remembered handler.
    BackHandler(onBack = onBackHandler)

    // True only for the tips sheet. The same flag enables swipe gestures, cancel and outside-tap
    // dismissal on the sheet. For any other sheet type, these are all off, onCloseRequest is null,
    // and the sheet can only be left through its own content.
    val showScrim = currentBottomSheetType == DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS

    val onCloseBottomSheet: (() -> Unit)? = if (showScrim) {
        { hideModalBottomSheetAction.invoke() }
    } else {
        null
    }

    ModalBottomSheetLayout(
        sheetContent = {
            currentBottomSheetType?.let { sheetType ->
                DeviceSetupBottomSheetContent(
                    currentBottomSheetType = sheetType,
                    deviceType = homeSetupFlow.deviceType,
                    onCloseClicked = onSheetTapAction,
                    showBottomSheet = { type -> type?.let(showModalBottomSheetAction) },
                    analyticsSetupFlow = analyticsFlow,
                    logScreenEvent = connectDeviceViewModel::logScreenEvent
                )
            }
        },
        sheetState = modalBottomSheetState,
        onCloseRequest = onCloseBottomSheet,
        sheetGesturesEnabled = showScrim,
        isCancelable = showScrim,
        dismissOnClickOutside = showScrim,
    ) {

        // ConnectionFailed shows the same connecting view but is left out here, so moving into it
        // fades over 1000 ms. DeviceSelected, Initial and Loading switch with no fade.
        val isConnectingState =
            uiState is HomeDiffuserConnectionUiState.DeviceSelected || uiState == HomeDiffuserConnectionUiState.Initial ||
                    uiState == HomeDiffuserConnectionUiState.Loading

        // Use `Crossfade` to animate content changes.
        val animationSpec: TweenSpec<Float> = if (isConnectingState) {
            // Connecting states are shown without a fade, visible from the first frame.
            tween(0)
        } else {
            // Every transition that is not a connecting state, such as into Connected, Searching
            // or Error, fades over one second.
            tween(1000)

        }
        Crossfade(
            targetState = uiState,
            modifier = Modifier.padding(getSystemBarsPadding()),
            animationSpec = animationSpec,
            label = "connectingToDeviceCrossfade"
        ) { uiScreenState ->
            when (uiScreenState) {
                is HomeDiffuserConnectionUiState.DeviceSelected,
                is HomeDiffuserConnectionUiState.ConnectionFailed,
                HomeDiffuserConnectionUiState.Initial,
                HomeDiffuserConnectionUiState.Loading -> {
                    // Initial, Loading, DeviceSelected and ConnectionFailed all render
                    // ConnectingToDiffuserContent. The Crossfade therefore shows the connecting
                    // view for every pre-connection state.
                    val connectingEvent = ConnectingToDiffuserScreenEvent(
                        flow = analyticsFlow,
                        diffuserSetupVersion = analyticsScreenVersion
                    )
                    // The connecting screen event is logged only in DeviceSelected and Initial.
                    // Loading and ConnectionFailed render the same view without logging it.
                    if (uiScreenState is HomeDiffuserConnectionUiState.DeviceSelected ||
                        uiScreenState == HomeDiffuserConnectionUiState.Initial
                    ) {
                        AnalyticsScreenLog(connectingEvent, LocalLifecycleOwner.current)
                    }
                    // A close button is offered only when skipping is available, and it goes
                    // through the back-click path to the quit dialog.
                    ConnectingToDiffuserContent(
                        diffuserModel = homeSetupFlow.deviceType,
                        onBackButtonClicked = onSheetTapAction,
                        onCloseClicked = if (homeSetupFlow.isSkipAvailable()) onBackButtonClickAction else null,
                    )

                    // The failure handler is composed after the connecting content, so it sits
                    // over that view. Go back resets the view model before the sheet-tap action,
                    // which navigates back unless a sheet is open.
                    if (uiScreenState is HomeDiffuserConnectionUiState.ConnectionFailed) {
                        ConnectDeviceSetupFailureHandler(
                            setupFailedState = uiScreenState,
                            onRetryClick = retryDeviceSetupCall.value,
                            onGoBackClick = {
                                connectDeviceViewModel.clean()
                                connectDeviceViewModel.onDismissStates()
                                onSheetTapAction.invoke()
                            },
                            screenEvent = ConnectDiffuserSetupDeviceIssueScreenEvent(
                                flow = analyticsFlow,
                                diffuserSetupVersion = analyticsScreenVersion
                            )
                        )
                    }
                }

                is HomeDiffuserConnectionUiState.Connected -> {

                    // Logged only while the Connected branch is composed.
                    AnalyticsScreenLog(readyForSetupEvent, LocalLifecycleOwner.current)

                    // The continue tap builds a ConnectedDevice from the connected detail. It
                    // requires deviceMacAddress, fwVersion and hwVersion to be non-null and throws
                    // a NullPointerException if any is null. onFinishClicked is non-null only when
                    // skipping is available; it then runs the select-different-diffuser reset and
                    // navigation.
                    ReadyForSetupContent(
                        deviceType = homeSetupFlow.deviceType,
                        onContinueButtonClicked = {
                            onContinueButtonClicked(
                                ConnectedDevice(
                                    deviceId = uiScreenState.diffuserDetail.deviceMacAddress!!,
                                    deviceBleMacAddress = uiScreenState.deviceBleMacAddress,
                                    fwVersion = uiScreenState.diffuserDetail.fwVersion!!,
                                    hwVersion = uiScreenState.diffuserDetail.hwVersion!!
                                )
                            )
                        },
                        onFinishClicked = onSelectDifferentDiffuserAction.takeIf { homeSetupFlow.isSkipAvailable() },
                        onBackButtonClicked = onSheetTapAction,
                        onLeaveOnboarding = onLeaveOnboarding,
                    )

                }

                is HomeDiffuserConnectionUiState.Searching, is HomeDiffuserConnectionUiState.Error -> {

                    // Searching maps to NoDiffusersFoundScreenEvent and Error maps to
                    // UnableToConnectToDiffuserScreenEvent. The chosen event is both logged as the
                    // screen and used as the source of the Try Again and Learn More taps.
                    val eventSource: DiffuserSetupScreenEvent =
                        if (uiScreenState is HomeDiffuserConnectionUiState.Searching) {
                            NoDiffusersFoundScreenEvent(
                                flow = analyticsFlow,
                                diffuserSetupVersion = analyticsScreenVersion,
                            )
                        } else {
                            UnableToConnectToDiffuserScreenEvent(
                                flow = analyticsFlow,
                                diffuserSetupVersion = analyticsScreenVersion,
                            )
                        }

                    // hasError is true only for the Error state. Try again logs, resets the view
                    // model and then calls the sheet-tap action, which navigates back when no
                    // sheet is open. Learn more opens the tips sheet.
                    ConnectDeviceIssueContent(
                        deviceType = homeSetupFlow.deviceType,
                        hasError = uiScreenState is HomeDiffuserConnectionUiState.Error,
                        onTryAgainClick = {
                            connectDeviceViewModel.logEvent(
                                TryAgainTapped(
                                    source = eventSource,
                                )
                            )
                            connectDeviceViewModel.clean()
                            connectDeviceViewModel.onDismissStates()
                            onSheetTapAction.invoke()
                        },
                        onLearnMoreClick = {
                            connectDeviceViewModel.logEvent(
                                LearnMoreTapped(
                                    source = eventSource,
                                )
                            )
                            showModalBottomSheetAction.invoke(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)
                        },
                        onBackClick = onSheetTapAction,
                        screenEvent = eventSource,
                        logScreenEvent = connectDeviceViewModel::logScreenEvent,
                    )
                }

                else -> {}
            }
        }

        // The dialog is composed inside the sheet layout's content. Dismiss clears the flag;
        // confirm hands off to onLeaveOnboarding and leaves the flag unchanged.
        if (shouldDisplayQuitDeviceSetupDialog) {
            QuitDiffuserSetupDialog(
                onDismiss = { shouldDisplayQuitDeviceSetupDialog = false },
                onConfirm = onLeaveOnboarding,
            )
        }
    }
}

/**
 * The preview resolves a real ConnectDeviceViewModel through Koin, so it renders whatever state
 * that view model produces first.
 */
@Composable
@Preview(device = Devices.PIXEL_4, fontScale = 1f)
fun ConnectingToDeviceScreenPreview() = PuraTheme {
    ConnectingToDeviceScreen(
        onContinueButtonClicked = {},
        onBackButtonClicked = {},
        connectDeviceViewModel = koinViewModel(),
        onSelectDifferentDiffuserClicked = {},
        onLeaveOnboarding = {},
    )
}
