/*
 * Shows the auto-pairing flow as a full-screen dialog that hosts a modal bottom sheet and, when
 * needed, a Bluetooth and network permission sheet. The view model's flows decide what is shown:
 * its UI state picks the sheet content, and two visibility flows decide whether the dialog is
 * composed at all. The composable turns those flows into show and hide calls on the sheet,
 * launched in a composition-bound coroutine scope, and sends user actions back to the view model.
 * One shared dismiss routine runs any deferred disconnect action left by a pairing sheet, hides
 * the sheet, notifies the view model and closes the BLE diffuser scope. A lifecycle observer tears
 * the flow down on pause in some states and notifies the view model on every start.
 */
package com.daldevio.autodetect

import android.os.Build

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.autodetect.diffuserdetected.MultipleDiffusersDetectedSheet
import com.daldevio.autodetect.pairing.CarDiffusersPairingSheet
import com.daldevio.autodetect.pairing.HomeDiffusersPairingSheet
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.removeColons
import com.daldevio.datasources.entity.DeviceDetailsEntity
import com.daldevio.designsystem.components.PuraFullScreenDialog
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.homeonboarding.homesetup.utility.BleAndNetworkPermissionCheckSheetComponent

import kotlinx.coroutines.launch

import org.koin.compose.viewmodel.koinViewModel

import unnamed.DiffuserDetectedSheet
import com.daldevio.R
import unnamed.NoDiffusersFoundSheet
import unnamed.DiffuserUprightSheet
import unnamed.ErrorSheet
import unnamed.HomeDiffuserPairingData
import unnamed.SearchingDiffusersSheet

/**
 * The default AUTO_PAIR applies to any reader composed outside the provider below.
 */
val LocalAnalyticsFlow = compositionLocalOf { AnalyticsAppFlow.AUTO_PAIR }

