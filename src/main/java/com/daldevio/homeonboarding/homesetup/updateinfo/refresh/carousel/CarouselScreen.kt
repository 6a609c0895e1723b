/*
 * Shows a four-page learn-more carousel during diffuser setup while the OTA update state from
 * DiffuserOtaUpdateViewModel is collected, with a modal bottom sheet over it for exiting setup or
 * handling a failed update. The update state flows down from CarouselScreen through
 * CarouselContent and HorizontalPagerWithIndicators into HorizontalCarouselPager, where it picks
 * whether the refresh indicator shows and how full its progress is. User actions flow back up as
 * callbacks that carry a LearnMoreCarouselScreenEvent naming the page on screen. The
 * navigatingForward flag is shared between the forward-navigation callbacks and a lifecycle
 * observer, and it must be set before onContinueClicked runs so the ON_STOP that follows is not
 * reported as backgrounding.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.refresh.carousel

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.CarouselContinueTapped
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.LearnMoreCarouselPageName
import com.daldevio.base.analytics.ScreenEvents.LearnMoreCarouselScreenEvent
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberBottomSheetHandler
import com.daldevio.designsystem.components.carousel.BaseCarouselPageData
import com.daldevio.designsystem.components.carousel.HorizontalCarouselPager
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.MultipleScreenSizePreview
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.common.ExitSetupSheet
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateUiState
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateViewModel
import com.daldevio.homeonboarding.homesetup.updateinfo.refresh.UpdateAndCarouselBottomSheetType
import com.daldevio.homeonboarding.homesetup.updateinfo.refresh.common.UpdateFailedSheet

import com.daldevio.base.R

/**
 * The sheet is hidden only when it is visible, so a back press with no sheet open changes nothing
 * here. Because the BackHandler that calls this is always enabled, system back never leaves this
 * screen.
 */
private fun hideSheetIfVisible(handler: BottomSheetHandler<UpdateAndCarouselBottomSheetType>) {
    if (handler.sheetState.isVisible()) handler.hideSheet()
}

/**
 * Closes the exit-setup sheet when the user chooses to keep going, leaving setup untouched.
 */
private fun dismissSheet(handler: BottomSheetHandler<UpdateAndCarouselBottomSheetType>) = handler.hideSheet()
/**
 * Runs from the layout's onDismiss, so the handler's back stack of sheet types is cleared whenever
 * a sheet is dismissed; the Boolean argument is not read.
 */
private fun clearSheetBackStack(handler: BottomSheetHandler<UpdateAndCarouselBottomSheetType>, unused: Boolean) =
    handler.clearBackStack()

