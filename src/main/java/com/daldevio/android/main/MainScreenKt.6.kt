package com.daldevio.android.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll

import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.android.minidiffusercompanion.MiniDiffuserCompanionList
import com.daldevio.android.minidiffusercompanion.MiniDiffuserCompanionScreenEvent
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.designsystem.components.topbar.CollapsibleTopBarResizeState
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel

import unnamed.BackgroundBrush
import unnamed.BottomNavResolver
import unnamed.BottomSheetNavigator
import unnamed.CoordinatorViewModel
import unnamed.DeviceEvent
import unnamed.MainNavigationState
import unnamed.MiniCompanionAction
import unnamed.ScanResult
import unnamed.ScanResult2
import unnamed.ScrollCommand
import unnamed.background

fun bottomNavItemCount(homeState: State<BottomNavResolver>): Int = homeState.readHomeState().items().size

@Composable
fun MainScreenInnerContent(
    pagerState: PagerState,
    navigationState: MainNavigationState,
    autopairingViewModel: AutoPairingViewModel,
    mainViewModel: MainViewModel,
    dynamicExperimentViewModel: DynamicExperimentViewModel,
    onRouteRequested: (ScanResult2) -> Unit,
    topBarOnClick: State<(Any) -> Unit>,
    onStandardSelect: (Any) -> Unit,
    authStateViewModel: AuthStateViewModel,
    onEventSecondaryHandler: State<(Any) -> Unit>,
    navigator: BottomSheetNavigator,
    onDone: () -> Unit,
    coordinatorViewModel: CoordinatorViewModel,
    backgroundBrush: BackgroundBrush,
    topbarResize: CollapsibleTopBarResizeState,
    paddingValues: PaddingValues,
    screenName: MainScreenAnalyticsCoordinator,
    homeState: State<BottomNavResolver>,
    onNavigate: (String) -> Unit,
    isBottomSheetExpanded: MutableState<Boolean>,
    isMainDialogShown: MutableState<Boolean>,
) {
    val resolver = homeState.readHomeState()

    // Remembered so PagerContent gets the same lambda across recompositions; it is rebuilt only
    // when one of these keys changes.
    val mainActionDispatcher: (MainAction) -> Unit = remember(
        autopairingViewModel,
        mainViewModel,
        dynamicExperimentViewModel,
        onRouteRequested,
        topBarOnClick,
        onStandardSelect,
        authStateViewModel,
        onEventSecondaryHandler,
        navigator,
        onDone,
    ) {
        { action: MainAction ->
            when (action) {
                MainAction.ScanClicked -> {
                    // The sheet is marked expanded before the scan starts, so it is already open
                    // when scan results arrive.
                    isBottomSheetExpanded setSheetExpanded true
                    autopairingViewModel.onScanButtonClicked()
                }
                is MainAction.Navigate -> {
                    onNavigate(action.value)
                }
                is MainAction.BottomNavVisibility -> {
                    mainViewModel.changeBottomNavBarVisibility(action.value)
                }
                is MainAction.ScanDialog -> {
                    isMainDialogShown setScanDialogShown action.value
                }
                is MainAction.Dispatch -> {
                    dynamicExperimentViewModel.dispatcherViewAction(action.value)
                }
                is MainAction.Shipping -> {
                    onRouteRequested(action.value)
                }
                is MainAction.Select -> {
                    // The handler is taken from the State on each action, not when the dispatcher
                    // was built.
                    topBarOnClick.getOnBackAction().invoke(action.value)
                }
                is MainAction.Secondary -> {
                    onStandardSelect(action.value)
                }
                MainAction.SignOut -> {
                    authStateViewModel.signOutUser()
                }
                is MainAction.Back -> {
                    // Looked up per action as well, so a swapped secondary handler takes effect
                    // without rebuilding the dispatcher.
                    onEventSecondaryHandler.getSecondaryHandler().invoke(action.value)
                }
                is MainAction.ViewEvent -> {
                    // The two type checks below are independent, so an event that is both a
                    // DeviceEvent and a ScanResult runs both handlers. An event of neither type is
                    // dropped.
                    val event = action.value
                    if (event is DeviceEvent) {
                        handleShippingEvent(
                            event,
                            navigator,
                            onRouteRequested,
                            onEventSecondaryHandler.getSecondaryHandler(),
                        )
                    }
                    if (event is ScanResult) {
                        when (event) {
                            is ScanResult.NotFound -> {
                                // A missed scan scrolls the sheet back, while a hit is rewrapped
                                // as ScanResult2.Found with its label and value and routed on.
                                navigator.navigate(ScrollCommand.ScrollBack(event.value))
                            }
                            is ScanResult.Found -> {
                                onRouteRequested(ScanResult2.Found(event.label, event.value))
                            }
                        }
                    }
                }
                MainAction.Done -> {
                    onDone()
                }
            }
        }
    }

    // Method references are remembered so their identity holds until the receiver changes.
    val onRefresh: () -> Unit = remember(mainViewModel) { mainViewModel::refreshHome }

    // Background comes before padding, so the brush fills the whole area while the content is
    // inset. nestedScroll lets scrolling inside collapse the top bar.
    val modifier = Modifier
        .background(backgroundBrush)
        .fillMaxSize()
        .nestedScroll(topbarResize.nestedScrollConnection)
        .padding(paddingValues)

    val onTrayClicked = remember(screenName) { screenName::onTrayClicked }

    val onViewAction = remember(mainViewModel) { mainViewModel::dispatcherViewAction }

    PagerContent(
        pagerState,
        navigationState,
        resolver,
        mainActionDispatcher,
        coordinatorViewModel,
        onRefresh,
        modifier,
        onTrayClicked,
        onViewAction,
    )
}

