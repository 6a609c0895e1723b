package com.daldevio.android.main

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Density
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import kotlin.reflect.KFunction1
import unnamed.BackgroundBrush
import unnamed.BottomNavResolver
import unnamed.BottomSheetType
import unnamed.GettingStartedPrompt
import unnamed.MainBottomNavigationBar

/**
 * Main scaffold: bottom navigation bar, snackbar host and the screen content.
 * [content] receives the scaffold padding, the bottom bar color and whether the diffusers page is shown.
 */
@Composable
internal fun MainScreenScaffold(
  pagerState: PagerState,
  navResolverState: State<BottomNavResolver>,
  themeModeState: State<Int>,
  mainViewModel: MainViewModel,
  onSheetRequest: (BottomSheetType) -> Unit,
  backgroundBrush: BackgroundBrush,
  density: Density,
  selectedNavItemState: MutableState<BottomNavItem>,
  isSurveyShownState: MutableState<Boolean>,
  onNavItemSelectState: State<KFunction1<BottomNavItem, Unit>>,
  showBarState: State<Boolean>,
  bottomBarHeightState: MutableIntState,
  snackbarHostState: SnackbarHostState,
  content: @Composable (PaddingValues, Color, Boolean) -> Unit,
) {
  // Reading currentPage here recomposes the scaffold on each page change.
  val currentPage = pagerState.currentPage
  // indexOf gives -1 when the resolver has no Diffusers item, and a pager page is never negative,
  // so the flag is then false. The flag follows the pager page, while the prompt below follows the
  // selected nav item.
  val isDiffusersPage = currentPage == navResolverState.value.navItems.indexOf(BottomNavItem.Diffusers)
  val bottomColor = if (isDiffusersPage) {
    // Theme mode 0 gets white; every other value gets the splash background color.
    when (themeModeState.value) {
      0 -> colorResource(id = R.color.white)
      else -> colorResource(id = R.color.bg_splash_screen)
    }
  } else {
    // Every page other than diffusers uses white, whatever the theme.
    colorResource(id = R.color.white)
  }

  // With zero content window insets, the padding handed to content comes from the bottom bar, not
  // from the system bars.
  Scaffold(
    modifier = Modifier.fillMaxSize(),
    bottomBar = {
      Column {
        if (selectedNavItemState.value == BottomNavItem.Diffusers) {
          // The prompt needs the manager's consent and stays hidden while the survey is shown.
          if (mainViewModel.timedGettingStartedWithPuraUIManager.shouldShow() && !isSurveyShownState.value) {
            GettingStartedPrompt { onSheetRequest(BottomSheetType.GettingStarted()) }
          }
        }
        MainBottomNavigationBar(
          navResolverState.value,
          selectedNavItemState.value,
          onNavItemSelectState.value,
          Modifier
            .bottomBarStyle(
              backgroundBrush,
              selectedNavItemState.value,
              showBarState.value,
              bottomColor
            )
            .onGloballyPositioned { cords ->
              // Keep the measured bottom bar height in pixels
              bottomBarHeightState.intValue = density.run { cords.size.height }
            },
        )
      }
    },
    snackbarHost = {
      SnackbarHost(
        hostState = snackbarHostState,
        snackbar = { snackbarData -> Snackbar(snackbarData) },
      )
    },
    contentWindowInsets = WindowInsets(0),
    content = { paddingValues ->
      content(paddingValues, bottomColor, isDiffusersPage)
    },
  )
}
