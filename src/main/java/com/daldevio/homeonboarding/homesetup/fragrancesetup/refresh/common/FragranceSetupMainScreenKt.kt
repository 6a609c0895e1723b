/*
 * Runs the fragrance setup screen of home onboarding. A composable entry point wraps the screen
 * content in an exit-confirmation wrapper. Top-level helpers turn taps, camera permission results
 * and lifecycle events into analytics events, view-model UI events and changes to the open bottom
 * sheet. The open sheet is a nullable FragranceSetupBottomSheetType state: bottomSheetContent
 * closes the sheet and draws nothing when it is null, and otherwise builds the matching sheet. A
 * lifecycle observer refreshes the setup on create and resume, restarts bay observation on resume,
 * stops it on stop, and may hide the sheet on pause. Suspending sheet work is launched in a
 * CoroutineScope that the caller passes in, so plain click callbacks can start it.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.FragranceSetup
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.devicesetup.roomprofile.refresh.common.ExitSetupConfirmationWrapper
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetData
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import unnamed.FragranceSetupUiState
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.daldevio.base.analytics.FragranceInputMethod
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.ScanFragranceVialsTapped
import com.daldevio.base.analytics.ScreenEvents.FragranceSetupScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.analytics.SkipBayConfirmCancelTapped
import com.daldevio.base.analytics.UnknownFragrance
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.isPura5
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.BayFragranceState
import androidx.lifecycle.LifecycleOwner
import kotlin.reflect.KFunction

/**
 * Main fragrance setup screen, wrapped so that leaving the setup asks for confirmation.
 */
@Composable
fun FragranceSetupMainScreen(
    onBackButtonClicked: () -> Unit,
    onDismissClicked: (() -> Unit)?,
    onContinueButtonClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    deviceID: String,
    viewModel: FragranceSetupMainWallViewModel,
) {
    // The setup flow comes from a composition local, so it must be provided higher in the tree;
    // its deviceType sets the model the exit wrapper reports.
    val flow = LocalHomeSetupFlow.current
    // The analytics flow follows the flow given by LocalHomeSetupFlow.
    val flowType = flow.toAnalyticsAppFlow()
    // Remembered with viewModel as the key, so the bound reference is created once per view model
    // rather than on every recomposition.
    val logEvent = remember(viewModel) {
        viewModel::logEvent
    }
    // A null onDismissClicked turns a confirmed exit into a no-op. The wrapper passes its own
    // close handler into the content, and that handler replaces the caller's dismiss callback as
    // the content's close action.
    ExitSetupConfirmationWrapper(
        onExitConfirmed = remember(onDismissClicked) { { onDismissClicked?.invoke() } },
        logEvent = logEvent,
        model = flow.deviceType,
        flow = flowType
    ) { onCloseClicked ->
        FragranceSetupMainScreenContent(
            onBackButtonClicked,
            onCloseClicked,
            onContinueButtonClicked,
            onContactSupportClicked,
            deviceID,
            viewModel,
        )
    }
}

/**
 * Builds the scan-QR screen-viewed event from the flow and setup version; the arguments are passed
 * in the reverse order to the event's constructor.
 */
private fun createScanQRCodeScreenEvent(
    version: DiffuserSetupVersion.HomeDiffuserSetup,
    flow: AnalyticsAppFlow,
): DefaultScreenViewedEvent = FragranceSetup.FragranceSetupScanQRCodeScreenEvent(
    flow,
    version,
)

fun notifyLearnMoreTapped(
    logEvent: (AnalyticsEvent) -> Unit,
    currentScreenEvent: DefaultScreenViewedEvent,
    currentFlow: HomeSetupFlow,
    onAction: () -> Unit,
) {
    // The tap is logged before onAction runs, so the event is recorded even if the action
    // navigates away from the screen.
    logEvent(
        LearnMoreTapped(
            currentScreenEvent,
            currentFlow.toAnalyticsAppFlow().value,
        ),
    )
    onAction()
}

/**
 * Builds a confirmation sheet for a known fragrance (no vial id).
 */
