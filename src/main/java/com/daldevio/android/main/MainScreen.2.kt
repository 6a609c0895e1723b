package com.daldevio.android.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.daldevio.android.core.PendingView
import com.daldevio.android.diffuserlist.DiffuserListEvent
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.android.main.navigation.MainDLAction
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.BayLongPressed
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserItemTapped
import com.daldevio.base.analytics.SetUpDiffuserTapped
import com.daldevio.base.analytics.ShopDiffusersTapped
import com.daldevio.base.analytics.StatusBannerAction
import com.daldevio.base.analytics.StatusBannerClicked
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.components.NotificationsPermissionResolver
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.devicesetup.experiment.DynamicExperimentViewAction
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.BottomSheetType
import unnamed.DeepLinkRouter
import unnamed.DiffuserAnalyticsMapper
import unnamed.DiffuserEvents
import unnamed.LifecycleOwner
import unnamed.MainNavigationState
import unnamed.MiniCompanionAction
import unnamed.SettingsEvent

/**
 * Only these four pending views are marked handled here, each with a 2,000 ms delay; every other
 * value is ignored.
 */
fun handlePendingView(mainViewModel: MainViewModel, pendingView: PendingView) {
    val delayMs = 2_000L
    when (pendingView) {
        PendingView.NOTIFICATION_PERMISSION,
        PendingView.AUTO_PAIRING,
        PendingView.START_ONBOARDING,
        PendingView.TUTORIAL,
        -> mainViewModel.onPendingViewHandled(delayMs)

        else -> Unit
    }
}

