package com.daldevio.android.main

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.autodetect.AutoPairingScreenComponent
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.ScreenEvents.DiffusersScreenEvent
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.topbar.rememberCollapsibleTopBarResizeState
import com.daldevio.designsystem.theme.ProvideTopBarContentOffset
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel

import unnamed.BackgroundBrush
import unnamed.DimensionRes
import unnamed.MainNavigationState
import unnamed.MainSheetController
import unnamed.MainSheetState
import unnamed.MainTabsPager
import unnamed.PendingViewOverlay

/*
 * Scaffold content of the main screen: the navigation content under the collapsible
 * top bar, the play fab and mini play fab, the tabs pager, the auto pairing component,
 * the pending view overlay, the smart vial handler and the bottom sheet message handler.
 */
@Composable
fun MainScreenContent(
  event: DiffusersScreenEvent,
  viewModel: MainViewModel,
  onAction: (Any) -> Unit,
  playFabVisibleState: State<*>,
  miniPlayFabVisibleState: State<*>,
  retryActionState: State<*>,
  refreshActionState: State<*>,
  pairingState: State<*>,
  diffuserListActionState: State<*>,
  pagerState: PagerState,
  backgroundBrush: BackgroundBrush,
  toolbarColorValue: Long,
  autoPairingState: State<*>,
  autoPairingViewModel: AutoPairingViewModel,
  dynamicExperimentViewModel: DynamicExperimentViewModel,
  navigationHostState: State<*>,
  onNavigate: (Any) -> Unit,
  authStateViewModel: AuthStateViewModel,
  authState: State<*>,
  sheetState: MainSheetState,
  onDismissSheet: () -> Unit,
  sheetController: MainSheetController,
  coordinator: MainScreenAnalyticsCoordinator,
  homeState: State<*>,
  onHomeAction: (Any) -> Unit,
  sheetExpandedState: MutableState<Boolean>,
  subscriptionsSheetState: MutableState<Boolean>,
  density: Density,
  playFabHeight: Dp,
  bottomInsetPx: MutableIntState,
  onPlayFabClick: () -> Unit,
  miniPlayFabState: State<*>,
  onMiniPlayFabClick: () -> Unit,
  isLargeScreen: Boolean,
  bottomNavItemState: State<*>,
  diffusersState: State<*>,
  pendingViewState: State<*>,
  onPendingAction: (Any) -> Unit,
  detectedSmartVialState: State<*>,
  contentPadding: PaddingValues
) {
  // Bottom padding is dropped only when neither the play fab nor the mini play fab is visible;
  // otherwise padding50 keeps the last content row clear of the fab.
  val bottomPadding = if (!isPlayFabVisible(playFabVisibleState) && !isMiniPlayFabVisible(miniPlayFabVisibleState)) {
    PuraTheme.globalDimens.paddingNone
  } else {
    PuraTheme.globalDimens.padding50
  }
  // Resolving with Ltr makes left equal start and right equal end, so the four-argument
  // start/top/end/bottom constructor gets back the original values in either layout direction.
  val direction = LayoutDirection.Ltr
  val values = PaddingValues(
    contentPadding.calculateLeftPadding(direction),
    contentPadding.calculateTopPadding(),
    contentPadding.calculateRightPadding(direction),
    bottomPadding
  )

  // These casts fail at runtime if the retry or refresh state holds something other than a
  // no-argument function.
  @Suppress("UNCHECKED_CAST")
  val topBarState = rememberCollapsibleTopBarResizeState(
    getOnRetryAction(retryActionState) as () -> Unit,
    getOnRefreshAction(refreshActionState) as () -> Unit
  )

  val pairing = readPairingState(pairingState)
  val diffuserListAction = readDiffuserListAction(diffuserListActionState)
  // Keyed on the values read above, so the navigation state is rebuilt only when pairing, the
  // diffuser list action or the event changes; the reads inside return those same values.
  val navigationState = remember(pairing, diffuserListAction, event) {
    MainNavigationState(readPairingState(pairingState), readDiffuserListAction(diffuserListActionState), event)
  }

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(PuraTheme.colors.background)
  ) {
    ProvideTopBarContentOffset(topBarState) {
      MainNavigationContent(
        pagerState,
        navigationState,
        autoPairingViewModel,
        viewModel,
        dynamicExperimentViewModel,
        onAction,
        navigationHostState,
        onNavigate,
        authStateViewModel,
        authState,
        sheetState,
        onDismissSheet,
        sheetController,
        backgroundBrush,
        topBarState,
        values,
        coordinator,
        homeState,
        onHomeAction,
        sheetExpandedState,
        subscriptionsSheetState
      )
    }

    Box(
      modifier = Modifier.matchParentSize(),
      contentAlignment = Alignment.BottomCenter
    ) {
      // The slide distance is the gap between the two fab sizes, for example 64dp minus 40dp gives
      // 24dp, which is 72px at density 3.
      val miniFabSize = dimensionResource(DimensionRes.mini_diffuser_companion_play_fab_size)
      // Horizontal distance the play fab slides when it enters or leaves.
      val slideOffsetPx = with(LocalDensity.current) { (playFabHeight - miniFabSize).toPx() }

      // The minimum height covers the mini fab, the bottom inset and padding32, so the mini fab
      // sits above the system bar area.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .heightIn(min = miniFabSize + density.toDp(bottomInsetPx.intValue) + PuraTheme.globalDimens.padding32)
      ) {
        // The exit runs three animations together: a 350ms slide, a shorter 250ms fade that ends
        // first, and a shrink to 95% anchored at the right edge's vertical centre.
        AnimatedVisibility(
          visible = isPlayFabVisible(playFabVisibleState),
          modifier = Modifier.fillMaxWidth(),
          enter = slideInHorizontally(initialOffsetX = { playFabEnterOffset(slideOffsetPx, it) }),
          exit = slideOutHorizontally(
            tween(durationMillis = 350, easing = FastOutLinearInEasing),
            { playFabExitOffset(slideOffsetPx, it) }
          ) + fadeOut(tween(250)) + scaleOut(
            targetScale = 0.95f,
            transformOrigin = TransformOrigin(1.0f, 0.5f)
          )
        ) {
          PlayFabContent(coordinator, onPlayFabClick, onAction)
        }

        Box(
          modifier = Modifier
            .fillMaxWidth()
            .padding(end = PuraTheme.globalDimens.paddingSmall)
            .padding(top = PuraTheme.globalDimens.paddingNormal),
          contentAlignment = Alignment.BottomEnd
        ) {
          // The mini fab is shown only while the full play fab is hidden, so the two never appear
          // together.
          AnimatedVisibility(
            visible = isMiniPlayFabVisible(miniPlayFabVisibleState) && !isPlayFabVisible(playFabVisibleState),
            enter = scaleIn(tween(durationMillis = 300, easing = FastOutSlowInEasing), initialScale = 0.2f),
            exit = fadeOut(),
            label = "PlayMiniFab"
          ) {
            MiniPlayFabContent(miniPlayFabState, onMiniPlayFabClick, onNavigate, viewModel, coordinator)
          }
        }
      }
    }

    // Every page change re-expands the top bar, so a newly selected tab never opens under a
    // collapsed bar.
    LaunchedEffect(pagerState.currentPage) {
      topBarState.expand()
    }

    MainTabsPager(
      readHomeState(homeState).tabs,
      pagerState,
      topBarState.appBarHeightPx,
      collapsedToolbarModifier(Modifier, backgroundBrush, toolbarColorValue),
      {
        DiffusersPrimaryContent(
          isLargeScreen,
          viewModel,
          event,
          autoPairingViewModel,
          bottomNavItemState,
          diffusersState,
          sheetExpandedState
        )
      },
      {
        DiffusersSecondaryContent(
          isLargeScreen,
          viewModel,
          event,
          autoPairingViewModel,
          bottomNavItemState,
          diffusersState,
          sheetExpandedState
        )
      }
    )

    // The auto pairing component is composed only while the sheet is expanded and leaves
    // composition when it closes.
    if (isSheetExpanded(sheetExpandedState)) {
      AutoPairingScreenComponent(
        readBottomNavItem3(bottomNavItemState),
        { diffuserModel -> dispatchDiffuserModelSelected(onAction, diffuserModel) },
        { diffuserData, deviceBleMacAddress ->
          onDiffuserSelected(viewModel, onAction, autoPairingState, diffuserData, deviceBleMacAddress)
        }
      )
    }
  }

  // The overlay and the two handlers are emitted after the main Box, outside its layout.
  PendingViewOverlay(
    readPendingView(pendingViewState),
    { handlePendingView(viewModel, it) }
  ) { view, onDismissPendingView ->
    PendingViewHost(
      onAction,
      viewModel,
      autoPairingViewModel,
      onPendingAction,
      sheetExpandedState,
      view,
      onDismissPendingView
    )
  }

  NewSmartVialHandler(
    readDetectedSmartVial(detectedSmartVialState),
    { diffuserId, bayType -> dispatchDiffuserBayTapped(onAction, diffuserId, bayType) },
    { handled -> setSmartVialHandled(viewModel, handled) },
    viewModel::onDetectedSmartVialDismissed
  )
  ViewModelBottomSheetMessageHandler(viewModel)
}