fun onFragranceSelected(
    onFragranceSelected: (FragranceSetupBottomSheetType) -> Unit,
    diffuserBayType: DiffuserBayType,
    dataFragmentEntity: DataFragranceEntity,
) {
    // vialUrl is copied straight into the sheet as its image URL, and no vial id is set.
    val url = dataFragmentEntity.vialUrl
    onFragranceSelected(
        FragranceSetupBottomSheetType.ConfirmFragrance(
            vialImageUrl = url,
            diffuserBayType = diffuserBayType,
            dataFragranceEntity = dataFragmentEntity,
            isConfirmingUnknownFragrance = false,
        ),
    )
}

/**
 * Same sheet as a plain selection, but confirming an unknown vial's fragrance and carrying the vial id.
 */
fun onFragranceConfirmed(
    onFragranceSelected: (FragranceSetupBottomSheetType) -> Unit,
    diffuserBayType: DiffuserBayType,
    deviceId: String,
    dataFragmentEntity: DataFragranceEntity,
) {
    val url = dataFragmentEntity.vialUrl
    // The deviceId argument is stored as the sheet's vialId, and the sheet is marked as confirming
    // an unknown fragrance.
    onFragranceSelected(
        FragranceSetupBottomSheetType.ConfirmFragrance(
            vialImageUrl = url,
            diffuserBayType = diffuserBayType,
            dataFragranceEntity = dataFragmentEntity,
            isConfirmingUnknownFragrance = true,
            vialId = deviceId,
        ),
    )
}

/**
 * Renders whichever sheet bottomSheetType names, and wires each sheet action either to the view
 * model or to the caller's callbacks.
 */
@Composable
fun bottomSheetContent(
    sheetState: ModalBottomSheetStateWrapper,
    onDismiss: () -> Unit,
    sheetVisibility: MutableState<Boolean>,
    bottomSheetType: State<FragranceSetupBottomSheetType?>,
    homeFlow: HomeSetupFlow,
    mainWallViewModel: FragranceSetupMainWallViewModel,
    deviceId: String,
    onProceed: () -> Unit,
    onBottomSheetTypeChanged: (FragranceSetupBottomSheetType) -> Unit,
    uriHandler: UriHandler,
    onRetry: () -> Unit,
    fragranceSetupUiState: FragranceSetupUiState,
    deviceBayType: DiffuserBayType
) {
    // A null type means no sheet is wanted: a sheet that is still visible is dismissed, and
    // nothing is drawn.
    if (readBottomSheetType(bottomSheetType) == null) {
        if (sheetState.isVisible()) {
            onDismiss()
        }
        return
    }

    // The value is read again after the null check, and the elvis return guards against it having
    // become null between the two reads.
    val bottomSheetTypeValue = readBottomSheetType(bottomSheetType) ?: return
    // Only the scan sheet fills the screen, to make room for the camera; every other sheet wraps
    // its content height.
    val contentModifier =
    if (readBottomSheetType(bottomSheetType) is FragranceSetupBottomSheetType.ScanFragrance) {
        Modifier.fillMaxSize()
    } else {
        Modifier.wrapContentHeight()
    }
    // IME insets padding keeps the sheet content above the soft keyboard.
    Box(
        modifier = contentModifier.windowInsetsPadding(WindowInsets.ime),
        contentAlignment = Alignment.TopStart
    ) {
        // A Pura Mini always uses the first bay, whatever deviceBayType the caller passed.
        val diffuserBayType = if (homeFlow.deviceType == DiffuserModel.PURA_MINI) {
            DiffuserBayType.FIRST_BAY
        } else deviceBayType

        val deviceType = homeFlow.deviceType
        // The low-fragrance education data reads both bays from the UI state; a null diffuser name
        // becomes an empty string through orEmpty.
        val onLowEdData = FragranceLowEducationBottomSheetData(
            diffuserModel = homeFlow.deviceType,
            diffuserName = fragranceSetupUiState.diffuserName?.value.orEmpty(),
            fragranceBayOneSquareImageURL = fragranceSetupUiState.squareImageUrl(DiffuserBayType.FIRST_BAY),
            fragranceBayTwoSquareImageURL = fragranceSetupUiState.squareImageUrl(DiffuserBayType.SECOND_BAY),
            fragranceBayOneName = fragranceSetupUiState.bayName(DiffuserBayType.FIRST_BAY),
            fragranceBayOneExpectedLifeHours = fragranceSetupUiState.expectedLifeHours(DiffuserBayType.FIRST_BAY),
            fragranceBayTwoExpectedLifeHours = fragranceSetupUiState.expectedLifeHours(DiffuserBayType.SECOND_BAY)
        )
        // Each callback is remembered with the inputs it captures as keys, so the sheets get
        // stable lambdas until one of those inputs changes.
        val onBottomSheetDismiss = remember(sheetState, onDismiss, onProceed) {
            { dismissAndContinue(sheetState, onDismiss, onProceed, sheetVisibility) }
        }
        val moveToBottomSheetType = remember(onBottomSheetTypeChanged) {
            { sheetType: FragranceSetupBottomSheetType ->
                onBottomSheetTypeSelected(onBottomSheetTypeChanged, sheetType)
            }
        }
        val onOpenFragranceDetectionHelp =
            remember(uriHandler) { { openFragranceDetectionHelp(uriHandler) } }
        // A fragrance confirmed in a sheet is sent to the view model as an OnFragranceSaved event
        // for the detected bay.
        val onFragranceDetected = remember(mainWallViewModel) {
            { detectedBayType: DiffuserBayType, detectedFragrance: DataFragranceEntity ->
                onFragranceSaved(mainWallViewModel, detectedBayType, detectedFragrance)
            }
        }

        FragranceSetupScreenBottomSheets(
            uiState = fragranceSetupUiState,
            deviceID = deviceId,
            diffuserBayType = diffuserBayType,
            diffuserModel = deviceType,
            selectedBottomSheetType = bottomSheetTypeValue,
            onContinue = onBottomSheetDismiss,
            hideBottomSheet = onDismiss,
            showSheet = moveToBottomSheetType,
            onLearnMoreClicked = onOpenFragranceDetectionHelp,
            onContactSupportClicked = onRetry,
            onFragranceConfirmed = onFragranceDetected,
            fragranceLowEducationBottomSheetData = onLowEdData,
            logEvent = mainWallViewModel::logEvent,
            flow = homeFlow
        )
    }
}