fun LifecycleObserverEffect(
    lifecycleOwner: LifecycleOwner,
    autoPairingViewModel: AutoPairingViewModel,
    mainViewModel: MainViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    coordinator: MainScreenAnalyticsCoordinator,
    disposableEffectScope: DisposableEffectScope,
): DisposableEffectResult {
    val observer =
        LifecycleEventObserver { source, event ->
            onLifecycleEvent(
                autoPairingViewModel = autoPairingViewModel,
                mainViewModel = mainViewModel,
                dynamicExperimentViewModel = dynamicExperimentViewModel,
                source = source,
                event = event,
            )
        }
    lifecycleOwner.lifecycle.addObserver(observer)
    // Disposing the effect also disposes the analytics coordinator, so the coordinator lives only
    // as long as this observer.
    return disposableEffectScope.onDispose {
        coordinator.dispose()
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

fun onLifecycleEvent(
    autoPairingViewModel: AutoPairingViewModel,
    mainViewModel: MainViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    source: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // When the screen first appears, ON_START and ON_RESUME fire back to back, so
    // onMainScreenEntered runs twice in a row.
    when (event) {
        Lifecycle.Event.ON_START -> {
            autoPairingViewModel.onMainScreenEntered()
            mainViewModel.onStart()
            dynamicExperimentViewModel.dispatcherViewAction(
                action = DynamicExperimentViewAction.StartObservations,
            )
        }

        Lifecycle.Event.ON_RESUME -> {
            // Every resume asks the view model to settle the pending view after 2,000 ms, whatever
            // the current pending view is.
            mainViewModel.onPendingViewHandled(delayMillis = 2_000L)
            autoPairingViewModel.onMainScreenEntered()
            mainViewModel.evaluateSettingsBadgeVisibility()
            mainViewModel.evaluateExploreBadgeVisibility()
        }

        // Pausing stops the BLE scan that onMainScreenEntered starts, so scanning runs only while
        // the screen is resumed.
        Lifecycle.Event.ON_PAUSE -> autoPairingViewModel.onMainScreenLeft(stopBleScanCommand = true)
        Lifecycle.Event.ON_STOP -> mainViewModel.onStop()
        else -> Unit
    }
}

fun showBottomSheetAsync(
    coroutineScope: CoroutineScope,
    sheetState: ModalBottomSheetStateWrapper,
    pendingSheet: MutableState<BottomSheetType?>,
    sheetType: BottomSheetType,
) {
    coroutineScope.launch {
        // The sheet type is stored before show() suspends, so the sheet already has its content
        // when it starts to open.
        pendingSheet.value = sheetType
        sheetState.show()
    }
}

fun hideBottomSheetAsync(
    coroutineScope: CoroutineScope,
    hideSheet: suspend () -> Unit,
) {
    coroutineScope.launch { hideSheet() }
}

fun replaceBottomSheetAsync(
    coroutineScope: CoroutineScope,
    hideSheet: suspend () -> Unit,
    showSheet: (BottomSheetType) -> Unit,
    sheetType: BottomSheetType,
    ) {
    // Both steps share one coroutine, so the new sheet is shown only after hideSheet has returned.
    coroutineScope.launch {
        hideSheet()
        showSheet(sheetType)
    }
}

/**
 * These helpers wrap a value in the matching MainAction and pass it on unchanged.
 */
fun dispatchEmptyAction(onAction: (MainAction) -> Unit) {
    onAction(MainAction.EmptyAction)
}

fun dispatchItemAction(
    onAction: (MainAction) -> Unit,
    action: SettingsEvent,
) {
    onAction(MainAction.Navigate(action))
}

fun dispatchBooleanAction(
    onAction: (MainAction) -> Unit,
    value: Boolean,
) {
    onAction(MainAction.BooleanAction(value))
}

fun dispatchToggleAction(
    onAction: (MainAction) -> Unit,
    value: Boolean,
) {
    onAction(MainAction.ToggleAction(value))
}

fun dispatchResetAction(onAction: (MainAction) -> Unit) {
    onAction(MainAction.ResetAction)
}

fun dispatchDeepLinkAction(
    onAction: (MainAction) -> Unit,
    action: MainDLAction,
) {
    onAction(MainAction.DeepLink(action))
}

fun dispatchExploreScreenViewed(
    onEvent: (BottomNavItem, DefaultScreenViewedEvent) -> Unit,
    event: DefaultScreenViewedEvent,
) {
    onEvent(BottomNavItem.Explore, event)
}

fun dispatchBottomNavItem(
    onAction: (MainAction) -> Unit,
    item: BottomNavItem,
) {
    onAction(MainAction.SelectTab(item))
}

fun dispatchDiffuserBayTapped(
    onAction: (DiffuserEvents) -> Unit,
    diffuserId: String,
    bayType: DiffuserBayType,
) {
    onAction(DiffuserEvents.BayTapped(diffuserId, bayType))
}

fun handleDiffuserScreenEvent(
    onAction: (MainAction) -> Unit,
    onEvent: (Any) -> Unit,
    currentNavigationState: MainNavigationState,
    diffuserScreenEvent: DiffuserListEvent,
) {
    when (diffuserScreenEvent) {
        is DiffuserListEvent.IntensityTapped -> onAction(MainAction.Navigate(MiniCompanionAction.Intensity(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType)))
        is DiffuserListEvent.VialStatusTapped -> diffuserScreenEvent.bays.keys.firstOrNull()?.let { bay -> onAction(MainAction.Navigate(MiniCompanionAction.BayDetails(diffuserScreenEvent.diffuser.diffuserId, bay))) }
        is DiffuserListEvent.LowFragranceBannerTapped -> {
            onEvent(StatusBannerClicked(diffuserScreenEvent.diffuser.diffuserId, StatusBannerAction.LOW_FRAGRANCE, currentNavigationState.currentScreenName))
            // The banner click is logged even when bays is empty and no navigation follows.
            diffuserScreenEvent.bays.keys.firstOrNull()?.let { bay -> onAction(MainAction.Navigate(MiniCompanionAction.BayDetails(diffuserScreenEvent.diffuser.diffuserId, bay))) }
        }

        is DiffuserListEvent.AwayModeBannerTapped -> {
            onEvent(
                StatusBannerClicked(
                diffuserScreenEvent.diffuserId,
                StatusBannerAction.AWAY_MODE,
                    currentNavigationState.currentScreenName,
                ),
            )
            onAction(MainAction.ShowBottomSheet(BottomSheetType.AwayMode(diffuserScreenEvent.diffuserId, diffuserScreenEvent.diffuserName, diffuserScreenEvent.isActive)))
        }

        is DiffuserListEvent.ScheduleTapped -> onAction(MainAction.Navigate(MiniCompanionAction.Schedule(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType)))
        is DiffuserListEvent.DiffuserMenuTapped -> onAction(MainAction.ShowBottomSheet(BottomSheetType.DiffuserMenu(diffuserScreenEvent.diffuserId)))
        is DiffuserListEvent.DiffuserTapped -> {
            // A bay of NONE falls back to FIRST_BAY, so details always open on a concrete bay.
            val selectedBay = diffuserScreenEvent.bayType.takeIf { type -> type != DiffuserBayType.NONE } ?: DiffuserBayType.FIRST_BAY
            // Analytics are logged only for user taps; automatic navigation skips the
            // DiffuserItemTapped event.
            if (!diffuserScreenEvent.isAutomatic) {
                onEvent(
                    DiffuserItemTapped(
                    currentScreenName = currentNavigationState.currentScreenName,
                    coupledModelType = diffuserScreenEvent.diffuser.modelName,
                    diffuserId = diffuserScreenEvent.diffuserId,
                    connectionStatus = DiffuserAnalyticsMapper.connectionStatusOf(diffuserScreenEvent.diffuser),
                ),
                )
            }
            // Observations stop before leaving for the details screen; the ON_START handler
            // restarts them when this screen comes back.
            onAction(MainAction.DynamicExperiment(DynamicExperimentViewAction.StopObservations))
            onAction(MainAction.Navigate(MiniCompanionAction.DiffuserDetails(diffuserScreenEvent.diffuserId, diffuserScreenEvent.diffuser, selectedBay, diffuserScreenEvent.isAutomatic)))
        }

        is DiffuserListEvent.DeviceOfflineBannerTapped -> {
            onEvent(StatusBannerClicked(diffuserScreenEvent.diffuserId, StatusBannerAction.DEVICE_OFFLINE, currentNavigationState.currentScreenName))
            onAction(MainAction.ShowBottomSheet(BottomSheetType.DeviceOffline))
        }

        is DiffuserListEvent.SmartVialTapped -> onAction(MainAction.ShowBottomSheet(BottomSheetType.SmartVial(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType, diffuserScreenEvent.vial)))
        DiffuserListEvent.SetUpDiffuserClicked -> {
            // The analytics event is sent before the action that leaves this screen.
            onEvent(SetUpDiffuserTapped(currentNavigationState.currentScreenName))
            onAction(MainAction.SetUpDiffuser)
        }

        DiffuserListEvent.ShopDiffusersClicked -> {
            onEvent(ShopDiffusersTapped(currentNavigationState.currentScreenName))
            onAction(MainAction.SelectTab(BottomNavItem.Shop))
        }

        is DiffuserListEvent.BayLongPressStarted -> {
            onEvent(BayLongPressed(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType.toAnalyticsEvent()))
            // A started long press sets the flag to true; BayLongPressEnded sets it back to false.
            onAction(MainAction.BayLongPress(true))
        }

        DiffuserListEvent.BayLongPressEnded -> onAction(MainAction.BayLongPress(false))
        is DiffuserListEvent.BayDetailsTapped -> onAction(MainAction.Navigate(MiniCompanionAction.BayDetails(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType)))
        is DiffuserListEvent.BoostTapped -> onAction(MainAction.Navigate(MiniCompanionAction.Boost(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType, diffuserScreenEvent.duration)))
        is DiffuserListEvent.FragranceTapped -> onAction(MainAction.Navigate(MiniCompanionAction.Fragrance(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType)))
        is DiffuserListEvent.TimerTapped -> onAction(MainAction.Navigate(MiniCompanionAction.Timer(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType, diffuserScreenEvent.duration)))
        is DiffuserListEvent.FragranceInfoTapped -> onAction(MainAction.ShowBottomSheet(BottomSheetType.FragranceInfo(diffuserScreenEvent.diffuserId, diffuserScreenEvent.bayType, diffuserScreenEvent.fragranceId, diffuserScreenEvent.imageUrl, diffuserScreenEvent.fragranceName, diffuserScreenEvent.isSmartVial)))
        is DiffuserListEvent.AutoPairingTapped -> onAction(MainAction.ShowBottomSheet(BottomSheetType.AutoPairing))
    }
}

fun updateVisibilityState(
    visible: MutableState<Boolean>,
    value: Boolean,
) {
    setSurveyShown(visible, value)
}

fun readPendingView(pendingView: State<PendingView?>): PendingView? = pendingView.value

fun readDetectedSmartVial(smartVial: State<DetectedSmartVialData?>): DetectedSmartVialData? = smartVial.value

// The flag is ignored; only the callback is run.
fun invokeOnBoolean(
    block: () -> Unit,
    value: Boolean,
) {
    block()
}

fun readIntState(state: State<Int>): Int = state.value

fun readBottomNavItem(state: State<BottomNavItem>): BottomNavItem = state.value

fun readSheetType(sheetType: MutableState<BottomSheetType?>): BottomSheetType? = sheetType.value

fun setSheetType(
    sheetType: MutableState<BottomSheetType?>,
    value: BottomSheetType?,
) {
    sheetType.value = value
}

/**
 * This clears the fragrance runtime dialog data, not a sheet type.
 */
fun clearBottomSheet(runtimeDialogData: MutableState<FragranceRuntimeDialogData?>) {
    setRuntimeDialogData(runtimeDialogData, null)
}

fun clearPendingFlag(visible: MutableState<Boolean>) {
    setPendingFlag(visible, false)
}

fun setPendingFlagOn(visible: MutableState<Boolean>) {
    setPendingFlag(visible, true)
}

fun setSheetFlag(
    visible: MutableState<Boolean>,
    value: Boolean,
) {
    setSheetExpanded(visible, value)
}

fun setSmartVialHandled(
    mainViewModel: MainViewModel,
    explicitSuccess: Boolean,
) {
    // The flag is inverted on the way in: explicitSuccess = true passes false, and false passes
    // true.
    mainViewModel.onDetectedSmartVialHandled(!explicitSuccess)
}

fun refreshPushSubscriptionAndRun(
    mainViewModel: MainViewModel,
    onNextStep: () -> Unit,
) {
    // The subscription state is refreshed before onNextStep runs.
    mainViewModel.checkBrazePushSubscriptionState(true)
    onNextStep()
}

fun refreshPushSubscriptionThenDismiss(
    mainViewModel: MainViewModel,
    onDismiss: () -> Unit,
) {
    // The body matches refreshPushSubscriptionAndRun; only the callback's role differs.
    mainViewModel.checkBrazePushSubscriptionState(true)
    onDismiss()
}

@Composable
fun PendingViewHost(
    onAction: (MainAction) -> Unit,
    mainViewModel: MainViewModel,
    autoPairingViewModel: AutoPairingViewModel,
    onEvent: (Any) -> Unit,
    pendingBottomSheet: MutableState<BottomSheetType?>,
    pendingView: PendingView?,
    onDismissPendingView: () -> Unit,
) {
    when (pendingView) {
        PendingView.TUTORIAL -> {
            // Keyed on Unit, each effect runs once per entry into its branch; a different pending
            // view leaves the branch, and returning to it runs the effect again.
            LaunchedEffect(Unit) {
                onAction(MainAction.SelectTab(BottomNavItem.Settings))
            }
        }

        PendingView.NOTIFICATION_PERMISSION -> {
            LaunchedEffect(Unit) {
                // The first check passes false; both permission outcomes below repeat it with true
                // before moving on.
                mainViewModel.checkBrazePushSubscriptionState(false)
            }
            NotificationsPermissionResolver(
                onPermissionResolved = {
                    refreshPushSubscriptionAndRun(
                        mainViewModel = mainViewModel,
                        onNextStep = onDismissPendingView,
                    )
                },
                onPermissionDenied = {
                    refreshPushSubscriptionThenDismiss(
                        mainViewModel = mainViewModel,
                        onDismiss = onDismissPendingView,
                    )
                },
            )
        }

        PendingView.AUTO_PAIRING -> {
            LaunchedEffect(Unit) {
                // The sheet is queued before the pending view is dismissed.
                pendingBottomSheet.value = BottomSheetType.AutoPairing
                onDismissPendingView()
            }
        }

        PendingView.START_ONBOARDING -> {
            LaunchedEffect(Unit) {
                autoPairingViewModel.onGetStartedTappedWithMock()
                // This clears any queued sheet and does not dismiss the pending view.
                pendingBottomSheet.value = null
            }
        }

        null -> Unit
        else -> {
            // Pending views without their own branch are forwarded as events, then dismissed.
            LaunchedEffect(Unit) {
                onEvent(pendingView)
                onDismissPendingView()
            }
        }
    }
}

fun openUriInBrowser(
    context: Context,
    uri: Uri,
) {
    // Throws ActivityNotFoundException when no installed app handles the URI.
    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}

fun handleDeepLink(
    onAction: (MainAction) -> Unit,
    deepLinkUri: Uri,
) {
    // A URI the router doesn't recognise dispatches a reset rather than being dropped silently.
    DeepLinkRouter.route(
        uri = deepLinkUri,
        onTab = { item -> dispatchBottomNavItem(onAction, item) },
        onAction = { action -> dispatchDeepLinkAction(onAction, action) },
        onUnknown = { dispatchResetAction(onAction) },
    )
}