@Composable
fun AutoPairingScreenComponent(
    diffusersCount: Int,
    onContinueToCarOnboarding: (DiffuserModel) -> Unit,
    onContinueToHomeOnboarding: (DeviceDetailsEntity, String) -> Unit,
    autoPairingViewModel: AutoPairingViewModel = koinViewModel()
) {
    // Both flags start as false until their flows emit, so the first composition always provides
    // AUTO_PAIR; if either flag later turns true, ONBOARDING_V2025 is provided instead.
    val isHomeOnboardingRefreshEnabled = FeatureFlags.Remote.isHomeOnboardingRefreshEnabledFlow().collectAsState(initial = false)
    val isCarOnboardingRefreshEnabled = FeatureFlags.Remote.isCarOnboardingRefreshEnabledFlow().collectAsState(initial = false)
    val analyticsFlow = if (isHomeOnboardingRefreshEnabled.value || isCarOnboardingRefreshEnabled.value) {
        AnalyticsAppFlow.ONBOARDING_V2025
    } else {
        AnalyticsAppFlow.AUTO_PAIR
    }

    // Every sheet below can read this value, and it changes for them when a flag emits.
    CompositionLocalProvider(LocalAnalyticsFlow provides analyticsFlow) {
        val uiState by autoPairingViewModel.uiState.collectAsStateWithLifecycle()
        val bluetoothPermissionSheetVisibility by autoPairingViewModel.bluetoothPermissionSheetVisibility.collectAsStateWithLifecycle()
        val shouldBeAutoPairingComponentVisible by autoPairingViewModel.shouldBeAutoPairingComponentVisible.collectAsStateWithLifecycle()
        // Only VISIBLE counts as shown; TRY_LAUNCH_PERMISSION_REQUEST is handled by the effect
        // further down and shows nothing on its own.
        val bluetoothSheetIsVisible =
            remember(bluetoothPermissionSheetVisibility) { bluetoothPermissionSheetVisibility == BluetoothPermissionSheetVisibility.VISIBLE }
        // The scope is cancelled when this composable leaves composition, which also cancels any
        // show or hide still running.
        val modalBottomSheetScope = rememberCoroutineScope()
        val bottomSheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true, true)

        // Both lambdas are remembered so they keep the same instance across recompositions; this
        // keeps the keys of onComponentDismiss stable. They launch in the scope, so callbacks and
        // the lifecycle observer can call them without a coroutine of their own.
        val showBottomSheet: () -> Unit =
            remember(modalBottomSheetScope, bottomSheetState) {
                { modalBottomSheetScope.launch { bottomSheetState.show() } }
            }
        val hideBottomSheet: () -> Unit =
            remember(modalBottomSheetScope, bottomSheetState) {
                { modalBottomSheetScope.launch { bottomSheetState.hide() } }
            }
        // Filled by the car pairing sheet through notifyDisconnectCarDiffuser and run only when
        // the flow is dismissed.
        var onModalSheetDismiss by remember { mutableStateOf<(() -> Unit)?>(null) }
        // Filled by the home pairing sheet through notifyDisconnectHomeDiffuser and likewise run
        // only on dismiss.
        var pendingContinueAction by remember { mutableStateOf<(() -> Unit)?>(null) }
        // These two variables are not remember keys, but they are read through their state holders
        // when the lambda runs, so it always sees the latest stored actions.
        val onComponentDismiss: () -> Unit =
            remember(hideBottomSheet, autoPairingViewModel) {
                {
                    // Each stored action is invoked and then cleared, so a second dismiss, such as
                    // the dialog closing after the sheet, does not run it again.
                    onModalSheetDismiss?.invoke()
                    onModalSheetDismiss = null
                    pendingContinueAction?.invoke()
                    pendingContinueAction = null
                    // Hiding, notifying the view model and closing the scope come after the stored
                    // actions, so a disconnect action still runs before the diffuser scope is
                    // closed.
                    hideBottomSheet()
                    autoPairingViewModel.onAutoPairingDismissed()
                    BleDiffuserScopeManager.closeDiffuserScope("onboarding")
                }
            }
        val localLifecycleOwner = LocalLifecycleOwner.current
        // Keyed on the lifecycle owner: if the owner changes, the old observer is removed in
        // onDispose and a new one is added.
        DisposableEffect(localLifecycleOwner) {
            val lifecycleEventObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> {
                        // uiState is read through its delegate when the event fires, so the check
                        // uses the current state. Teardown happens only if no help article was
                        // opened, the sheet is visible, and the state is DiffuserDetected or
                        // ScanPaused; for example, pausing while an error sheet is showing leaves
                        // the flow in place.
                        if (!autoPairingViewModel.didOpenHelpArticle && bottomSheetState.isVisible() && (uiState is AutoPairingUiState.DiffuserDetected || uiState is AutoPairingUiState.ScanPaused)) {
                            autoPairingViewModel.onMainScreenLeft(true)
                            hideBottomSheet()
                            onComponentDismiss()
                            // The reset comes last, after the dismiss routine has already notified
                            // the view model.
                            autoPairingViewModel.resetDiscoveredDiffusersAndRetriesCounter()
                        }
                    }

                    // Runs on every start, including a return from the background, not only on the
                    // first composition.
                    Lifecycle.Event.ON_START -> {
                        autoPairingViewModel.onComposableEnteredComposition()
                    }

                    else -> { /* Do nothing */
                    }
                }
            }
            localLifecycleOwner.lifecycle.addObserver(lifecycleEventObserver)
            onDispose {
                localLifecycleOwner.lifecycle.removeObserver(lifecycleEventObserver)
            }
        }
        val onBluetoothSheetConfirmationClick: () -> Unit =
            remember(autoPairingViewModel) { { autoPairingViewModel.onBluetoothSheetConfirmationClick() } }

        // On Android 12 (API 31, S) and newer, BLE scanning needs the Bluetooth runtime
        // permissions; older versions need location permission instead.
        val bluetoothPermissionState =
            rememberPuraPermissionState(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PermissionType.BLUETOOTH else PermissionType.LOCATION)

        // Runs each time the view model's sheet visibility changes, and acts only on a permission
        // request attempt.
        LaunchedEffect(bluetoothPermissionSheetVisibility) {
            if (bluetoothPermissionSheetVisibility == BluetoothPermissionSheetVisibility.TRY_LAUNCH_PERMISSION_REQUEST) {
                // With diffusers already present, the sheet appears only if this permission has
                // never been asked; for example, diffusersCount 2 with a previously answered
                // request shows nothing. With zero diffusers, it appears only when a rationale
                // should be shown. In every other case the state stays unchanged here.
                if (diffusersCount > 0) {
                    if (bluetoothPermissionState.isFirstTimeAsking) {
                        autoPairingViewModel.setBluetoothPermissionSheetAsVisible()
                    }
                } else if (bluetoothPermissionState.shouldShowRationale) {
                    autoPairingViewModel.setBluetoothPermissionSheetAsVisible()
                }

            }
        }

        // Keyed on uiState as well, so each state change while the flow is visible calls show
        // again, not only a change in visibility.
        LaunchedEffect(uiState, shouldBeAutoPairingComponentVisible) {
            if (shouldBeAutoPairingComponentVisible) {
                showBottomSheet()
            } else {
                hideBottomSheet()
            }
        }

        // Both conditions can hold at once, and then the pairing sheet and the permission sheet
        // are composed in the same dialog.
        if (shouldBeAutoPairingComponentVisible || bluetoothSheetIsVisible) {
            // Dismissing the dialog goes through the same routine as dismissing the sheet, so
            // stored actions and scope closing are handled the same way.
            PuraFullScreenDialog(
                onDialogDismiss = onComponentDismiss
            ) {
                if (shouldBeAutoPairingComponentVisible) {
                    Column(
                        modifier = Modifier
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        ModalBottomSheetLayout(
                            sheetContent = {
                                when (uiState) {
                                    is AutoPairingUiState.ScanInProgress -> {
                                        SearchingDiffusersSheet()
                                    }

                                    is AutoPairingUiState.ScanPaused -> {
                                        NoDiffusersFoundSheet(
                                            onTryAgainClick = autoPairingViewModel::onScanButtonClicked,
                                            onDeviceSetupHelpLinkOpened = autoPairingViewModel::logEvent,
                                            onSheetClickStarted = {
                                                autoPairingViewModel.didOpenHelpArticle = true
                                            }
                                        )
                                    }

                                    is AutoPairingUiState.ScanFailed -> {
                                        ErrorSheet(
                                            messageFromBackend = (uiState as AutoPairingUiState.ScanFailed).error,
                                            onTryAgainClick = autoPairingViewModel::onScanButtonClicked,
                                            onDeviceSetupHelpLinkOpened = autoPairingViewModel::logEvent
                                        )
                                    }

                                    is AutoPairingUiState.NonOnboardedDiffusersList -> {
                                        MultipleDiffusersDetectedSheet(
                                            onAddDiffuserClick = autoPairingViewModel::handleDiffuserSelection,
                                            diffusers = (uiState as AutoPairingUiState.NonOnboardedDiffusersList).diffusers,
                                            logEvent = autoPairingViewModel::logEvent,
                                            logScreenEvent = autoPairingViewModel::logScreenEvent,
                                            onNeedHelpClickAdditionalAction = { autoPairingViewModel.didOpenHelpArticle = true },
                                        )
                                    }

                                    is AutoPairingUiState.DiffuserDetected -> {
                                        DiffuserDetectedSheet(
                                            onSetupDeviceClick = {
                                                autoPairingViewModel.handleCurrentDiffuserSelection()
                                            },
                                            discoveredDiffuserModel = (uiState as AutoPairingUiState.DiffuserDetected).diffuserModel,
                                            onEvent = autoPairingViewModel::logEvent,
                                            onDeviceSetupHelpLinkOpened = { autoPairingViewModel.didOpenHelpArticle = true }
                                        )
                                    }

                                    is AutoPairingUiState.UprightPositionCheck -> {
                                        DiffuserUprightSheet(
                                            onPairingFlowStarted = {
                                                autoPairingViewModel.continueToPairing()
                                            },
                                            (uiState as AutoPairingUiState.UprightPositionCheck).diffuserModel,
                                            autoPairingViewModel::logEvent
                                        )
                                    }

                                    is AutoPairingUiState.PairingReady -> {
                                        // Only the two car models use the car pairing sheet; every
                                        // other model goes to the home pairing sheet.
                                        val isOnboardingV2Supported = ((uiState as AutoPairingUiState.PairingReady).diffuserModel == DiffuserModel.PURA_CAR || (uiState as AutoPairingUiState.PairingReady).diffuserModel == DiffuserModel.PURA_CAR_PRO)
                                        if (!isOnboardingV2Supported) {
                                            val diffuserState = uiState as AutoPairingUiState.PairingReady
                                            // Example: a MAC of AA:BB:CC:DD:EE:FF becomes
                                            // AABBCCDDEEFF, and its last four characters give the
                                            // name Pura-EEFF.
                                            val formattedBleMac = diffuserState.macAddress.removeColons()
                                            val diffuserId = "Pura-${formattedBleMac.takeLast(4)}"
                                            val diffuser = HomeDiffuserPairingData(
                                                name = diffuserId,
                                                macId = diffuserState.macAddress,
                                                diffuserModel = diffuserState.diffuserModel,
                                                versionCode = diffuserState.versionCode
                                            )
                                            // The home sheet's disconnect action is kept in
                                            // pendingContinueAction, while the car sheet uses
                                            // onModalSheetDismiss; the dismiss routine runs both.
                                            HomeDiffusersPairingSheet(
                                                homeDiffuserPairingData = diffuser,
                                                onContinueToOnboarding = { deviceDetailsEntity, diffuserBleMacAddress ->
                                                    onContinueToHomeOnboarding(deviceDetailsEntity, diffuserBleMacAddress)
                                                    autoPairingViewModel.onMainScreenLeft(forceSetting = true)
                                                },
                                                notifyDisconnectHomeDiffuser = { action ->
                                                    pendingContinueAction = action
                                                },
                                            )
                                        } else {
                                            val diffuserState = uiState as AutoPairingUiState.PairingReady
                                            CarDiffusersPairingSheet(
                                                diffuserBleMacAddress = diffuserState.macAddress,
                                                diffuserModel = diffuserState.diffuserModel,
                                                diffuserVersionCode = diffuserState.versionCode,
                                                onContinueToOnboarding = { diffuserModel ->
                                                    onContinueToCarOnboarding(diffuserModel)
                                                    autoPairingViewModel.onMainScreenLeft(forceSetting = true)
                                                },
                                                notifyDisconnectCarDiffuser = { action ->
                                                    onModalSheetDismiss = action
                                                }
                                            )
                                        }
                                    }

                                    else -> {
                                        // The hide call is launched during composition, so it is
                                        // issued again on every recomposition while the state
                                        // stays unmatched.
                                        hideBottomSheet() // Hide the sheet if none of the conditions match
                                    }
                                }
                            },
                            sheetState = bottomSheetState,
                            onDismiss = {
                                onComponentDismiss()
                            },
                            sheetGesturesEnabled = true,
                            isCancelable = true
                        ) {}
                    }
                }
                if (bluetoothSheetIsVisible) {
                    // Both callbacks tell the view model the permission issue is resolved; the
                    // confirmation path also forwards the click to the view model.
                    BleAndNetworkPermissionCheckSheetComponent(
                        onAllConditionsSuccessful = {
                            autoPairingViewModel.onPermissionSuccessfullyResolved()
                        },
                        onConfirmationClick = {
                            autoPairingViewModel.onPermissionSuccessfullyResolved()
                            onBluetoothSheetConfirmationClick()
                        },
                        cancelButtonDetails = ButtonDetails(
                            text = if (autoPairingViewModel.wasScanTriggeredManually) {
                                stringResource(R.string.leave_diffuser_setup_text)
                            } else {
                                stringResource(R.string.global_may_be_later)
                            },
                            action = onComponentDismiss
                        )
                    )
                }
            }

        }
    }
}