/**
 * Returns at once; the suspending overload runs in scope, so this can be called from
 * non-suspending click handlers.
 */
fun hideBottomSheet(
    scope: CoroutineScope,
    wrapper: ModalBottomSheetStateWrapper,
    onHidden: suspend () -> Unit,
    model: FragranceSetupMainWallViewModel,
    sheetTypeState: State<FragranceSetupBottomSheetType?>,
) {
    scope.launch {
        hideBottomSheet(wrapper, onHidden, model, sheetTypeState)
    }
}

/**
 * Same pattern as hideBottomSheet: launches the suspending overload in scope and passes the
 * arguments on in its own order.
 */
fun showBottomSheet(
    scope: CoroutineScope,
    stopAnimations: suspend () -> Unit,
    model: FragranceSetupMainWallViewModel,
    wrapper: ModalBottomSheetStateWrapper,
    sheetType: FragranceSetupBottomSheetType,
) {
    scope.launch {
        showBottomSheet(sheetType, stopAnimations, model, wrapper)
    }
}

/**
 * Not remembered: callers must create it inside remember for the state to survive recomposition.
 */
fun createTrueState(): MutableState<Boolean> = mutableStateOf(true)

/**
 * Returns the function currently held in the state, read at call time.
 */
fun readFunctionState(state: State<KFunction<*>>): KFunction<*> = state.value

/**
 * Meant as the body of a DisposableEffect: the observer is added at once and removed in onDispose,
 * so leaving the composition or changing the effect keys unregisters it.
 */