@Composable
fun CarouselScreen(
    onContinueClicked: () -> Unit,
    onExitSetupClicked: () -> Unit,
    onRestartSetup: () -> Unit,
    diffuserOtaUpdateViewModel: DiffuserOtaUpdateViewModel,
) {
    // This one state drives both the update-failed sheet and the pager's progress indicator.
    val uiState by diffuserOtaUpdateViewModel.uiState.collectAsStateWithLifecycle()
    // Read from the composition local on each recomposition and attached only to the
    // continue-tapped analytics event.
    val serializedName = LocalHomeSetupFlow.current.toDiffuserSetupVersion().serializedName
    val bottomSheetStateHandler =
        rememberBottomSheetHandler<UpdateAndCarouselBottomSheetType>(skipHalfExpanded = false)
    // While this is true, the update-failed sheet shows loading as the device is being unclaimed.
    val isUnclaimingProvider by diffuserOtaUpdateViewModel.isUnclaimInProgress.collectAsStateWithLifecycle()

    BackHandler { hideSheetIfVisible(bottomSheetStateHandler) }

    // Keyed on uiState, so the check runs again on every state change. Reaching Completed opens
    // UPDATE_FAILED with outside-click closing turned off, and isCancelable is also false for that
    // type, so the user must choose restart or update later.
    LaunchedEffect(uiState) {
        if (uiState is DiffuserOtaUpdateUiState.Completed) {
            bottomSheetStateHandler.sheetState.allowCloseByOutsideClick = false
            bottomSheetStateHandler.showSheet(UpdateAndCarouselBottomSheetType.UPDATE_FAILED)
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The first ON_START follows the initial composition; only later ones restart OTA observation.
    var ignoreFirstStart by remember { mutableStateOf(true) }
    // Set when this screen navigates forward, so the ON_STOP that follows is not a trip to the background.
    var navigatingForward by remember { mutableStateOf(false) }
    // Keyed on the lifecycle owner: if the owner changes, the old observer is removed in onDispose
    // and a new one is added.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // addObserver replays the events up to the current state, so a freshly added
                // observer gets ON_CREATE and ON_START at once; resetting the flag here makes that
                // replayed ON_START the one that is skipped.
                Lifecycle.Event.ON_CREATE -> ignoreFirstStart = true
                Lifecycle.Event.ON_START -> when {
                    // Example sequence: register, then ON_CREATE (flag true) and ON_START (flag
                    // cleared, nothing called); the app goes to the background (ON_STOP calls
                    // onAppBackgrounded); the app returns (ON_START calls
                    // restartOtaObservationIfNeeded).
                    ignoreFirstStart -> ignoreFirstStart = false
                    else -> diffuserOtaUpdateViewModel.restartOtaObservationIfNeeded()
                }
                // An ON_STOP is reported unless it follows forward navigation, so the view model
                // sees every trip to the background that a later ON_START pairs with.
                Lifecycle.Event.ON_STOP -> if (navigatingForward) {
                    // Clearing the flag means only one ON_STOP is skipped per forward navigation;
                    // if the user comes back and later leaves the app, that stop is reported.
                    navigatingForward = false
                } else {
                    diffuserOtaUpdateViewModel.onAppBackgrounded()
                }
                else -> return@LifecycleEventObserver
            }
        }
        // Registration happens inside the effect so it is paired with the removal in onDispose.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // The carousel is the layout's main content, and the sheet content is chosen from the
    // handler's current type; any other type renders nothing.
    ModalBottomSheetLayout(
        modifier = Modifier.fillMaxSize(),
        sheetState = bottomSheetStateHandler.sheetState,
        sheetContent = {
            when (bottomSheetStateHandler.current) {
                // Exiting is passed straight to the caller, while continuing only closes the sheet
                // and stays on the carousel.
                UpdateAndCarouselBottomSheetType.EXIT_SETUP -> ExitSetupSheet(
                    onExitSetupClicked = onExitSetupClicked,
                    onContinueWiFiSetupClicked = { dismissSheet(bottomSheetStateHandler) },
                )
                // Restart waits for the unclaim to finish, and onRestartSetup runs only through
                // onUnclaimDone. Update later sets navigatingForward before navigating, the same
                // way as the carousel's continue button.
                UpdateAndCarouselBottomSheetType.UPDATE_FAILED -> UpdateFailedSheet(
                    onRestartSetupClicked = {
                        diffuserOtaUpdateViewModel.unclaimDevice(onUnclaimDone = onRestartSetup)
                    },
                    onUpdateLaterClicked = {
                        navigatingForward = true
                        onContinueClicked()
                    },
                    isLoading = isUnclaimingProvider,
                    logEvent = diffuserOtaUpdateViewModel::logEvent,
                )
                else -> Unit
            }
        },
        onDismiss = { clearSheetBackStack(bottomSheetStateHandler, true) },
        isCancelable = bottomSheetStateHandler.current != UpdateAndCarouselBottomSheetType.UPDATE_FAILED,
    ) {
        // Continue logs the tap with the page on screen, then sets the flag, then navigates. Exit
        // opens the exit sheet with outside-click closing allowed, unlike the update-failed sheet.
        CarouselContent(
            uiState = uiState,
            onContinueClicked = { event ->
                diffuserOtaUpdateViewModel.logEvent(CarouselContinueTapped(event, event.page, serializedName))
                navigatingForward = true
                onContinueClicked()
            },
            onExitSetupClicked = { event ->
                bottomSheetStateHandler.sheetState.allowCloseByOutsideClick = true
                bottomSheetStateHandler.showSheet(UpdateAndCarouselBottomSheetType.EXIT_SETUP)
            },
            logScreen = diffuserOtaUpdateViewModel::logScreenEvent,
        )
    }
}

/** One carousel page: what it shows and the name its events log. */
data class CarouselPage(val pageData: BaseCarouselPageData, val pageName: LearnMoreCarouselPageName)

/**
 * The page list is rebuilt on each composition because colorResource must be called inside a
 * composable. Its order sets both the pager order and which page name each index maps to.
 */
@Composable
fun CarouselContent(
    uiState: DiffuserOtaUpdateUiState,
    onContinueClicked: (LearnMoreCarouselScreenEvent<LearnMoreCarouselPageName>) -> Unit,
    onExitSetupClicked: (LearnMoreCarouselScreenEvent<LearnMoreCarouselPageName>) -> Unit,
    logScreen: (LearnMoreCarouselScreenEvent<LearnMoreCarouselPageName>) -> Unit
) {
    /**
     * Four pages in a fixed order: schedules, fragrance timer, marketplace, smart assistant, all
     * with white text.
     */
    val carouselPages = listOf(
        CarouselPage(
            pageData = BaseCarouselPageData(
                title = R.string.carousel_page_schedules_title,
                description = R.string.carousel_page_schedules_description,
                imageResource = R.drawable.ic_carousel_schedules_bg,
                textColor = colorResource(R.color.white),
            ),
            pageName = LearnMoreCarouselPageName.SCHEDULES
        ),
        CarouselPage(
            pageData = BaseCarouselPageData(
                title = R.string.carousel_page_timers_title,
                description = R.string.carousel_page_timers_description,
                imageResource = R.drawable.ic_carousel_timer_bg,
                textColor = colorResource(R.color.white),
            ),
            pageName = LearnMoreCarouselPageName.FRAGRANCE_TIMER
        ),
        CarouselPage(
            pageData = BaseCarouselPageData(
                title = R.string.carousel_page_marketplace_title,
                description = R.string.carousel_page_marketplace_description,
                imageResource = R.drawable.ic_carousel_marketplace_bg,
                textColor = colorResource(R.color.white),
            ),
            pageName = LearnMoreCarouselPageName.MARKETPLACE
        ),
        CarouselPage(
            pageData = BaseCarouselPageData(
                title = R.string.carousel_page_assistant_title,
                description = R.string.carousel_page_assistant_description,
                imageResource = R.drawable.ic_carousel_assistant_bg,
                textColor = colorResource(R.color.white),
            ),
            pageName = LearnMoreCarouselPageName.SMART_ASSISTANT
        ),
    )

    HorizontalPagerWithIndicators(
        carouselPages = carouselPages,
        onContinueClick = onContinueClicked,
        onExitSetupClicked = onExitSetupClicked,
        uiState = uiState,
        logScreen = logScreen,
    )
}

