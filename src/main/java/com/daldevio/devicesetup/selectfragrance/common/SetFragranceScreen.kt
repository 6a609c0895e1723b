/*
 * Drives the screen where the user removes a fragrance vial from a diffuser bay and inserts a new
 * one into the selected bay. It collects the view model's uiState and bayData and reacts to each
 * new state by logging, saving or exiting. Animation runs off four saveable visibility flags and
 * four Animatable offsets: the lambdas flip the flags, and LaunchedEffects keyed on those flags
 * run the springs. A scan screen lives in a bottom sheet and an unknown-fragrance screen in a
 * sliding overlay, and both open only after a camera-permission step. isStopAnimation is a
 * one-shot trigger that cancels pending jobs and restarts the vial animations.
 */
package com.daldevio.devicesetup.selectfragrance.common

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.analytics.ScreenEvents.DeviceControlVariant
import com.daldevio.base.analytics.ScreenEvents.FragranceSetUpInsertFragranceVialScreenEvent
import com.daldevio.base.analytics.ScreenEvents.FragranceSetUpRemoveFragranceVialScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.designsystem.components.CameraPermissionResolver
import com.daldevio.designsystem.components.FullScreenLoading
import com.daldevio.designsystem.components.GenericErrorCodeDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.devicesetup.scanfragrance.ScanFragranceScreen
import com.daldevio.devicesetup.selectfragrance.mini.SetFragranceMiniScreen
import com.daldevio.devicesetup.selectfragrance.plus.SetFragrancePlusScreen
import com.daldevio.devicesetup.selectfragrance.v4.SetFragranceWallScreen
import com.daldevio.devicesetup.unknownfragrance.UnknownFragranceScreen

import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.daldevio.base.R
import unnamed.SetFragranceScreenProps
import unnamed.UnknownFragranceHandler
import unnamed.getDiffY
import unnamed.getVialFragranceName
import unnamed.getWickCapPlaceholderDiff
import unnamed.rememberStepContent
import unnamed.FragranceState as SetFragranceScreenUIState