fun observeLifecycleEvents(
    lifecycleSource: LifecycleOwner,
    scope: CoroutineScope,
    flow: HomeSetupFlow,
    model: FragranceSetupMainWallViewModel,
    refreshSetup: suspend CoroutineScope.() -> Unit,
    createdState: MutableState<Boolean>,
    resumeFlagState: MutableState<Boolean>,
    deviceId: String,
    startAnimations: suspend () -> Unit,
    startObservation: State<(String) -> Unit>,
    sheetShownState: MutableState<Boolean>,
    hideSheet: suspend () -> Unit,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    val observer = LifecycleEventObserver { source, event ->
        onLifecycleEvent(
            scope, flow, model, refreshSetup, createdState, resumeFlagState, deviceId, startAnimations, startObservation,
            sheetShownState, hideSheet, source, event
        )
    }
    // A LifecycleRegistry replays the missed events up to its current state to a newly added
    // observer, so adding it while resumed delivers ON_CREATE and ON_RESUME at once and starts two
    // refreshes.
    lifecycleSource.lifecycle.addObserver(observer)
    return disposableEffectScope.onDispose {
        lifecycleSource.lifecycle.removeObserver(observer)
    }
}

/**
 * Maps one lifecycle event to setup work; the parameters are passed through unchanged from
 * observeLifecycleEvents.
 */
fun onLifecycleEvent(
    scope: CoroutineScope,
    flow: HomeSetupFlow,
    model: FragranceSetupMainWallViewModel,
    refreshSetup: suspend CoroutineScope.() -> Unit,
    createdState: MutableState<Boolean>,
    resumeFlagState: MutableState<Boolean>,
    deviceId: String,
    startAnimations: suspend () -> Unit,
    startObservation: State<(String) -> Unit>,
    sheetShownState: MutableState<Boolean>,
    hideSheet: suspend () -> Unit,
    source: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // ON_START, ON_DESTROY and any other event do nothing.
    when (event) {
        Lifecycle.Event.ON_CREATE -> {
            // The refresh runs in the caller's scope, so cancelling that scope cancels any refresh
            // still in progress.
            scope.launch {
                refreshSetup()
            }
        }
        Lifecycle.Event.ON_RESUME -> {
            // Bay observation stops on ON_STOP, so it starts again on every resume.
            startObservation.value(deviceId)
            // Only models other than the Pura 5 clear this flag on resume; for a Pura 5 it keeps
            // its current value.
            if (!flow.deviceType.isPura5()) {
                writeTrueState(resumeFlagState, false)
            }
            scope.launch {
                refreshSetup()
            }
        }
        Lifecycle.Event.ON_PAUSE -> {
            // Keeps the sheet open while the setup is active, unless it is a Pura Mini without a completed first bay
            if (!model.uiState.value.isWaitingForFragrances &&
                (model.uiState.value.hasFirstBayFragrance || flow.deviceType != DiffuserModel.PURA_MINI)
            ) {
                // Example: a Pura Mini that is not waiting and has a first-bay fragrance returns
                // here and keeps its sheet; the same device without one, or any device still
                // waiting for fragrances, goes on to hide the sheet.
                return
            }
            scope.launch {
                hideSheet()
            }
        }
        // Bay observation stops on ON_STOP; ON_RESUME starts it again.
        Lifecycle.Event.ON_STOP -> model.stopDiffuserBaysObservation()
        else -> Unit
    }
}

/**
 * onBack runs first, and the hide is only launched, so it can finish after navigation has begun.
 */
fun handleBackPress(onBack: () -> Unit, scope: CoroutineScope, hideSheet: suspend () -> Unit) {
    onBack()
    scope.launch {
        hideSheet()
    }
}

fun onBackPressed(
    wrapper: ModalBottomSheetStateWrapper,
    closeSheet: () -> Unit,
    navigateBack: () -> Unit,
    state: MutableState<Boolean>,
) {
    // A visible sheet takes the back press. With no sheet shown, the flag decides: false navigates
    // back, and true makes the press do nothing.
    if (wrapper.isVisible()) {
        closeSheet()
    } else if (!readTrueState(state)) {
        navigateBack()
    }
}

fun readTrueState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Sets the flag to true before closing, so with no sheet shown a later onBackPressed that gets the
 * same state does not navigate back.
 */
fun dismissAndContinue(
    wrapper: ModalBottomSheetStateWrapper,
    closeSheet: () -> Unit,
    onContinue: () -> Unit,
    state: MutableState<Boolean>,
) {
    writeTrueState(state, true)
    if (wrapper.isVisible()) {
        closeSheet()
    }
    // onContinue runs whether or not a sheet was visible.
    onContinue()
}

/**
 * Passes the sheet type straight to showSheet.
 */
