package com.daldevio.android.main

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.autodetect.AutoPairingViewModel
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.MiniDiffuserCompanionPlayCompanionTapped
import com.daldevio.base.analytics.ScreenEvents.DiffusersScreenEvent
import com.daldevio.base.utility.DiffuserModel
import unnamed.AppRoute
import unnamed.BottomNavResolver
import unnamed.CoordinatorViewModel
import unnamed.DiffuserEvents
import unnamed.MainNavigationState
import unnamed.PlayCompanionButton
import unnamed.ScanPromptButton

const val PENDING_VIEWS_DELAY_IN_MILLIS = 2_000L

/**
 * Whether the Explore zone is ready: [isOnboardedState] is set and both
 * reveal flags of [homeUiState] are on.
 */
fun isExploreReady(
    isOnboardedState: State<Boolean>,
    homeUiState: State<BottomNavResolver>
): Boolean {
    return isOnboardedState.value &&
            homeUiState.value.isHomeCoverFocusRevealed &&
            homeUiState.value.areExploreSpotlightsRevealed
}

@Composable
fun AnimatedVisibilityScope.AnimatedCompanionButton(
    isFavoriteCompanion: State<Int>,
    onPlayClick: () -> Unit,
    onFindClicked: (AppRoute) -> Unit,
    vm: MainViewModel,
    mainScreenAnalytics: MainScreenAnalyticsCoordinator
) {
    // A count above zero plays directly. Zero or less navigates to PlayHome instead. The tap is
    // logged in both cases, after the action.
    val onItemClicked = {
        if (isFavoriteCompanion.value > 0) {
            onPlayClick()
        } else {
            onFindClicked(AppRoute.PlayHome)
        }
        vm.logEvent(MiniDiffuserCompanionPlayCompanionTapped(
            mainScreenAnalytics.screenEventOrDefault
        ))
    }
    PlayCompanionButton.show(onItemClicked)
}

@Composable
fun AddDiffuserPrompt(
    showPrompt: Boolean,
    diffusersViewModel: MainViewModel,
    diffusersScreenEvent: DiffusersScreenEvent,
    autoPairingViewModel: AutoPairingViewModel,
    favoriteDiffusersCount: State<Int>,
    pairingSheetState: State<Boolean>,
    isBottomSpaceExpanded: MutableState<Boolean>
) {

    // Shown only when requested and the count is above zero. Zero or a negative count hides the
    // button.
    if (showPrompt && readIntState(favoriteDiffusersCount) > 0) {
        val isBottomSheetExpanded = pairingSheetState.value

        // The tap is logged before the sheet expands and the scan starts.
        ScanPromptButton.show(isBottomSheetExpanded) {
            diffusersViewModel.logEvent(AddDiffuserTapped(diffusersScreenEvent))
            setSheetExpanded(isBottomSpaceExpanded, true)
            autoPairingViewModel.onScanButtonClicked()
        }

    }

}

fun readIntState(state: State<Int>): Int {
    return state.value
}

@Composable
fun MainContent(
    pagerState: PagerState,
    state: MainNavigationState,
    bottomBarNavUiState: BottomNavResolver,
    onContentAction: (MainAction) -> Unit,
    subscriptionsCoordinator: CoordinatorViewModel,
    onEvaluateExploreBadgeVisibility: () -> Unit,
    modifier: Modifier = Modifier,
    onReportScreenEvent: (TopLevelScreenEvent, TopLevelActionEvent) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {

    val context = LocalContext.current

    // Re-created whenever the current page changes. If Explore is not in the bar items, indexOf
    // gives -1, which never equals a page, so the result stays false.
    val isExploreTabSelected = remember(pagerState.currentPage) {
        derivedStateOf {
            val exploreMenuItemIdx = bottomBarNavUiState.items.indexOf(BottomNavItem.Explore)
            exploreMenuItemIdx == pagerState.currentPage
        }
    }

    // Users cannot swipe between pages, so only code driving pagerState can switch tabs. Up to 3
    // pages on each side of the visible one stay composed, and each page is keyed by its own
    // index.
    HorizontalPager(
        state = pagerState,
        modifier = modifier,
        beyondViewportPageCount = 3,
        userScrollEnabled = false,
        key = { it }
    ) { page ->
        renderMainTabPage(
            bottomBarNavUiState,
            onReportScreenEvent,
            state,
            onContentAction,
            logEvent,
            context,
            onEvaluateExploreBadgeVisibility,
            subscriptionsCoordinator,
            isExploreTabSelected,
            this,
            page
        )
    }

}

@Composable
fun AddDiffuserPromptAlt(
    showPrompt: Boolean,
    diffusersViewModel: MainViewModel,
    diffusersScreenEvent: DiffusersScreenEvent,
    autoPairingViewModel: AutoPairingViewModel,
    favoriteDiffusersCount: State<Int>,
    pairingSheetState: State<Boolean>,
    isBottomSpaceExpanded: MutableState<Boolean>
) {

    if (showPrompt && readIntState(favoriteDiffusersCount) > 0) {
        val isBottomSheetExpanded = pairingSheetState.value

        // Same rules and tap order as AddDiffuserPrompt, using the dimmed button.
        ScanPromptButton.showDimmed(isBottomSheetExpanded) {
            diffusersViewModel.logEvent(AddDiffuserTapped(diffusersScreenEvent))
            setSheetExpanded(isBottomSpaceExpanded, true)
            autoPairingViewModel.onScanButtonClicked()
        }

    }

}

fun isBadgeVisible(
    isGemClicked: MutableState<Boolean>,
    homeUiState: State<BottomNavResolver>,
    isOnboardedState: State<Boolean>,
    isFavoriteCompanion: State<Int>
): Boolean {
    // Needs every condition of isExploreReady, plus a clicked gem and a count above zero.
    return isGemClicked.value && homeUiState.value.isHomeCoverFocusRevealed && isOnboardedState.value && isFavoriteCompanion.value > 0 && homeUiState.value.areExploreSpotlightsRevealed
}

fun onDiffuserSelected(
    onSelect: (DiffuserEvents) -> Unit,
    diffuser: DiffuserModel
) {
    onSelect(DiffuserEvents.DiffuserSelected(diffuser, true))
}
