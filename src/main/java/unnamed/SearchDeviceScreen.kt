/*
 * Drives the diffuser search step of home onboarding, turning the view model's connection state
 * into a search list, an issue screen, a setup-failure screen, a model-mismatch sheet or an
 * older-model dialog. A lifecycle observer starts or restarts the connection check as the screen
 * starts or resumes, and it tracks whether Bluetooth was switched off while the screen was paused.
 * One modal bottom sheet is shared by all sheets: currentSheet picks its content and styling, and
 * sheetState shows or hides it. Before leaving the screen, the callbacks stop scanning and clear
 * the view model's states, and only then call the navigation lambda.
 * NonOnboardedV3DiffuserFoundDialog and ConnectDeviceIssueContent log their own analytics once
 * when they enter composition.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ConnectDiffuserSetupDeviceIssueScreenEvent
import com.daldevio.base.analytics.ConnectToPuraScreenEvent
import com.daldevio.base.analytics.DiffuserSelected
import com.daldevio.base.analytics.DiffuserSetupScreenEvent
import com.daldevio.base.analytics.IDontSeeMyDiffuserTapped
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.NoDiffusersFoundScreenEvent
import com.daldevio.base.analytics.Pura3Detected
import com.daldevio.base.analytics.Pura3DetectedModalButtonTapped
import com.daldevio.base.analytics.Pura3DetectedModalScreenEvent
import com.daldevio.base.analytics.ScanningForDiffusersScreenEvent
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.analytics.UnableToConnectToDiffuserScreenEvent
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

@Composable
fun SearchDeviceScreen(
    onBackButtonClicked: () -> Unit,
    onConnectingToDevice: () -> Unit,
    onTryAgain: () -> Unit,
    onOpenV3Onboarding: () -> Unit,
    leaveOnboarding: () -> Unit,
    viewModel: DeviceSetupViewModel = koinViewModel(),
) {

    // The setup version and analytics flow both come from the ambient setup flow, and every
    // analytics event built on this screen uses them.
    val diffuserSetupVersion = LocalSetupFlow.current.toSetupVersion()
    val analyticsAppFlow = LocalSetupFlow.current.toAnalyticsFlow()
    val screenEvent = ConnectToPuraScreenEvent(analyticsAppFlow, diffuserSetupVersion)

    LogScreenEventEffect(screenEvent, LocalLifecycleOwner.current)

    // These are wrapped in rememberUpdatedState because the lifecycle observer is created only
    // once per lifecycle owner and must still call the latest view model references without
    // restarting the effect.
    val startConnectionCheck by rememberUpdatedState(viewModel::startConnectionCheck)
    val retryDeviceSetupCall by rememberUpdatedState(viewModel::retryDeviceSetupCall)
    val isBluetoothEnabled by rememberUpdatedState({ viewModel.isBluetoothEnabled() })
    val clickDebouncer = rememberClickDebouncer()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    val sheetState = rememberPuraSheetState(ScreenVisibility.Hidden, true, true)

    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the chosen sheet type across configuration changes, and null means no
    // sheet is chosen.
    var currentSheet by rememberSaveable { mutableStateOf<SheetContent?>(null) }
    // Only the model-mismatch sheet uses the alternate modal background, and every other sheet
    // type uses the standard one.
    val sheetBackgroundColor = if (currentSheet == SheetContent.DIFFERENT_DIFFUSER_MODEL_DETECTED) {
        PuraTheme.colors.alternateModalBackgroundColor
    } else {
        PuraTheme.colors.modalBackgroundColor
    }

    // Plain remember, so a recreated screen starts with no recorded Bluetooth error.
    var bleConnectivityErrorState by remember { mutableStateOf(BLEConnectivityErrorState.NONE) }
    val onDismissStates by rememberUpdatedState(viewModel::onDismissStates)
    val homeSetupFlow by rememberUpdatedState(LocalSetupFlow.current)
    val lifecycleOwner = LocalLifecycleOwner.current

    DisposableEffect(lifecycleOwner) {

        // Suppose Bluetooth is off when the app is paused, so the flag is set. If the state is
        // Pending on return, ON_START clears the flag and restarts the check, and ON_RESUME then
        // skips because the flag is already cleared. Otherwise ON_RESUME restarts the check once
        // Bluetooth is back on. The observer reads uiState and the flag at event time, not when it
        // was created.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_PAUSE && !isBluetoothEnabled()) {
                bleConnectivityErrorState = BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
            }
            if (event == Lifecycle.Event.ON_START &&
                uiState == HomeDiffuserConnectionUiState.Pending
            ) {
                bleConnectivityErrorState = BLEConnectivityErrorState.NONE
                startConnectionCheck(homeSetupFlow, screenEvent)
            } else if (event == Lifecycle.Event.ON_RESUME &&
                isBluetoothEnabled() &&
                bleConnectivityErrorState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
            ) {
                bleConnectivityErrorState = BLEConnectivityErrorState.NONE
                startConnectionCheck(homeSetupFlow, screenEvent)
            }
        }

        // A LifecycleRegistry sends the events up to its current state to a new observer, so an
        // already-started screen gets ON_START at once and can start the first check here.
        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            // Leaving the screen, or getting a new lifecycle owner, clears the view model's states
            // before the observer is removed.
            onDismissStates()
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    val hideSheet = {
        scope.launch {
            // The sheet is hidden before its type is cleared, so its content stays in place while
            // it hides.
            sheetState.hide()
            currentSheet = null
        }
    }

    val showSheet: (SheetContent) -> Unit = { sheetType ->
        scope.launch {
            // The type is set before showing, so the sheet has content to show.
            currentSheet = sheetType
            sheetState.show()
        }
    }

    // While a sheet is visible, back toggles between hiding the tips sheet and showing it
    val onBack: () -> Unit = {
        if (sheetState.isVisible()) {
            if (currentSheet == SheetContent.DIFFUSER_SETUP_TIPS) {
                hideSheet()
            } else {
                showSheet(SheetContent.DIFFUSER_SETUP_TIPS)
            }
        } else {
            onBackButtonClicked()
        }
    }

    BackHandler { onBack() }

    // With no sheet chosen, gestures and the drag indicator are off and the header is transparent.
    val sheetGesturesEnabled = currentSheet?.sheetGesturesEnabled ?: false
    val displayDragIndicator = currentSheet?.displayDragIndicator ?: false
    // The close icon is only wired when the current sheet asks for it. Unlike hideSheet, it hides
    // the sheet without clearing currentSheet.
    val onCloseIconClick: (() -> Unit)? = if (currentSheet?.displayCloseIcon == true) {
        { sheetState.hide() }
    } else {
        null
    }
    // This is true only when the sheet type enables both the drag indicator and the close icon.
    val displayDragIndicatorAndCloseIcon =
        (currentSheet?.displayDragIndicator ?: false) && (currentSheet?.displayCloseIcon ?: false)
    val isHeaderTransparent = currentSheet?.headerTransparent ?: true

    // The model-mismatch sheet renders only while the state is DeviceSelected with a detected
    // device type, and otherwise that sheet has no content.
    PuraModalBottomSheet(
        sheetContent = {
            currentSheet?.let { sheetType ->
                if (sheetType == SheetContent.DIFFERENT_DIFFUSER_MODEL_DETECTED) {
                    (uiState as? HomeDiffuserConnectionUiState.DeviceSelected)?.deviceType?.let { detectedDeviceType ->
                        DifferentDiffuserModelDetectedContent(
                            {
                                sheetState.hide()
                                // Confirming onboards the detected diffuser under the current
                                // setup flow, and the other button (below) resumes scanning
                                // instead.
                                viewModel.onboardDetectedDiffuser(homeSetupFlow)
                            },
                            {
                                sheetState.hide()
                                viewModel.resumeScanning(screenEvent)
                            },
                            homeSetupFlow.deviceType,
                            detectedDeviceType,
                        )
                    }
                } else {
                    SearchDeviceSheetContent(
                        sheetType,
                        homeSetupFlow.deviceType,
                        onBack,
                        showSheet,
                        analyticsAppFlow,
                        viewModel::logScreenEvent,
                    )
                }
            }
        },
        sheetState = sheetState,
        onDismissRequest = {
            if (uiState is HomeDiffuserConnectionUiState.DeviceSelected) {
                viewModel.resumeScanning(screenEvent)
            }
        },
        displayDragIndicator = displayDragIndicator,
        onCloseIconClick = onCloseIconClick,
        isHeaderTransparent = isHeaderTransparent,
        sheetBackgroundColor = sheetBackgroundColor,
        sheetGesturesEnabled = sheetGesturesEnabled,
        displayDragIndicatorAndCloseIcon = displayDragIndicatorAndCloseIcon,
        content = {
            when (uiState) {
                is HomeDiffuserConnectionUiState.NoDiffusersFound,
                is HomeDiffuserConnectionUiState.UnableToConnect -> {
                    // The issue-specific screen event feeds the Try Again and Learn More tap
                    // events and is logged once by ConnectDeviceIssueContent.
                    val issueScreenEvent: DiffuserSetupScreenEvent =
                        if (uiState is HomeDiffuserConnectionUiState.NoDiffusersFound) {
                            NoDiffusersFoundScreenEvent(analyticsAppFlow, diffuserSetupVersion)
                        } else {
                            UnableToConnectToDiffuserScreenEvent(analyticsAppFlow, diffuserSetupVersion)
                        }
                    ConnectDeviceIssueContent(
                        deviceType = homeSetupFlow.deviceType,
                        isUnableToConnect = uiState is HomeDiffuserConnectionUiState.UnableToConnect,
                        onTryAgainClick = {
                            clickDebouncer.processClick {
                                viewModel.logEvent(TryAgainTapped(issueScreenEvent))
                                viewModel.stopScanning()
                                viewModel.onDismissStates()
                                onTryAgain()
                            }
                        },
                        onLearnMoreClick = {
                            viewModel.logEvent(LearnMoreTapped(issueScreenEvent))
                            showSheet(SheetContent.DIFFUSER_SETUP_TIPS)
                        },
                        onBackClick = onBack,
                        screenEvent = issueScreenEvent,
                        logScreenEvent = viewModel::logScreenEvent,
                    )
                }

                is HomeDiffuserConnectionUiState.InitialDeviceSetupFailed -> {
                    // Retry goes back into the view model through the remembered retry reference,
                    // while the other action stops scanning, clears the states and navigates the
                    // same way as Try Again.
                    InitialDeviceSetupFailedContent(
                        uiState as HomeDiffuserConnectionUiState.InitialDeviceSetupFailed,
                        retryDeviceSetupCall,
                        {
                            viewModel.stopScanning()
                            viewModel.onDismissStates()
                            onTryAgain()
                        },
                        ConnectDiffuserSetupDeviceIssueScreenEvent(analyticsAppFlow, diffuserSetupVersion),
                    )
                }

                else -> {
                    if (uiState is HomeDiffuserConnectionUiState.Connecting ||
                        uiState is HomeDiffuserConnectionUiState.Connected
                    ) {
                        // The effect is keyed to the state value, so navigation runs once per
                        // distinct state rather than on every recomposition. Moving from
                        // Connecting to Connected while still composed calls it a second time.
                        LaunchedEffect(uiState) {
                            onConnectingToDevice()
                        }
                    }

                    SearchDeviceContent(
                        uiState,
                        {
                            viewModel.logEvent(DiffuserSelected(screenEvent))
                            viewModel.onDiffuserSelected(it, homeSetupFlow)
                        },
                        onBack,
                        {
                            viewModel.logEvent(IDontSeeMyDiffuserTapped(screenEvent))
                            showSheet(SheetContent.DIFFUSER_SETUP_TIPS)
                        },
                    )

                    (uiState as? HomeDiffuserConnectionUiState.DeviceSelected)?.let { deviceSelected ->
                        if (deviceSelected.deviceType != DeviceType.PURA_4 &&
                            !FeatureFlags.Remote.shouldUseV4OnboardingForV2V3
                        ) {
                            NonOnboardedV3DiffuserFoundDialog(
                                onYesClick = {
                                    if (FeatureFlags.Remote.shouldUseV4OnboardingForV2V3) {
                                        viewModel.onboardDetectedDiffuser(homeSetupFlow)
                                    } else {
                                        viewModel.stopScanning()
                                        viewModel.onDismissStates()
                                        onOpenV3Onboarding()
                                    }
                                },
                                onNoClick = {
                                    viewModel.stopScanning()
                                    viewModel.onDismissStates()
                                    leaveOnboarding()
                                },
                                logEvent = viewModel::logEvent,
                            )
                        } else {
                            // The effect is keyed to the detected type, so the sheet is shown once
                            // per detected model and not again on recomposition.
                            LaunchedEffect(deviceSelected.deviceType) {
                                showSheet(SheetContent.DIFFERENT_DIFFUSER_MODEL_DETECTED)
                            }
                        }
                    }
                }
            }
        }
    )
}

/**
 * Shows the no-diffusers-found or unable-to-connect variant of the shared issue layout, with the
 * title chosen by isUnableToConnect and the same body in both variants. It logs the screen event
 * supplied by the caller once.
 */