/**
 * The Diffusers tab is selected until the user picks another.
 */
fun initialBottomNavItemState(): MutableState<BottomNavItem> =
    mutableStateOf<BottomNavItem>(BottomNavItem.Diffusers)

fun selectedBottomNavItem(state: MutableState<BottomNavItem>): BottomNavItem = state.value

fun setSelectedBottomNavItem(state: MutableState<BottomNavItem>, item: BottomNavItem) {
    state.value = item
}

// The size argument is ignored; only the offset is truncated.
fun truncateEnterOffset(offset: Float, size: Int): Int = offset.toInt()

/**
 * Same as the enter variant: toInt rounds toward zero, so 12.7f gives 12, -12.7f gives -12 and NaN
 * gives 0.
 */
fun truncateExitOffset(offset: Float, size: Int): Int = offset.toInt()

/**
 * True for Explore, Settings and Subscriptions; false for Diffusers and any other item.
 */
fun isExploreSettingsOrSubscriptionsSelected(state: MutableState<BottomNavItem>): Boolean =
    selectedBottomNavItem(state) == BottomNavItem.Explore ||
        selectedBottomNavItem(state) == BottomNavItem.Settings ||
        selectedBottomNavItem(state) == BottomNavItem.Subscriptions

fun readBooleanState(state: State<Boolean>): Boolean = state.value

@Composable
fun AnimatedVisibilityScope.AnimatedMiniCompanionContent(
    screenName: MainScreenAnalyticsCoordinator,
    onDismiss: () -> Unit,
    onEventHandler: (MiniCompanionAction) -> Unit,
){
    val screenEventOrDefault: DefaultScreenViewedEvent = screenName.screenEventOrDefault
    // Rebuilt only when either callback changes, so the list keeps a stable handler.
    val onEvent: (MiniDiffuserCompanionScreenEvent) -> Unit = remember(onDismiss, onEventHandler) {
        { event -> handleMiniCompanionEvent(onDismiss, onEventHandler, event) }
    }
    MiniDiffuserCompanionList(screenEventOrDefault, onEvent)
}

/**
 * The when must cover every event subtype, so a new subtype fails to compile until it is handled
 * here. Dismiss calls action; every other event becomes a MiniCompanionAction passed to value.
 */
fun handleMiniCompanionEvent(
    action: () -> Unit,
    value: (MiniCompanionAction) -> Unit,
    v: MiniDiffuserCompanionScreenEvent
): Unit = when (v){
    is MiniDiffuserCompanionScreenEvent.Dismiss ->
        action()
    is MiniDiffuserCompanionScreenEvent.Expand ->
        MiniCompanionAction.Open(
            id = v.deviceId,
            name = v.deviceName,
            position = v.position,
            false
        ).let(value)
    is MiniDiffuserCompanionScreenEvent.Select ->
        MiniCompanionAction.Select(v.value, v.label).let(value)
    is MiniDiffuserCompanionScreenEvent.Remove ->
        MiniCompanionAction.Remove(
            deviceId = v.deviceId,
            deviceName = v.deviceName,
            position = v.position
        ).let(value)
}
