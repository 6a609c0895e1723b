package com.daldevio.android.main

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DiffusersScreenEvent
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.FragranceRuntimeDialogData
import com.daldevio.designsystem.components.FragranceRuntimeKeyDialog
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeEffect
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.ColorRes
import unnamed.CoordinatorViewModel
import unnamed.DimenRes

@OptIn(ExperimentalMaterialApi::class, ExperimentalFoundationApi::class, FlowPreview::class)
@Composable
fun MainScreen(
    onNavigationCommand: (MainAction) -> Unit,
    onPendingView: (AnyDeeplinkNavRoute?) -> Unit,
    mainViewModel: MainViewModel,
    authStateViewModel: AuthStateViewModel,
    subscriptionsCoordinator: CoordinatorViewModel,
    autoPairingViewModel: AutoPairingViewModel = koinViewModel(),
    dynamicExperimentViewModel: DynamicExperimentViewModel = koinViewModel(parameters = { parametersOf() }),
    analyticsCoordinator: MainScreenAnalyticsCoordinator = koinInject(),
) {
    val localDensity = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    val initialTabPosition = mainViewModel.initialTabPosition.collectAsStateWithLifecycle()
    val bottomBarNavUiState = mainViewModel.bottomNavBarUiState.collectAsStateWithLifecycle()
    val selectedTab = mainViewModel.selectedTab.collectAsStateWithLifecycle()
    val diffusersCount = mainViewModel.diffusersCount.collectAsStateWithLifecycle()
    val activeDiffusersCount = mainViewModel.activeDiffusersCount.collectAsStateWithLifecycle()
    val homeDiffusersCount = mainViewModel.homeDiffusersCount.collectAsStateWithLifecycle()
    val networkConnected = mainViewModel.isNetworkConnected.collectAsStateWithLifecycle()
    val detectedNewFragranceData = mainViewModel.detectedNewFragranceData.collectAsStateWithLifecycle()
    val pendingView = mainViewModel.pendingView.collectAsStateWithLifecycle()
    val pendingDeeplink = mainViewModel.pendingDeeplink.collectAsStateWithLifecycle()
    val introductionMessage = remember { mutableStateOf(false) }
    val authStateViewModelState = authStateViewModel.userInfoViewModelState.collectAsStateWithLifecycle()
    val showDefaultSurvey = remember { mutableStateOf(false) }
    val isProgressLoading = remember { mutableStateOf(false) }
    val scrollPositionChanged = remember { mutableIntStateOf(0) }

    // These hold the current method references, so children always call the latest view model
    // without being recomposed when it changes.
    val onTabItemSelected = rememberUpdatedState(mainViewModel::onTabItemSelected)
    val enablePullToRefresh = rememberUpdatedState(mainViewModel::enablePullToRefresh)
    val disablePullToRefresh = rememberUpdatedState(mainViewModel::disablePullToRefresh)
    val processMainDeepLinkAction = rememberUpdatedState(mainViewModel::processMainDeepLinkAction)
    val defaultScreenEvent = remember { DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2) }

    // pageCount is a lambda, so the pager always sees the current item count, while initialPage is
    // only used when the state is first created.
    val pagerState = rememberPagerState(
        initialPage = bottomBarNavUiState.value.indexOf(initialTabPosition.value),
        pageCount = { bottomBarNavUiState.value.items.size })
    val selectedNavItem = rememberSaveable { mutableStateOf<BottomNavItem>(BottomNavItem.Diffusers) }
    // True only while the Diffusers tab is selected. The bottom-bar visibility and the hint both
    // depend on it.
    val pagerTabsCurrentState = remember(selectedNavItem.value) {
        derivedStateOf { selectedNavItem.value == BottomNavItem.Diffusers }
    }
    val isBottomBarShown = remember(pagerTabsCurrentState.value, bottomBarNavUiState.value) {
        derivedStateOf { pagerTabsCurrentState.value && bottomBarNavUiState.value.isVisible }
    }
    val isHintDismissed = rememberSaveable { mutableStateOf(false) }
    // The hint needs all four conditions: not dismissed, bar visible, on Diffusers, and at least
    // one active diffuser. With zero active diffusers it stays hidden even if never dismissed.
    val showHint = remember(
        isHintDismissed.value,
        bottomBarNavUiState.value.isVisible,
        pagerTabsCurrentState.value,
        activeDiffusersCount.value,
    ) {
        derivedStateOf {
            !isHintDismissed.value && bottomBarNavUiState.value.isVisible &&
                pagerTabsCurrentState.value && activeDiffusersCount.value > 0
        }
    }
    val dismissHint = { isHintDismissed.value = true }
    val resetHint = { isHintDismissed.value = false }
    val onProgressLoadingChanged = { isLoading: Boolean -> isProgressLoading.value = isLoading }

    // Latest selected tab, read when the tabs change without restarting the effect on tab changes
    val updatedSelectedTab = rememberUpdatedState(selectedTab.value)
    // When the tab list itself changes, the selected tab may move to a new index. The pager is
    // re-pointed without restarting on every tab change.
    LaunchedEffect(bottomBarNavUiState.value) {
        pagerState.scrollToPage(bottomBarNavUiState.value.indexOf(updatedSelectedTab.value))
    }
    // Runs on a tab change or a list change. The pager, analytics and selectedNavItem are all
    // driven from the index in the current list. selectedNavItem is read back from that index, so
    // it always matches the page shown.
    LaunchedEffect(
        selectedTab.value,
        bottomBarNavUiState.value,
    ) {
        val tabIndex = bottomBarNavUiState.value.indexOf(selectedTab.value)
        pagerState.scrollToPage(tabIndex)
        analyticsCoordinator.updateSelectedTab(selectedTab.value)
        selectedNavItem.value = bottomBarNavUiState.value.itemAt(
            tabIndex
        )
        if (selectedNavItem.value == BottomNavItem.Subscriptions) {
            subscriptionsCoordinator.onSubscriptionsTabSelected()
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so the observers are disposed and registered again if the
    // owner changes.
    DisposableEffect(lifecycleOwner) {
        observeMainScreenLifecycle(
            lifecycleOwner,
            autoPairingViewModel,
            mainViewModel,
            dynamicExperimentViewModel,
            analyticsCoordinator,
        )
    }

    val scope = rememberCoroutineScope()
    val bottomSheetState = rememberModalBottomSheetStateWrapper(
        ModalBottomSheetValue.Hidden,
        true,
        true,
    )

    val currentBottomSheetType = remember { mutableStateOf<BottomSheetType?>(null) }
    LaunchedEffect(bottomSheetState) {
        // Clears the sheet type once the sheet has settled hidden
        val resetBottomSheetType = {
            if (bottomSheetState.modalBottomSheetState.currentValue == ModalBottomSheetValue.Hidden
                && bottomSheetState.targetValue == ModalBottomSheetValue.Hidden
            ) {
                currentBottomSheetType.value = null
            }
        }
        // A sheet that settles hidden is only forgotten after its state has stayed unchanged for
        // one second, and only if it is not already heading back to visible. This keeps the old
        // content composed while the hide animation runs. onCompletion also clears the type when
        // this effect is cancelled.
        snapshotFlow { bottomSheetState.modalBottomSheetState.currentValue }
            .debounce(1.seconds)
            .onCompletion { resetBottomSheetType() }
            .collectLatest { resetBottomSheetType() }
    }
    // Callers that open another sheet next wait the extra 350 ms after hide() returns, so the new
    // content is not swapped in while the old sheet is still animating out.
    val hideBottomSheetWaitingForAnimation: suspend () -> Unit = {
        bottomSheetState.hide()
        delay(350L)
    }
    val closeBottomSheet: () -> Unit = {
        scope.launch { hideBottomSheetWaitingForAnimation() }
    }
    // The type is set before show() starts, so the sheet animates in with the right content
    // instead of empty or stale content.
    val showBottomSheet: (BottomSheetType) -> Unit = { type ->
        currentBottomSheetType.value = type
        scope.launch { bottomSheetState.show() }
    }
    val replaceBottomSheet: (BottomSheetType) -> Unit = { type ->
        scope.launch {
            // The old sheet must be fully hidden before the new type is set. Otherwise the visible
            // sheet would change its content in place.
            hideBottomSheetWaitingForAnimation()
            showBottomSheet(type)
        }
    }
    // Built only once, so the navigator keeps the lambdas from the first composition for the life
    // of this screen.
    val sheetNavigator = remember {
        BottomSheetNavigator(
            onChangeBottomSheetType = { showBottomSheet(it) },
            onReplaceBottomSheetType = { replaceBottomSheet(it) },
            onCloseBottomSheet = closeBottomSheet,
        )
    }
    val snackBarHostState = remember { SnackbarHostState() }
    // collectLatest cancels a snackbar still on screen when a newer event arrives, so only the
    // latest message is shown.
    LaunchedEffect(subscriptionsCoordinator.snackbarEvents()) {
        subscriptionsCoordinator.snackbarEvents().collectLatest {
            snackBarHostState.showSnackbar(it.toString())
        }
    }

    val cellularSettingsScreen = remember { mutableStateOf<BottomNavItem>(BottomNavItem.Diffusers) }
    // Records the tab that was active, so the cellular settings flow knows which screen it was
    // opened from.
    val saveSelectedTab = { cellularSettingsScreen.value = selectedTab.value }
    val fragranceRuntimeDialogData = remember { mutableStateOf<FragranceRuntimeDialogData?>(null) }

    // Back is taken over only while a sheet is open or the pager is off the Diffusers page. On
    // Diffusers with no sheet open, back falls through to the system.
    val shouldHandleBack = bottomSheetState.isVisible ||
        pagerState.currentPage != bottomBarNavUiState.value.indexOf(BottomNavItem.Diffusers)
    BackHandler(
        enabled = shouldHandleBack,
        onBack = {
            if (bottomSheetState.isVisible) {
                // An open sheet is closed first. Only a later back press returns to the Diffusers
                // tab.
                closeBottomSheet()
            } else {
                scope.launch { mainViewModel.onTabItemSelected(BottomNavItem.Diffusers) }
            }
        }
    )

    // Full-screen sheets get square top corners. All other sheets use the large rounded radius.
    val pagerCorners = if (currentBottomSheetType.value is BottomSheetType.FullScreen) {
        RoundedCornerShape(
            topStart = dimensionResource(DimenRes.corner_radius_none),
            topEnd = dimensionResource(DimenRes.corner_radius_none),
        )
    } else {
        RoundedCornerShape(
            topStart = dimensionResource(DimenRes.corner_radius_x_x_xlarge),
            topEnd = dimensionResource(DimenRes.corner_radius_x_x_xlarge),
        )
    }
    val sheetFullScreen = isSheetFullScreen(currentBottomSheetType.value)
    val sheetGesturesEnabled = isSheetGesturesEnabled(currentBottomSheetType.value)
    val sheetHandleVisible = isSheetHandleVisible(currentBottomSheetType.value)

    val hazeState = remember { HazeState() }

    Box(modifier = Modifier.fillMaxSize()) {

        ModalBottomSheetLayout(
            sheetContent = {
                MainBottomSheetContent(
                    closeBottomSheet,
                    onNavigationCommand,
                    onTabItemSelected,
                    selectedNavItem,
                    processMainDeepLinkAction,
                    saveSelectedTab,
                    mainViewModel,
                    autoPairingViewModel,
                    currentBottomSheetType,
                    cellularSettingsScreen,
                    introductionMessage,
                    fragranceRuntimeDialogData,
                    sheetNavigator,
                    subscriptionsCoordinator,
                )
            },
            sheetState = bottomSheetState,
            sheetShape = pagerCorners,
            sheetGesturesEnabled = sheetGesturesEnabled,
            showDragHandle = sheetHandleVisible,
            isFullScreen = sheetFullScreen,
            content = {
                MainScreenScaffold(
                    pagerState,
                    bottomBarNavUiState,
                    diffusersCount,
                    mainViewModel,
                    showBottomSheet,
                    hazeState,
                    localDensity,
                    selectedNavItem,
                    isProgressLoading,
                    onTabItemSelected,
                    networkConnected,
                    scrollPositionChanged,
                    snackBarHostState,
                    defaultScreenEvent,
                    onNavigationCommand,
                    showHint,
                    isBottomBarShown,
                    enablePullToRefresh,
                    disablePullToRefresh,
                    authStateViewModelState,
                    pendingDeeplink,
                    homeDiffusersCount,
                    autoPairingViewModel,
                    dynamicExperimentViewModel,
                    processMainDeepLinkAction,
                    authStateViewModel,
                    sheetNavigator,
                    saveSelectedTab,
                    subscriptionsCoordinator,
                    analyticsCoordinator,
                    onProgressLoadingChanged,
                    introductionMessage,
                    showDefaultSurvey,
                    screenWidth,
                    resetHint,
                    activeDiffusersCount,
                    dismissHint,
                    pendingView,
                    onPendingView,
                    detectedNewFragranceData,
                )
            },
        )
        // Drawn after the sheet layout, so the blur covers the whole screen, the sheet included,
        // while the default survey is shown.
        if (showDefaultSurvey.value) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .hazeEffect(hazeState, style = HazeStyle(
                        backgroundColor = Color.Black,
                        tint = HazeTint(colorResource(ColorRes.black_alpha_40)),
                        blurRadius = PuraTheme.globalDimens.blurRadius20,
                        noiseFactor = 0.0f,
                    ))
            )
        }
    }
    // The value is copied to a local so it smart-casts to non-null. Dismissing clears the state,
    // which removes the dialog.
    val runtimeHomeDialogData = fragranceRuntimeDialogData.value
    if (runtimeHomeDialogData != null) {
        FragranceRuntimeKeyDialog(
            DiffuserType.HOME,
            { fragranceRuntimeDialogData.value = null },
            runtimeHomeDialogData.expectedHours,
        )
    }
}