/**
 * onExitSetFragranceV4Screen gets a non-null code only from OnVialRemovedFromRemoteError; every
 * other exit path passes null.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun SetFragranceScreen(
    onExitSetFragranceV4Screen: (errorCode: Int?) -> Unit,
    onContactSupportClicked: () -> Unit,
    viewModel: SetFragranceHomeViewModel
) {

    // Read as a plain property rather than collected as a flow, so the lambdas below see the value
    // from the latest composition.
    val selectedBayType = viewModel.selectedBayType
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val bayData by viewModel.bayData.collectAsStateWithLifecycle()
    val coroutineScope = rememberCoroutineScope()

    // Restarts whenever uiState changes to an unequal value. Remove and Insert each log one screen
    // view, and every other state logs nothing.
    LaunchedEffect(uiState) {
        val screenEvent: DefaultScreenViewedEvent? = when (uiState) {
            is SetFragranceScreenUIState.Remove -> {
                FragranceSetUpRemoveFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL)
            }

            is SetFragranceScreenUIState.Insert -> {
                FragranceSetUpInsertFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL)
            }

            else -> {
                null
            }
        }
        // The function reference is only invoked for a non-null event.
        screenEvent?.let(viewModel::logScreenEvent)
    }

    // These flags are rememberSaveable and survive recreation, but the Animatable offsets below
    // use plain remember and start again from their initial values.
    var isFragranceOneVialContainerVisible by rememberSaveable { mutableStateOf(false) }
    var isFragranceTwoVialContainerVisible by rememberSaveable { mutableStateOf(false) }
    var isFragranceOneWickCapVisible by rememberSaveable { mutableStateOf(false) }
    var isFragranceTwoWickCapVisible by rememberSaveable { mutableStateOf(false) }
    // A one-shot trigger: anything that sets it true is handled by the effect keyed on it, which
    // restarts the animations and sets it back to false.
    var isStopAnimation by rememberSaveable { mutableStateOf(false) }

    // The initial value is computed from uiState at first composition only, because remember has
    // no keys here; later resets go through snapTo.
    val fragranceOneVialContainerYOffset = remember {
        Animatable(getWickCapPlaceholderDiff(DiffuserBayType.FIRST_BAY, uiState, selectedBayType))
    }
    val fragranceTwoVialContainerYOffset = remember {
        Animatable(getWickCapPlaceholderDiff(DiffuserBayType.SECOND_BAY, uiState, selectedBayType))
    }
    // Each wick cap starts at the same placeholder offset as its bay's vial container.
    val fragranceOneWickCapYOffset = remember {
        Animatable(getWickCapPlaceholderDiff(DiffuserBayType.FIRST_BAY, uiState, selectedBayType))
    }
    val fragranceTwoWickCapYOffset = remember {
        Animatable(getWickCapPlaceholderDiff(DiffuserBayType.SECOND_BAY, uiState, selectedBayType))
    }

    // The container of bay one is always made visible, but its wick cap is shown only while
    // inserting into bay one. Each flag that becomes true starts its LaunchedEffect below.
    val showFragranceOneVialContainer: () -> Unit = {
        if ((uiState is SetFragranceScreenUIState.Insert || uiState is SetFragranceScreenUIState.Inserted) &&
            selectedBayType == DiffuserBayType.FIRST_BAY
        ) {
            isFragranceOneVialContainerVisible = true
            isFragranceOneWickCapVisible = true
        } else {
            isFragranceOneVialContainerVisible = true
        }
    }

    val showFragranceTwoVialContainer: () -> Unit = {
        if ((uiState is SetFragranceScreenUIState.Insert || uiState is SetFragranceScreenUIState.Inserted) &&
            selectedBayType == DiffuserBayType.SECOND_BAY
        ) {
            isFragranceTwoVialContainerVisible = true
            isFragranceTwoWickCapVisible = true
        } else {
            isFragranceTwoVialContainerVisible = true
        }
    }

    // Used when the vial is already in: it jumps the selected bay's container straight to its
    // final offset with no spring and hides both wick caps. Any bay other than FIRST_BAY moves
    // container two.
    val ensureInsertedAnimationIsFinished: () -> Unit = {
        if (uiState is SetFragranceScreenUIState.Inserted) {
            val targetOffset = getDiffY(selectedBayType, uiState, selectedBayType)
            coroutineScope.launch {
                if (selectedBayType == DiffuserBayType.FIRST_BAY) {
                    fragranceOneVialContainerYOffset.snapTo(targetOffset)
                } else {
                    fragranceTwoVialContainerYOffset.snapTo(targetOffset)
                }
                isFragranceOneWickCapVisible = false
                isFragranceTwoWickCapVisible = false
            }
        }
    }

    // snapTo is a suspend call, so it runs in a coroutine. The offset is recomputed from the
    // current uiState rather than from the one captured at first composition.
    val resetFragranceOnePlaceHolderAnimation: () -> Unit = {
        val initialOffset = getWickCapPlaceholderDiff(DiffuserBayType.FIRST_BAY, uiState, selectedBayType)
        coroutineScope.launch {
            fragranceOneWickCapYOffset.snapTo(initialOffset)
            fragranceOneVialContainerYOffset.snapTo(initialOffset)
        }
    }

    val resetFragranceTwoPlaceHolderAnimation: () -> Unit = {
        val initialOffset = getWickCapPlaceholderDiff(DiffuserBayType.SECOND_BAY, uiState, selectedBayType)
        coroutineScope.launch {
            fragranceTwoWickCapYOffset.snapTo(initialOffset)
            fragranceTwoVialContainerYOffset.snapTo(initialOffset)
        }
    }

    // Hides all four parts, snaps every offset back to its placeholder, then raises
    // isStopAnimation so the effect keyed on it replays the animation from the start.
    val stopAnimations: () -> Unit = {
        isFragranceOneVialContainerVisible = false
        isFragranceOneWickCapVisible = false
        isFragranceTwoVialContainerVisible = false
        isFragranceTwoWickCapVisible = false
        coroutineScope.launch {
            fragranceOneVialContainerYOffset.snapTo(
                getWickCapPlaceholderDiff(DiffuserBayType.FIRST_BAY, uiState, selectedBayType)
            )
            fragranceOneWickCapYOffset.snapTo(
                getWickCapPlaceholderDiff(DiffuserBayType.FIRST_BAY, uiState, selectedBayType)
            )
            fragranceTwoVialContainerYOffset.snapTo(
                getWickCapPlaceholderDiff(DiffuserBayType.SECOND_BAY, uiState, selectedBayType)
            )
            fragranceTwoWickCapYOffset.snapTo(
                getWickCapPlaceholderDiff(DiffuserBayType.SECOND_BAY, uiState, selectedBayType)
            )
        }
        isStopAnimation = true
    }

    // Example: in Insert with SECOND_BAY selected, both bays snap to their placeholders, and then
    // only container two and its wick cap become visible. The other bay is left at rest.
    val startFragranceVialAnimations: () -> Unit = {
        coroutineScope.launch {
            if (uiState is SetFragranceScreenUIState.Inserted) {
                ensureInsertedAnimationIsFinished()
            } else {
                resetFragranceOnePlaceHolderAnimation()
                resetFragranceTwoPlaceHolderAnimation()
                if (selectedBayType == DiffuserBayType.FIRST_BAY) {
                    showFragranceOneVialContainer()
                } else {
                    showFragranceTwoVialContainer()
                }
            }
        }
    }

    // Runs when the flag is true and bay one is selected. After a 1000 ms pause, the container
    // springs without bounce to its getDiffY target. If the flag is true for another bay, the
    // container stays shown at its placeholder.
    LaunchedEffect(isFragranceOneVialContainerVisible) {
        if (isFragranceOneVialContainerVisible && selectedBayType == DiffuserBayType.FIRST_BAY) {
            delay(1000)
            fragranceOneVialContainerYOffset.animateTo(
                targetValue = getDiffY(DiffuserBayType.FIRST_BAY, uiState, selectedBayType),
                animationSpec = spring(
                    Spring.DampingRatioNoBouncy,
                    Spring.StiffnessVeryLow
                )
            )
            // uiState is read through its delegate, so this checks the state at the moment the
            // spring ends. An Inserted vial stays visible in its final place, and any other state
            // hides it until the next start.
            if (uiState !is SetFragranceScreenUIState.Inserted)
                isFragranceOneVialContainerVisible = false
        }
    }

    // The 600 ms delay is shorter than the container's 1000 ms, so the cap lifts off before the
    // vial moves. The cap then hides itself, which restarts this effect as a no-op.
    LaunchedEffect(isFragranceOneWickCapVisible) {
        if (isFragranceOneWickCapVisible) {
            delay(600)
            fragranceOneWickCapYOffset.animateTo(
                targetValue = -70f, // Move up offscreen
                animationSpec = spring(
                    Spring.DampingRatioNoBouncy,
                    Spring.StiffnessVeryLow
                )
            )
            isFragranceOneWickCapVisible = false
        }
    }

    // Mirror of the bay-one container effect for SECOND_BAY.
    LaunchedEffect(isFragranceTwoVialContainerVisible) {
        if (isFragranceTwoVialContainerVisible && selectedBayType == DiffuserBayType.SECOND_BAY) {
            delay(1000)
            fragranceTwoVialContainerYOffset.animateTo(
                targetValue = getDiffY(DiffuserBayType.SECOND_BAY, uiState, selectedBayType),
                animationSpec = spring(
                    Spring.DampingRatioNoBouncy,
                    Spring.StiffnessVeryLow
                )
            )
            if (uiState !is SetFragranceScreenUIState.Inserted)
                isFragranceTwoVialContainerVisible = false
        }
    }

    // Mirror of the bay-one wick cap effect.
    LaunchedEffect(isFragranceTwoWickCapVisible) {
        if (isFragranceTwoWickCapVisible) {
            delay(600)
            fragranceTwoWickCapYOffset.animateTo(
                targetValue = -70f, // Move up offscreen
                animationSpec = spring(
                    Spring.DampingRatioNoBouncy,
                    Spring.StiffnessVeryLow
                ),
            )
            isFragranceTwoWickCapVisible = false
        }
    }

    // The sheet starts Hidden and is only opened through showBottomSheet.
    val sheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true)

    // Both flags are saveable. Either one disables the BackHandler, and either one turning true
    // cancels the jobs pending in coroutineScope.
    var showScanFragrance by rememberSaveable { mutableStateOf(false) }
    var showUnknownFragrance by rememberSaveable { mutableStateOf(false) }

    // Animations stop first, and the scan content is switched on before show() so the sheet has
    // content when it slides up.
    val showBottomSheet: () -> Unit = {
        coroutineScope.launch {
            stopAnimations()
            showScanFragrance = true
            sheetState.show()
        }
    }

    // Waits for the hide to finish before removing the scan content, so the sheet does not
    // collapse while it is still animating. It then replays the vial animation.
    val hideBottomSheet: () -> Unit = {
        coroutineScope.launch {
            sheetState.hide()
            showScanFragrance = false
            startFragranceVialAnimations()
        }
    }

    // Every branch exits with no error code. Only Insert first asks the view model to remove the
    // dumb vial.
    val onBackPressed = {
        val state = uiState
        if (state is SetFragranceScreenUIState.Inserted && !state.isSmart) {
            onExitSetFragranceV4Screen(null)
        } else if (state is SetFragranceScreenUIState.Insert) {
            viewModel.removeDumbVial()
            onExitSetFragranceV4Screen(null)
        } else {
            onExitSetFragranceV4Screen(null)
        }
    }

    // Code of a vial lying in the selected bay that still needs confirming
    var detectedFragranceName by rememberSaveable(bayData) {
        val bay = bayData[selectedBayType]
        val state = uiState
        // Example: in UnknownFragrance with displayUnknownFragranceDetectedDialog false, the
        // result is null even if a vial is laid in the bay. The value is recomputed only when
        // bayData changes, because uiState is read here but is not a key.
        val code = if (state is SetFragranceScreenUIState.UnknownFragrance) {
            if (state.displayUnknownFragranceDetectedDialog && bay != null && bay.isLaidInDiffuser) {
                bay.vialId
            } else {
                null
            }
        } else if (bay != null && bay.isLaidInDiffuser) {
            bay.vialId
        } else {
            null
        }
        mutableStateOf(code)
    }

    // Holds the state that is waiting for a camera-permission result. While it is non-null,
    // CameraPermissionResolver is composed at the bottom of this screen.
    var checkCameraPermissionFor by rememberSaveable { mutableStateOf<SetFragranceScreenUIState?>(null) }
    // Set by the scan screen and used to choose QR_SCAN or CODE_INPUT as the insertion method when
    // saving. It resets on ON_CREATE.
    var scannedQrCode by rememberSaveable { mutableStateOf(false) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // A newly added lifecycle observer is replayed the events up to the current state, so
    // ON_CREATE also fires right after registration. That first composition therefore loads data
    // and starts the animations. The effect is keyed on the owner, so a new owner gets a new
    // observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                scannedQrCode = false
                viewModel.setupLoadingData()
                startFragranceVialAnimations()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // When the effect leaves the composition, remove the observer
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // cancelChildren only stops the jobs launched in coroutineScope, such as pending snaps. The
    // visibility effects run in their own LaunchedEffect scopes and are not cancelled here.
    // Setting the flag back to false restarts this effect, which then does nothing.
    LaunchedEffect(isStopAnimation) {
        if (isStopAnimation) {
            coroutineScope.coroutineContext.cancelChildren()
            startFragranceVialAnimations()
            isStopAnimation = false
        }
    }

    // When the scan sheet or the unknown-fragrance overlay opens, this cancels the pending
    // animation jobs launched from the lambdas above.
    LaunchedEffect(showScanFragrance, showUnknownFragrance) {
        if (showScanFragrance || showUnknownFragrance) {
            coroutineScope.coroutineContext.cancelChildren()
        }
    }

    LaunchedEffect(uiState) {
        when (val state = uiState) {
            is SetFragranceScreenUIState.OnVialRemovedFromRemoteError -> {
                // This is the only place the exit callback receives an error code.
                onExitSetFragranceV4Screen(state.errorCode)
            }

            is SetFragranceScreenUIState.Insert -> {
                // Scanning waits for camera permission before the sheet opens, and any other
                // Insert replays the animations.
                if (state.isScanningFragrance) {
                    checkCameraPermissionFor = uiState
                } else {
                    isStopAnimation = true
                }
                // Hides the selected bay's container, which cancels its running effect. Any bay
                // other than FIRST_BAY is treated as bay two.
                if (state.wasFragranceAlreadyInserted) {
                    if (selectedBayType == DiffuserBayType.FIRST_BAY) {
                        isFragranceOneVialContainerVisible = false
                    } else {
                        isFragranceTwoVialContainerVisible = false
                    }
                }
            }

            is SetFragranceScreenUIState.Inserted -> {
                // Saves automatically only once: not when it is already saved, still loading,
                // smart, or after an error. A failed save is retried through the error dialog
                // below.
                if (!state.isInsertedAndSaved && !state.isProgressState && !state.isSmart &&
                    state.errorCode == null
                ) {
                    //Inserted but not saved
                    viewModel.saveFragrance(
                        viewModel.deviceId,
                        state.insertedRawFragranceCode,
                        selectedBayType,
                        FragranceSetUpInsertFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL),
                        if (scannedQrCode) FragranceInsertionMethod.QR_SCAN else FragranceInsertionMethod.CODE_INPUT,
                        viewModel.deviceType
                    )
                } else if (state.isSmart && state.isInsertedAndSaved) {
                    // A smart vial saves itself, so for it the insertion is only logged, with
                    // SMART_VIAL as the method, and the animation is replayed.
                    viewModel.logFragranceAdded(
                        viewModel.deviceId,
                        state.insertedRawFragranceCode,
                        selectedBayType,
                        FragranceSetUpInsertFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL),
                        FragranceInsertionMethod.SMART_VIAL,
                        viewModel.deviceType
                    )
                    isStopAnimation = true
                }
            }

            is SetFragranceScreenUIState.UnknownFragrance -> {
                // An unknown fragrance also passes through the permission step, after which the
                // overlay opens instead of the sheet.
                checkCameraPermissionFor = state
            }

            else -> {
            }
        }
    }

    // Disabled while the sheet or the overlay is open, so back presses then go to other handlers.
    BackHandler(enabled = !showScanFragrance && !showUnknownFragrance) {
        onBackPressed()
    }

    PuraTheme {
        // The sheet content is composed only while showScanFragrance is true. The Box keeps at
        // least 1 dp of height when the scan screen is absent.
        ModalBottomSheetLayout(
            sheetContent = {
                Box(
                    modifier = Modifier.defaultMinSize(minHeight = 1.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    if (showScanFragrance) {
                        // The first lambda handles back: it asks the view model to return to a
                        // fresh Insert state and then closes the sheet.
                        ScanFragranceScreen(
                            {
                                viewModel.setFragranceV4ScreenUIEvent(
                                    SetFragranceScreenUIEvent.OnBackButtonClicked(
                                        SetFragranceScreenUIState.Insert()
                                    )
                                )
                                hideBottomSheet()
                            },
                            {
                                // A scan result is forwarded only while in Insert, but the sheet
                                // closes in every case.
                                if (uiState is SetFragranceScreenUIState.Insert) {
                                    viewModel.setFragranceV4ScreenUIEvent(
                                        SetFragranceScreenUIEvent.OnScanContinueButtonClicked(
                                            it.vialCodeOverride,
                                            it.vialUrl
                                        )
                                    )
                                }
                                hideBottomSheet()
                            },
                            onScannedQrCode = {
                                scannedQrCode = true
                            },
                            onContactSupportClick = onContactSupportClicked
                        )
                    }
                }

            },
            sheetState = sheetState
        ) {
            // Slides in from the bottom, with the offset set to the full height. It is shown only
            // while the flag is set and the state is UnknownFragrance.
            AnimatedVisibility(
                visible = showUnknownFragrance && uiState is SetFragranceScreenUIState.UnknownFragrance,
                enter = slideInVertically(initialOffsetY = { it }),
                exit = slideOutVertically(targetOffsetY = { it })
            ) {
                if (uiState is SetFragranceScreenUIState.UnknownFragrance) {
                    val unknownFragrance = uiState as SetFragranceScreenUIState.UnknownFragrance
                    // During the slide-out, when the flag is already false, the screen stays
                    // composed only if there is no previousState to return to.
                    if (showUnknownFragrance || unknownFragrance.previousState == null) {
                        UnknownFragranceScreen(
                            deviceId = viewModel.deviceId,
                            string = viewModel.diffuserName,
                            diffuserModel = viewModel.deviceType,
                            vialId = unknownFragrance.vialId,
                            bayType = selectedBayType,
                            onFragranceSaved = {
                                viewModel.setFragranceV4ScreenUIEvent(
                                    SetFragranceScreenUIEvent.OnUnknownFragranceSaved(
                                        it.vialCodeOverride,
                                        it.vialUrl
                                    )
                                )
                                viewModel.trySetFragranceAsSaved()
                                showUnknownFragrance = false
                                hideBottomSheet()
                            },
                            onContactSupportClick = onContactSupportClicked,
                            onBackClick = {
                                if (unknownFragrance.previousState != null) {
                                    // With a previous state, the view model is asked to return to
                                    // it and the overlay closes. Without one, the whole screen
                                    // exits.
                                    viewModel.setFragranceV4ScreenUIEvent(
                                        SetFragranceScreenUIEvent.OnBackButtonClicked(
                                            unknownFragrance.previousState
                                        )
                                    )
                                    showUnknownFragrance = false
                                    hideBottomSheet()
                                } else {
                                    onExitSetFragranceV4Screen(null)
                                }
                            },
                            flow = viewModel.analyticsAppFlow
                        )
                    }
                }
            }

            // Keyed on the inputs it reads, so a new derived state is built when the bay, that
            // bay's vial image or uiState changes.
            val fragranceOneName by remember(
                selectedBayType,
                bayData[DiffuserBayType.FIRST_BAY]?.vialUrl,
                uiState
            ) {
                derivedStateOf {
                    getVialFragranceName(
                        DiffuserBayType.FIRST_BAY,
                        uiState,
                        selectedBayType,
                        bayData[DiffuserBayType.FIRST_BAY]?.vialUrl
                    )
                }
            }

            val fragranceTwoName by remember(
                selectedBayType,
                bayData[DiffuserBayType.SECOND_BAY]?.vialUrl,
                uiState
            ) {
                derivedStateOf {
                    getVialFragranceName(
                        DiffuserBayType.SECOND_BAY,
                        uiState,
                        selectedBayType,
                        bayData[DiffuserBayType.SECOND_BAY]?.vialUrl
                    )
                }
            }

            // The step UI is hidden during loading and in UnknownFragrance. During loading the
            // fading overlay further down is shown instead.
            if (!uiState.isProgressState && uiState !is SetFragranceScreenUIState.UnknownFragrance) {
                val mainButtonText =
                    if (uiState == SetFragranceScreenUIState.Remove) {
                        stringResource(id = R.string.global_continue)
                    } else {
                        stringResource(id = R.string.global_done)
                    }

                // In Remove, the tap stops the animations and moves the flow on. Otherwise the
                // screen exits only once the state reports isInsertedAndSaved; before that, the
                // tap does nothing.
                val mainButtonAction = {
                    if (uiState == SetFragranceScreenUIState.Remove) {
                        stopAnimations()
                        viewModel.setFragranceV4ScreenUIEvent(SetFragranceScreenUIEvent.OnContinueButtonClicked)
                    } else if (uiState.isInsertedAndSaved) {
                        onExitSetFragranceV4Screen(null)
                    }
                }

                Box {
                    // The arguments are positional, so their order must match the parameter order
                    // of SetFragranceScreenProps. The secondary scan button exists only in Insert,
                    // where the main button is disabled.
                    val vialProps = SetFragranceScreenProps(
                        isFragranceOneVialContainerVisible,
                        isFragranceOneWickCapVisible,
                        isFragranceTwoVialContainerVisible,
                        isFragranceTwoWickCapVisible,
                        fragranceOneVialContainerYOffset,
                        fragranceTwoVialContainerYOffset,
                        fragranceOneWickCapYOffset,
                        fragranceTwoWickCapYOffset,
                        fragranceOneName,
                        fragranceTwoName,
                        rememberStepContent(uiState),
                        onBackPressed,
                        ButtonDetails(
                            text = mainButtonText,
                            action = mainButtonAction,
                            isEnabled = uiState !is SetFragranceScreenUIState.Insert,
                        ),
                        if (uiState is SetFragranceScreenUIState.Insert) {
                            ButtonDetails(
                                text = stringResource(id = R.string.scan_fragrance_vial),
                                action = {
                                    viewModel.setFragranceV4ScreenUIEvent(SetFragranceScreenUIEvent.OnScanFragranceClicked)
                                }
                            )
                        } else {
                            null
                        }
                    )

                    // PURA_3 and any model not listed here share the wall layout.
                    when (viewModel.deviceType) {
                        DiffuserModel.PURA_PLUS -> SetFragrancePlusScreen(vialProps)

                        DiffuserModel.PURA_MINI -> SetFragranceMiniScreen(vialProps)

                        DiffuserModel.PURA_3 -> SetFragranceWallScreen(vialProps)

                        else -> {
                            SetFragranceWallScreen(vialProps)
                        }
                    }
                }
            }

            // The dialog appears only for an Inserted state that carries an error code. Try again
            // repeats the same save, using the same QR-or-code choice.
            if (uiState is SetFragranceScreenUIState.Inserted &&
                (uiState as SetFragranceScreenUIState.Inserted).errorCode != null
            ) {
                val inserted = uiState as SetFragranceScreenUIState.Inserted
                GenericErrorCodeDialog(
                    errorCode = inserted.errorCode.toString(),
                    onTryAgainClicked = {
                        viewModel.saveFragrance(
                            viewModel.deviceId,
                            inserted.insertedRawFragranceCode,
                            selectedBayType,
                            FragranceSetUpInsertFragranceVialScreenEvent(DeviceControlVariant.V4_DEVICE_CONTROL),
                            if (scannedQrCode) FragranceInsertionMethod.QR_SCAN else FragranceInsertionMethod.CODE_INPUT,
                            viewModel.deviceType
                        )
                    },
                    onContactSupportClicked = onContactSupportClicked,
                    onDialogTertiaryAction = viewModel::removeDumbVial
                )
            }

            // Fades a full-size loading view in over the content whenever the state is a progress
            // state.
            AnimatedVisibility(
                modifier = Modifier.fillMaxSize(),
                visible = uiState.isProgressState,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                FullScreenLoading()
            }

            // The prompt appears only when no sheet or overlay is open and the state is neither
            // Remove nor Insert.
            if (!showScanFragrance && !showUnknownFragrance
                && detectedFragranceName != null &&
                uiState !is SetFragranceScreenUIState.Remove &&
                uiState !is SetFragranceScreenUIState.Insert
            ) {
                // The non-null check above guarantees a value here. Copying it to a val lets the
                // click lambdas keep the code after the var is cleared.
                val code = detectedFragranceName!!
                // Both actions clear detectedFragranceName, which removes this prompt. Scan sends
                // the code to the view model, and close replays the animations.
                UnknownFragranceHandler(
                    viewModel.diffuserName ?: EmojiString(),
                    bayType = selectedBayType,
                    onScanFragranceClick = {
                        viewModel.setFragranceV4ScreenUIEvent(
                            SetFragranceScreenUIEvent.OnScanUnknownFragranceClicked(code)
                        )
                        detectedFragranceName = null
                    },
                    onCloseClick = {
                        isStopAnimation = true
                        detectedFragranceName = null
                    }
                )
            }

            // Granted and denied run the same continuation: Insert opens the scan sheet, and any
            // other pending state opens the unknown-fragrance overlay. The pending value is then
            // cleared, which removes the resolver.
            checkCameraPermissionFor?.let { pendingState ->
                val onCameraPermissionResolved: () -> Unit = {
                    if (pendingState is SetFragranceScreenUIState.Insert) {
                        showBottomSheet()
                    } else {
                        showUnknownFragrance = true
                    }
                }
                CameraPermissionResolver(
                    onPermissionsGranted = {
                        onCameraPermissionResolved()
                        checkCameraPermissionFor = null
                    },
                    onPermissionsDenied = {
                        onCameraPermissionResolved()
                        checkCameraPermissionFor = null
                    }
                )
            }
        }
    }
}
