/*
 * Renders the diffuser connection step of home setup from the connection state that
 * DeviceSetupViewModel emits. The body crossfades between three views: a ready-for-setup view, an
 * issue view for disconnected or failed states, and a connecting view that can show an error
 * overlay. A modal bottom sheet holds tips and other sheet content, and both back paths check
 * whether it is visible before the screen itself reacts. During onboarding, back opens a leave
 * dialog; otherwise the caller's back callback runs. The select-different, try-again and dismiss
 * actions call stopAll and then emitIdleState on the view model before moving on, and views and
 * taps are logged as analytics events built from the setup flow and version.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ConnectDiffuserSetupDeviceIssueScreenEvent
import com.daldevio.base.analytics.ConnectingToDiffuserScreenEvent
import com.daldevio.base.analytics.DiffuserReadyScreenEvent
import com.daldevio.base.analytics.DiffuserSetupScreenEvent
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.NoDiffusersFoundScreenEvent
import com.daldevio.base.analytics.SelectDifferentDiffuserTapped
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.analytics.UnableToConnectToDiffuserScreenEvent
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.isOnboarding
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import kotlinx.coroutines.launch

@Composable
fun ConnectingToDeviceScreen(
    onContinueButtonClicked: (ConnectedDevice) -> Unit,
    onBackButtonClicked: () -> Unit,
    onSelectDifferentDiffuserClicked: () -> Unit,
    onLeaveOnboarding: () -> Unit,
    connectDeviceViewModel: DeviceSetupViewModel
) {
    // The setup flow decides the analytics context, the device model passed to every content view,
    // and whether onboarding-only actions and back behaviour apply.
    val setupFlow = HomeSetupStateHolder.state.current
    val analyticsFlow = setupFlow.toAnalyticsFlow()
    val setupVersion = setupFlow.toSetupVersion()
    // Collection is tied to the lifecycle, so the crossfade below only gets new states while the
    // screen's lifecycle is active.
    val uiScreenState by connectDeviceViewModel.uiStateFlow.collectAsStateWithLifecycle()
    // The retry reference is wrapped in updated state, so the error overlay always calls the
    // current view model's retry even if the view model parameter changes between recompositions.
    val retryConnectionToDevice by rememberUpdatedState(connectDeviceViewModel::retryDeviceSetupCall)

    // This one event serves both as the screen log for the ready view and as the context carried
    // by the SelectDifferentDiffuserTapped tap event.
    val diffuserReadyScreenEvent = DiffuserReadyScreenEvent(analyticsFlow, setupVersion)
    // Stops all work and resets the view model to idle before logging and navigating, so the next
    // screen does not start while a connection attempt is still running.
    val onSelectDifferentDiffuser = {
        connectDeviceViewModel.stopAll()
        connectDeviceViewModel.emitIdleState()
        connectDeviceViewModel.logAnalyticsEvent(
            SelectDifferentDiffuserTapped(
                diffuserReadyScreenEvent
            )
        )
        onSelectDifferentDiffuserClicked()
    }

    val scope = rememberCoroutineScope()
    // A null value means the sheet has no body; the value survives recomposition, and the sheet
    // content it chooses can differ from the sheet's actual visibility while a show or hide is in
    // progress.
    val sheetContentType = remember { mutableStateOf<SheetContent?>(null) }
    val showLeaveOnboardingDialog = remember { mutableStateOf(false) }

    // The sheet starts hidden, and only the calls below show or hide it.
    val sheetState = rememberModalBottomSheetStateWrapper(SheetStateValue.Hidden, true, true)

    val onClickShowSheet = {
        scope.launch {
            // The sheet is hidden first and its content is cleared only after hide() returns, so
            // the body does not disappear while the sheet is still on screen.
            sheetState.hide()
            sheetContentType.value = null
        }
    }

    val onShowSheet: (SheetContent) -> Unit = { sheetType ->
        scope.launch {
            // The content type is set before show(), so the sheet opens with its body already in
            // place.
            sheetContentType.value = sheetType
            sheetState.show()
        }
    }

    // Closes the tips sheet when it is shown, otherwise opens it
    val onToggleTipsSheet: () -> Unit = {
        if (sheetContentType.value == SheetContent.DIFFUSER_SETUP_TIPS) {
            onClickShowSheet()
        } else {
            onShowSheet(SheetContent.DIFFUSER_SETUP_TIPS)
        }
    }

    // Shared close action: when the sheet is visible it goes through the tips toggle; otherwise it
    // leaves through the caller's back callback.
    val showContent = {
        if (sheetState.isVisible) {
            onToggleTipsSheet()
        } else {
            onBackButtonClicked()
        }
    }

    // Works like the close action, but when no sheet is visible it asks for confirmation through
    // the leave-onboarding dialog instead of navigating away.
    val onRetryHandler = {
        if (sheetState.isVisible) {
            onToggleTipsSheet()
        } else {
            showLeaveOnboardingDialog.value = true
        }
    }

    // The system back press is routed by setup mode: onboarding uses the confirming path, while
    // other flows use the plain close path.
    val onBack = {
        if (setupFlow.isOnboarding) {
            onRetryHandler()
        } else {
            showContent()
        }
    }

    BackHandler(
        onBack = onBack
    )

    // Only tips content gets the sheet's back button, close button, header and full height; every
    // other sheet content is shown without them.
    val isSheetContentTypeTips =
        sheetContentType.value == SheetContent.DIFFUSER_SETUP_TIPS

    BottomSheetLayoutImpl(
        bottomSheet = {
            sheetContentType.value?.let {
                // Passing onShowSheet as the retry callback lets a sheet body switch the sheet to
                // another SheetContent without closing it.
                ConnectingSheetBody(
                    sheetContent = it, deviceModel = setupFlow.deviceModel, showContent = showContent,
                    onRetrySheetClick = onShowSheet, analyticsFlow = analyticsFlow,
                    logAnalyticsEvent = connectDeviceViewModel::logScreenEvent,
                )
            }
        },
        sheetState = sheetState,
        showBackButton = isSheetContentTypeTips,
        onBackButtonClick = if (isSheetContentTypeTips) {
            { onClickShowSheet() }
        } else {
            // With no handler, the sheet shows no back button for non-tips content.
            null
        },
        showClose = isSheetContentTypeTips,
        showHeader = isSheetContentTypeTips,
        fullHeight = isSheetContentTypeTips,
        body = {
            Crossfade(
                targetState = uiScreenState,
                animationSpec = tween(
                    durationMillis = if (uiScreenState !is ConnectionState.DeviceSelected
                        && uiScreenState != ConnectionState.Scanning
                        && uiScreenState != ConnectionState.Pending
                    ) {
                        1000
                    } else {
                        0
                    }
                ),
                label = "connectingToDeviceCrossfade"
            ) { screenState ->
                when (screenState) {
                    is ConnectionState.Connecting -> {
                        AnalyticsScreenLog(
                            analyticsEvent = diffuserReadyScreenEvent,
                            lifecycleOwner = LocalLifecycleOwner.current,
                        )
                        // The connected state is read from the crossfade's screenState, so it
                        // always matches the content being drawn.
                        val connectedState: ConnectionState.Connecting = screenState
                        // Continue builds a ConnectedDevice from the captured Connecting state;
                        // selecting a different diffuser is offered only during onboarding.
                        ReadyForSetupContent(
                            deviceModel = setupFlow.deviceModel,
                            onClickSetupDiffuser = { onConnectedClick(onContinueButtonClicked, connectedState) },
                            onSelectDifferentDiffuser = if (setupFlow.isOnboarding) onSelectDifferentDiffuser else null,
                            onClose = showContent,
                            onLeaveSetup = onLeaveOnboarding
                        )
                    }

                    is ConnectionState.Disconnected, is ConnectionState.Failed -> {
                        // The two issue states share one view and differ only in their analytics
                        // event: Disconnected logs NoDiffusersFoundScreenEvent, and Failed logs
                        // UnableToConnectToDiffuserScreenEvent.
                        val connectDiffuserSetupScreenEvent: DiffuserSetupScreenEvent = when (screenState) {
                            is ConnectionState.Disconnected -> {
                                NoDiffusersFoundScreenEvent(analyticsFlow, setupVersion)
                            }
                            else -> {
                                UnableToConnectToDiffuserScreenEvent(
                                    analyticsFlow,
                                    setupVersion
                                )
                            }
                        }
                        // Logs the tap against this screen's event, resets the view model to idle,
                        // then closes through the shared close action.
                        val onTryAgainClick = {
                            connectDeviceViewModel.logAnalyticsEvent(
                                TryAgainTapped(
                                    connectDiffuserSetupScreenEvent
                                )
                            )
                            connectDeviceViewModel.stopAll()
                            connectDeviceViewModel.emitIdleState()
                            showContent()
                        }
                        // isFailed lets the shared issue view tell Failed apart from Disconnected;
                        // learn more logs its tap and then opens the tips sheet.
                        connectDeviceIssueContent(
                            deviceModel = setupFlow.deviceModel,
                            isFailed = screenState is ConnectionState.Failed,
                            tryAgainAction = onTryAgainClick,
                            learnMoreAction = {
                                connectDeviceViewModel.logAnalyticsEvent(
                                    LearnMoreTapped(
                                        connectDiffuserSetupScreenEvent
                                    )
                                )
                                onShowSheet(SheetContent.DIFFUSER_SETUP_TIPS)
                            },
                            close = showContent,
                            connectDiffuserSetupScreenEvent,
                            connectDeviceViewModel::logScreenEvent
                        )
                    }

                    // All four in-progress states draw the same connecting view, and
                    // ConnectionError adds a failure overlay on top of it.
                    ConnectionState.Scanning,
                    ConnectionState.Pending,
                    is ConnectionState.DeviceSelected,
                    is ConnectionState.ConnectionError -> {
                        val screenEvent = ConnectingToDiffuserScreenEvent(
                            analyticsFlow,
                            setupVersion
                        )
                        // Only DeviceSelected and Scanning log the connecting screen, so Pending
                        // and ConnectionError draw it without logging a view.
                        if (screenState is ConnectionState.DeviceSelected || screenState == ConnectionState.Scanning) {
                            AnalyticsScreenLog(
                                analyticsEvent = screenEvent,
                                lifecycleOwner = LocalLifecycleOwner.current,
                            )
                        }
                        // The retry action on the connecting view exists only during onboarding,
                        // and it uses the same confirming handler as the back press.
                        ConnectingSheetContent(
                            deviceModel = setupFlow.deviceModel,
                            close = showContent,
                            onRetrySetup = if (setupFlow.isOnboarding) onRetryHandler else null
                        )
                        if (screenState is ConnectionState.ConnectionError) {
                            // Try again reruns the device setup call without a reset; dismiss
                            // stops everything, returns to idle, and then closes.
                            ConnectDeviceSetupFailure(
                                connectionError = screenState,
                                tryAgainAction = retryConnectionToDevice,
                                dismissAndBackAction = {
                                    connectDeviceViewModel.stopAll()
                                    connectDeviceViewModel.emitIdleState()
                                    showContent()
                                },
                                analyticsScreenEvent = ConnectDiffuserSetupDeviceIssueScreenEvent(
                                    analyticsFlow,
                                    setupVersion
                                )
                            )
                        }
                    }

                    else -> {}
                }
            }
            if (showLeaveOnboardingDialog.value) {
                // The dialog is drawn over the body while the flag is set; closing it clears the
                // flag, and leaving calls the caller's exit callback directly.
                LeaveOnboardingDialog(
                    onCloseClick = {
                        showLeaveOnboardingDialog.value = false
                    },
                    onLeaveOnboarding = onLeaveOnboarding
                )
            }
        }
    )
}

/**
 * Requires the diffuser detail to hold a MAC address, firmware version and hardware version; if
 * any of them is null, the non-null assertions throw a NullPointerException before
 * onContinueButtonClicked runs.
 */
private fun onConnectedClick(
    onContinueButtonClicked: (ConnectedDevice) -> Unit,
    screenState: ConnectionState.Connecting,
) {
    val macAddress = screenState.diffuserDetail.macAddress!!
    // The BLE MAC address comes from the connection state itself, not from the diffuser detail,
    // and is passed on without a null assertion.
    val deviceMacAddress = screenState.deviceBleMacAddress
    onContinueButtonClicked(
        ConnectedDevice(
            macAddress = macAddress,
            deviceMacAddress = deviceMacAddress,
            fwVersion = screenState.diffuserDetail.fwVersion!!,
            hwVersion = screenState.diffuserDetail.hwVersion!!,
        )
    )
}