@Composable
fun ConnectDeviceIssueContent(
    deviceType: DeviceType,
    isUnableToConnect: Boolean,
    onTryAgainClick: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onBackClick: () -> Unit,
    screenEvent: ScreenEvent,
    logScreenEvent: (ScreenEvent) -> Unit,
) {
    val title = if (isUnableToConnect) {
        stringResource(R.string.unable_connect_to_diffuser_header)
    } else {
        stringResource(R.string.device_setup_no_diffuser_found)
    }
    val body = stringResource(R.string.no_diffusers_found_body)
    val currentLogScreenEvent by rememberUpdatedState(logScreenEvent)

    // The Unit key logs only once per entry into composition, and rememberUpdatedState makes that
    // call use the latest logging callback.
    LaunchedEffect(Unit) {
        currentLogScreenEvent(screenEvent)
    }

    DeviceIssueContent(deviceType, title, body, onLearnMoreClick, onTryAgainClick, onBackClick)
}

/**
 * Asks whether to onboard the detected older diffuser. It logs a detection event once on entry,
 * and each button logs its own label text and the setup flow's device model before calling its
 * callback.
 */
@Composable
private fun NonOnboardedV3DiffuserFoundDialog(
    onYesClick: () -> Unit,
    onNoClick: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    val title = stringResource(R.string.pura_3_detected_dialog_header)
    val body = stringResource(R.string.pura_3_detected_dialog_body)
    val yesText = stringResource(com.daldevio.base.R.string.global_yes)
    val noText = stringResource(com.daldevio.base.R.string.global_no)
    val diffuserSetupVersion = LocalSetupFlow.current.toSetupVersion()
    val analyticsAppFlow = LocalSetupFlow.current.toAnalyticsFlow()
    val homeSetupFlow by rememberUpdatedState(LocalSetupFlow.current)
    val scanningScreenEvent = ScanningForDiffusersScreenEvent(analyticsAppFlow, diffuserSetupVersion)

    LaunchedEffect(Unit) {
        // The model logged is the setup flow's expected device type, not the detected diffuser's
        // type.
        logEvent(Pura3Detected(scanningScreenEvent, AnalyticsDeviceModel.from(homeSetupFlow.deviceType)))
    }

    val modalScreenEvent = Pura3DetectedModalScreenEvent(analyticsAppFlow, diffuserSetupVersion)
    // The logging happens before onYesClick, so the tap is recorded even if the callback navigates
    // away.
    val onYesButtonClick = {
        logEvent(
            Pura3DetectedModalButtonTapped(
                modalScreenEvent,
                yesText,
                AnalyticsDeviceModel.from(homeSetupFlow.deviceType)
            )
        )
        onYesClick()
    }
    val onNoButtonClick = {
        logEvent(
            Pura3DetectedModalButtonTapped(
                modalScreenEvent,
                noText,
                AnalyticsDeviceModel.from(homeSetupFlow.deviceType)
            )
        )
        onNoClick()
    }

    // onNoButtonClick is passed again as the fifth argument, so any action in that slot logs a No
    // tap and leaves onboarding.
    PuraDialog(
        title,
        body,
        PuraDialogButton(yesText, onYesButtonClick),
        PuraDialogButton(noText, onNoButtonClick),
        onNoButtonClick,
        vrg.b.f(),
    )
}