fun onBottomSheetTypeSelected(showSheet: (FragranceSetupBottomSheetType) -> Unit, sheetType: FragranceSetupBottomSheetType) {
    showSheet(sheetType)
}

fun openFragranceDetectionHelp(handler: UriHandler) {
    // The help URL is read from remote feature-flag config each time this is called, so a config
    // change applies on the next tap.
    handler.openUri(FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.fragranceDetection)
}

/**
 * A null callback is ignored.
 */
fun invokeIfPresent(callback: (() -> Unit)?) {
    callback?.invoke()
}

/**
 * entity may be null; the event is still sent, carrying the null value to the view model.
 */
fun onFragranceSaved(
    model: FragranceSetupMainWallViewModel,
    deviceBayType: DiffuserBayType,
    entity: DataFragranceEntity?,
) {
    model.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnFragranceSaved(deviceBayType, entity))
}

fun invokeCallback(callback: () -> Unit) {
    callback()
}

/**
 * Switches to the unknown-fragrance sheet only when the entity reports itself unknown and a vial
 * id is present; otherwise nothing happens.
 */
fun showUnknownFragranceSheet(
    model: FragranceSetupMainWallViewModel,
    type: DiffuserBayType,
    entity: DataFragranceEntity,
    vialId: String?,
) {
    if (entity.isUnknown() && vialId != null) {
        model.setFragranceSetupScreenUIEvent(
            FragranceSetupScreenUIEvent.OnChangeBottomSheetType(
                FragranceSetupBottomSheetType.UnknownFragrance(vialId, type)
            )
        )
    }
}

/**
 * The hide is only launched, not awaited: the visibility check, closeSheet and onContinue run at
 * once in the calling thread.
 */
fun closeSheetAndContinue(
    scope: CoroutineScope,
    wrapper: ModalBottomSheetStateWrapper,
    closeSheet: () -> Unit,
    onContinue: () -> Unit,
    hideSheet: suspend () -> Unit,
) {
    scope.launch {
        hideSheet()
    }
    if (wrapper.isVisible()) {
        closeSheet()
    }
    onContinue()
}

/**
 * Builds the main fragrance setup screen-viewed event for the given flow and setup version.
 */
fun createFragranceSetupScreenEvent(
    diffuserSetup: DiffuserSetupVersion.HomeDiffuserSetup,
    flow: AnalyticsAppFlow,
): DefaultScreenViewedEvent = FragranceSetupScreenEvent(flow, diffuserSetup)

fun showLowFragranceEducation(showSheet: (FragranceSetupBottomSheetType) -> Unit) {
    showSheet(FragranceSetupBottomSheetType.LowFragranceEducation)
}

/**
 * The tap is logged first. Without camera permission, a request is launched and the sheet opens
 * only from its callback; with permission, the scan sheet opens at once.
 */
fun scanUnknownFragrance(
    logEvent: (AnalyticsEvent) -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    event: ScreenEvent,
    state: PuraPermissionState,
    type: DiffuserBayType,
    vialId: String,
) {
    logEvent(UnknownFragrance.ScanFragranceCodeTapped(event))
    if (state.permissionStatus != PermissionStatusEnum.GRANTED) {
        state.launchPermissionRequest { status ->
            onUnknownFragranceCameraPermissionResult(logEvent, showSheet, type, vialId, status)
        }
        return
    }
    showSheet(FragranceSetupBottomSheetType.ScanUnknownFragrance(type, vialId))
}

fun readUiState(state: State<FragranceSetupUiState>): FragranceSetupUiState = state.value

fun showNotDetectingFragranceSheet(showSheet: (FragranceSetupBottomSheetType) -> Unit) {
    showSheet(FragranceSetupBottomSheetType.NotDetectingFragrance)
}

/**
 * Logs the camera permission result as granted or not, then opens the scan sheet for the vial and
 * bay in both cases.
 */
fun onUnknownFragranceCameraPermissionResult(
    logEvent: (AnalyticsEvent) -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    type: DiffuserBayType,
    vialId: String,
    status: PermissionStatusEnum,
) {
    logEvent(
        getAnalyticsPermissionEvent(
            PermissionType.CAMERA,
            PermissionState.getState(status == PermissionStatusEnum.GRANTED),
            PermissionPlace.DEVICE_SETUP
        )
    )
    showSheet(FragranceSetupBottomSheetType.ScanUnknownFragrance(type, vialId))
}

