package com.daldevio.homeonboarding.homesetup.updateinfo.refresh.common

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ScreenEvents.Onboarding
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.common.ExitSetupSheet
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateUiState
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateViewModel
import com.daldevio.homeonboarding.homesetup.updateinfo.refresh.UpdateAndCarouselBottomSheetType

import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.DiffuserUpdateScreen
import unnamed.HomeSetupAnalyticsScreenLog
import androidx.compose.ui.platform.LocalLifecycleOwner
import unnamed.getHomeSetupScreenEvent

@Composable
fun DiffuserOtaScreen(
    onContinue: () -> Unit,
    onExitSetupClicked: () -> Unit,
    onRestartSetup: () -> Unit,
    diffuserOtaUpdateViewModel: DiffuserOtaUpdateViewModel,
) {
    HomeSetupAnalyticsScreenLog(
        getHomeSetupScreenEvent(Onboarding::DiffuserUpdateScreenEvent)
    )

    val uiState by diffuserOtaUpdateViewModel.uiState.collectAsStateWithLifecycle()

    val sheetHandler = rememberBottomSheetHandler<UpdateAndCarouselBottomSheetType>(skipHalfExpanded = false)

    BackHandlerEffect {
        if (sheetHandler.sheetState.isVisible()) {
            sheetHandler.hideSheet()
        }
    }

    val isUnclaimInProgress by diffuserOtaUpdateViewModel.isUnclaimInProgress.collectAsStateWithLifecycle()

    // Keyed on uiState, so the sheet is shown only when the state changes into Completed, not on
    // every recomposition.
    LaunchedEffect(uiState) {
        when (uiState) {
            is DiffuserOtaUpdateUiState.Completed -> {
                // The sheet can only be left through its own buttons, not by tapping outside.
                sheetHandler.sheetState.allowCloseByOutsideClick = false
                sheetHandler.showSheet(UpdateAndCarouselBottomSheetType.UPDATE_FAILED)
            }

            else -> {}
        }
    }

    /**
     * Tracks whether we navigated away from this screen (onContinue was called).
     * When true, ON_STOP does not report the app as backgrounded.
     */
    var didNavigateAway by remember { mutableStateOf(false) }

    /**
     * Wraps the onContinue callback to mark the screen as navigated away.
     */
    val setupStepAction = {
        didNavigateAway = true
        onContinue()
    }

    // Set until the START that follows CREATE has been seen, so that START does not
    // restart OTA observation on the initial lifecycle transition.
    var awaitingInitialStart by remember { mutableStateOf(true) }

    val lifecycle = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner: a new owner gets a fresh observer and the old one is removed.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    // Arm the flag so the next START (the one that follows CREATE) can be skipped.
                    awaitingInitialStart = true
                }

                Lifecycle.Event.ON_START -> {
                    // A new START means the screen is visible again, so the next STOP is treated
                    // as backgrounding unless the user continues again.
                    didNavigateAway = false
                    if (awaitingInitialStart) {
                        // First START after CREATE: clear the flag without restarting observation.
                        awaitingInitialStart = false
                    } else {
                        // Returning from background or re-entering this screen.
                        diffuserOtaUpdateViewModel.restartOtaObservationIfNeeded()
                    }
                }

                // Leaving through setupStepAction also stops this screen, so that stop is not
                // reported as the app going to the background.
                Lifecycle.Event.ON_STOP -> {
                    if (!didNavigateAway) {
                        diffuserOtaUpdateViewModel.onAppBackgrounded()
                    }
                }

                else -> Unit
            }
        }

        // Adding the observer replays the events up to the current state, so ON_CREATE and
        // ON_START arrive right away; that replayed START is the one the flag skips.
        lifecycle.lifecycle.addObserver(observer)

        onDispose {
            lifecycle.lifecycle.removeObserver(observer)
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            when (sheetHandler.current) {
                UpdateAndCarouselBottomSheetType.EXIT_SETUP -> {
                    ExitSetupSheet(
                        onExitSetupClicked = onExitSetupClicked,
                        onContinueWiFiSetupClicked = { sheetHandler.hideSheet() },
                    )
                }

                UpdateAndCarouselBottomSheetType.UPDATE_FAILED -> {
                    // Restart unclaims the device and restarts setup only once onUnclaimDone runs;
                    // update later continues through setupStepAction so the stop is not
                    // counted as backgrounding.
                    UpdateFailedSheet(
                        onRestartSetupClicked = {
                            diffuserOtaUpdateViewModel.unclaimDevice(onUnclaimDone = onRestartSetup)
                        },
                        onUpdateLaterClicked = setupStepAction,
                        isLoading = isUnclaimInProgress,
                        logEvent = diffuserOtaUpdateViewModel::logEvent
                    )
                }

                null -> {}
            }
        },
        modifier = Modifier.fillMaxSize(),
        sheetState = sheetHandler.sheetState,
        onDismiss = {
            sheetHandler.clearBackStack()
        },
    ) {
        Crossfade(
            targetState = uiState,
            animationSpec = tween(durationMillis = 800),
            label = "connectStateCrossfade"
        ) { targetState ->
            val flow = LocalHomeSetupFlow.current as HomeSetupFlow
            // The cast requires LocalHomeSetupFlow to hold a HomeSetupFlow and throws otherwise.
            // Exit turns outside-tap closing back on, since the failed-update sheet may have left
            // it off.
            DiffuserUpdateScreen(
                uiState = targetState,
                compatibleDevice = flow.deviceType,
                onContinueClicked = { setupStepAction() },
                onExitClicked = {
                    sheetHandler.sheetState.allowCloseByOutsideClick = true
                    sheetHandler.showSheet(UpdateAndCarouselBottomSheetType.EXIT_SETUP)
                }
            )

        }
    }
}