@Composable
fun HorizontalPagerWithIndicators(
    carouselPages: List<CarouselPage>,
    onContinueClick: (LearnMoreCarouselScreenEvent<LearnMoreCarouselPageName>) -> Unit,
    onExitSetupClicked: (LearnMoreCarouselScreenEvent<LearnMoreCarouselPageName>) -> Unit,
    uiState: DiffuserOtaUpdateUiState,
    logScreen: (LearnMoreCarouselScreenEvent<LearnMoreCarouselPageName>) -> Unit,
) {
    // The page count is read through a lambda from the list size, which is four for
    // CarouselContent.
    val pagerState = rememberPagerState(pageCount = { carouselPages.size })
    val flow = LocalHomeSetupFlow.current.toAnalyticsAppFlow()

    // derivedStateOf recomputes only when pagerState.currentPage changes, and the event is read
    // only when continue or close is tapped, so it names the page showing at that moment. The
    // remembered lambda keeps the flow and page list from the first composition and carries the
    // fixed V4OnboardingV1 setup version.
    val currentLearnMoreCarouselScreenEvent by remember {
        derivedStateOf {
            LearnMoreCarouselScreenEvent(
                flow = flow,
                diffuserSetupVersion = DiffuserSetupVersion.HomeDiffuserSetup.V4OnboardingV1,
                page = carouselPages[pagerState.currentPage].pageName
            )
        }
    }
    val setupFlow = LocalHomeSetupFlow.current
    // Keyed on the current page, so the first composition logs page 0 (SCHEDULES) and each page
    // change logs again; swiping back to an earlier page logs that page again. The setup version
    // here comes from the setup flow.
    LaunchedEffect(pagerState.currentPage) {
        logScreen(
            LearnMoreCarouselScreenEvent(
                flow = setupFlow.toAnalyticsAppFlow(),
                diffuserSetupVersion = setupFlow.toDiffuserSetupVersion(),
                page = carouselPages[pagerState.currentPage].pageName,
            )
        )
    }

    // The indicator shows for UpdateInProgress or UpdateAvailable. Progress is percent divided by
    // 100, so 50 gives 0.5f; every other state, including UpdateAvailable, gives 0f.
    HorizontalCarouselPager(
        pagerState = pagerState,
        carouselPages = carouselPages.map { it.pageData },
        onContinueClick = { onContinueClick(currentLearnMoreCarouselScreenEvent) },
        onCloseClicked = { onExitSetupClicked(currentLearnMoreCarouselScreenEvent) },
        showRefreshIndicator = uiState is DiffuserOtaUpdateUiState.UpdateInProgress ||
                uiState is DiffuserOtaUpdateUiState.UpdateAvailable,
        progress = (uiState as? DiffuserOtaUpdateUiState.UpdateInProgress)
            ?.percent?.div(100f) ?: 0f,
    )
}

/**
 * With UpdateAvailable the preview shows the refresh indicator with empty progress, checked across
 * screen sizes and at a 1.3 font scale.
 */
@MultipleScreenSizePreview
@Preview(
    name = "PIXEL_4_LARGE_FONT",
    showSystemUi = true,
    showBackground = true,
    fontScale = 1.3f,
    device = Devices.PIXEL_4
)
@Composable
fun LearnMoreCarouselContentPreview() {
    PuraTheme {
        CarouselContent(
            uiState = DiffuserOtaUpdateUiState.UpdateAvailable,
            onContinueClicked = {},
            onExitSetupClicked = {},
            logScreen = {},
        )
    }
}

/**
 * An UpdateInProgress of 50 percent previews the indicator half filled.
 */
@Preview(
    name = "PIXEL_4_LARGE_FONT",
    showBackground = true,
    fontScale = 1.0f,
    device = Devices.PIXEL_4
)
@Composable
fun LearnMoreCarouselContentUpdatingPreview() {
    PuraTheme {
        CarouselContent(
            uiState = DiffuserOtaUpdateUiState.UpdateInProgress(percent = 50),
            onContinueClicked = {},
            onExitSetupClicked = {},
            logScreen = {},
        )
    }
}