fun readBayState(state: State<BayFragranceState?>): BayFragranceState? = state.value

fun openNotDetectingFragranceSheet(showSheet: (FragranceSetupBottomSheetType) -> Unit) {
    showSheet(FragranceSetupBottomSheetType.NotDetectingFragrance)
}

/**
 * Null unless the UI state has a second-bay fragrance; even then the bays map may lack the entry
 * and give null.
 */
fun secondBayFragrance(state: State<FragranceSetupUiState>): BayFragranceState? {
    if (readUiState(state).hasSecondBayFragrance) {
        return readUiState(state).bays[DiffuserBayType.SECOND_BAY]
    }
    return null
}

/**
 * Same sheet as showNotDetectingFragranceSheet; each helper only forwards the
 * NotDetectingFragrance type.
 */
fun onNotDetectingFragrance(showSheet: (FragranceSetupBottomSheetType) -> Unit) {
    showSheet(FragranceSetupBottomSheetType.NotDetectingFragrance)
}

fun readAlternateBayState(state: State<BayFragranceState?>): BayFragranceState? = state.value

fun onFragranceNotDetected(showSheet: (FragranceSetupBottomSheetType) -> Unit) {
    showSheet(FragranceSetupBottomSheetType.NotDetectingFragrance)
}

// Takes the bay from the open sheet, else picks it from the setup progress of both bays
fun resolveDiffuserBayType(
    sheetTypeState: State<FragranceSetupBottomSheetType?>,
    uiState: State<FragranceSetupUiState>,
): DiffuserBayType {
    // The sheet types are tried in order; a failed cast or a null bay on the matching sheet falls
    // through to the next check.
    return (readBottomSheetType(sheetTypeState) as? FragranceSetupBottomSheetType.ScanFragrance)?.diffuserBayType
        ?: (readBottomSheetType(sheetTypeState) as? FragranceSetupBottomSheetType.ScanUnknownFragrance)?.diffuserBayType
        ?: (readBottomSheetType(sheetTypeState) as? FragranceSetupBottomSheetType.UnknownFragrance)?.diffuserBayType
        ?: (readBottomSheetType(sheetTypeState) as? FragranceSetupBottomSheetType.ConfirmFragrance)?.diffuserBayType
        ?: if ((readUiState(uiState).hasFirstBayFragrance || readUiState(uiState).hasSecondBayFragrance) &&
            readUiState(uiState).hasFirstBayFragrance && readUiState(uiState).hasSecondBayFragrance
        ) {
            // Reached only when both bays have fragrances, so this picks SECOND_BAY.
            if (readUiState(uiState).hasFirstBayFragrance) DiffuserBayType.SECOND_BAY else DiffuserBayType.FIRST_BAY
        } else if (readUiState(uiState).hasFirstBayFragrance && readUiState(uiState).hasSecondBayFragrance) {
            DiffuserBayType.FIRST_BAY
        } else if (!readUiState(uiState).hasFirstBayFragrance) {
            // Example: with no first-bay fragrance, FIRST_BAY is returned whether or not the
            // second bay has one; with only the first bay set, the else branch gives SECOND_BAY.
            DiffuserBayType.FIRST_BAY
        } else {
            DiffuserBayType.SECOND_BAY
        }
}

fun noOp() {
}

fun readDiffuserBayType(state: State<DiffuserBayType>): DiffuserBayType = state.value

/**
 * Wraps model.logEvent in a lambda and reorders the bay and vial id to match scanUnknownFragrance.
 */
fun onScanUnknownFragrance(
    model: FragranceSetupMainWallViewModel,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    event: DefaultScreenViewedEvent,
    state: PuraPermissionState,
    vialId: String,
    bayType: DiffuserBayType,
) {
    scanUnknownFragrance({ analyticsEvent -> model.logEvent(analyticsEvent) }, showSheet, event, state, bayType, vialId)
}

/**
 * Same as createTrueState: a new state set to true, which the caller must remember.
 */
fun createDefaultTrueState(): MutableState<Boolean> = mutableStateOf(true)

/**
 * Opens the scan sheet tied to the given bay, unlike the permission path, which opens it with no
 * arguments.
 */
fun showScanFragrance(showSheet: (FragranceSetupBottomSheetType) -> Unit, bayType: DiffuserBayType) {
    showSheet(FragranceSetupBottomSheetType.ScanFragrance(bayType))
}

fun readDefaultTrueState(state: MutableState<Boolean>): Boolean = state.value

fun reportFragranceNotDetected(showSheet: (FragranceSetupBottomSheetType) -> Unit) {
    showSheet(FragranceSetupBottomSheetType.NotDetectingFragrance)
}

/**
 * Despite its name, this stores whatever value z holds, including false.
 */
fun writeDefaultTrueState(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

fun openFragranceDetectionHelpArticle(handler: UriHandler) {
    handler.openUri(FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.fragranceDetection)
}

/**
 * A new state set to false, not remembered; the matching read and write helpers only get or set
 * its value.
 */
fun createFalseState(): MutableState<Boolean> = mutableStateOf(false)

fun readFalseState(state: MutableState<Boolean>): Boolean = state.value

/**
 * Stores z as it is; the ON_RESUME handler calls it with false.
 */
fun writeTrueState(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

fun readBottomSheetType(state: State<FragranceSetupBottomSheetType?>): FragranceSetupBottomSheetType? = state.value

/**
 * Null unless the UI state has a first-bay fragrance; the bays map lookup can still give null.
 */
fun firstBayFragrance(state: State<FragranceSetupUiState>): BayFragranceState? {
    if (readUiState(state).hasFirstBayFragrance) {
        return readUiState(state).bays[DiffuserBayType.FIRST_BAY]
    }
    return null
}

fun writeFalseState(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/**
 * Builds the same scan-QR event as createScanQRCodeScreenEvent, taking its arguments in the other
 * order.
 */
fun createScanQrCodeScreenEvent(
    diffuserSetupVersion: DiffuserSetupVersion.HomeDiffuserSetup,
    analyticsFlow: AnalyticsAppFlow,
): DefaultScreenViewedEvent = FragranceSetup.FragranceSetupScanQRCodeScreenEvent(analyticsFlow, diffuserSetupVersion)

fun createDefaultFalseState(): MutableState<Boolean> = mutableStateOf(false)

fun invokeAction(action: () -> Unit) {
    action()
}

fun readDefaultFalseState(state: MutableState<Boolean>): Boolean = state.value

/**
 * The cancel is logged with the vial id and input method before onCancel runs.
 */
fun onSkipBayCancel(
    logEvent: (AnalyticsEvent) -> Unit,
    event: DefaultScreenViewedEvent,
    vialId: String,
    method: FragranceInputMethod,
    onCancel: () -> Unit,
) {
    logEvent(SkipBayConfirmCancelTapped(event, vialId, method))
    onCancel()
}

fun writeDefaultFalseState(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

/**
 * The tap event is logged last, after the permission request has been launched or the sheet has
 * been shown.
 */
fun onScanFragranceVials(
    state: PuraPermissionState,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    event: DefaultScreenViewedEvent,
) {
    if (state.permissionStatus != PermissionStatusEnum.GRANTED) {
        // The sheet opens from the permission callback, so nothing is shown until the user answers
        // the request.
        state.launchPermissionRequest { status ->
            onCameraPermissionResult(logEvent, showSheet, status)
        }
    } else {
        showSheet(FragranceSetupBottomSheetType.ScanFragrance())
    }
    logEvent(ScanFragranceVialsTapped(event))
}

fun createInitialFalseState(): MutableState<Boolean> = mutableStateOf(false)

/**
 * Logs the camera permission outcome, then opens the scan sheet with no bay for both outcomes.
 */
fun onCameraPermissionResult(
    logEvent: (AnalyticsEvent) -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    status: PermissionStatusEnum,
) {
    logEvent(
        getAnalyticsPermissionEvent(
            PermissionType.CAMERA,
            PermissionState.getState(status == PermissionStatusEnum.GRANTED),
            PermissionPlace.DEVICE_SETUP
        )
    )
    showSheet(FragranceSetupBottomSheetType.ScanFragrance())
}
