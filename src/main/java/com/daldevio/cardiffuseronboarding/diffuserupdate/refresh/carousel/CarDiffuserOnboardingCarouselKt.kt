/*
 * Shows the car diffuser onboarding carousel and reports analytics for it.
 * CarDiffuserOnboardingCarouselContent picks the pages for the flow's diffuser model and hands
 * them to HorizontalPagerWithIndicators. That function keeps the pager state, builds a
 * LearnMoreCarouselScreenEvent for the visible page, logs it on page changes and passes it to the
 * continue and close callbacks. The design-system pager receives only the base page data. Two
 * previews render the content with and without the refresh indicator.
 */
@file:JvmName("CarDiffuserOnboardingCarouselKt")

package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.analytics.CarOnboardingCarouselPageName
import com.daldevio.base.analytics.ScreenEvents.LearnMoreCarouselScreenEvent
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.designsystem.components.carousel.HorizontalCarouselPager
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper

/**
 * Chooses the page set from the diffuser model of the setup flow provided through
 * CarSetupFlowLocal, so a provider must sit above this call. While showRefreshIndicator is set the
 * pager shows the update progress.
 */
@Composable
fun CarDiffuserOnboardingCarouselContent(
    onContinueClicked: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    onCloseClicked: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    logScreen: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    showRefreshIndicator: Boolean,
    progress: Float = 0F,
) {
    // Only diffuserType is used here; HorizontalPagerWithIndicators reads the same local again for
    // analytics.
    val flowType = CarSetupFlowLocal.current
    HorizontalPagerWithIndicators(
        carouselPages = getCarCarouselPages(diffuserModel = flowType.diffuserType),
        onContinueClick = onContinueClicked,
        onCloseClicked = onCloseClicked,
        logScreen = logScreen,
        showRefreshIndicator = showRefreshIndicator,
        progress = progress
    )
}

/**
 * Renders the carousel without the update progress; progress keeps its default of 0.
 */
@Preview
@Composable
fun DiffuserOnboardingCarouselContentPreview() {
    PuraTheme {
        CarDiffuserOnboardingCarouselContent(
            onContinueClicked = {},
            onCloseClicked = {},
            logScreen = {},
            showRefreshIndicator = false
        )
    }
}

/**
 * Same as the preview above but with the refresh indicator shown at progress 0.
 */
@Preview
@Composable
fun DiffuserOnboardingCarouselContentPreviewUpdate() {
    PuraTheme {
        CarDiffuserOnboardingCarouselContent(
            onContinueClicked = {},
            onCloseClicked = {},
            logScreen = {},
            showRefreshIndicator = true
        )
    }
}

@Composable
fun HorizontalPagerWithIndicators(
    carouselPages: List<CarCarouselPageData>,
    onContinueClick: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    onCloseClicked: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    logScreen: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    showRefreshIndicator: Boolean,
    progress: Float
) {
    // The page count comes from the list size, so the pager has one page per entry.
    val pagerState = rememberPagerState { carouselPages.size }

    val flowType = CarSetupFlowMapper.map(CarSetupFlowLocal.current)
    // The cast requires the mapper to return a CarDiffuserSetup for this diffuser type; any other
    // subtype throws ClassCastException during composition.
    val setupVersion = DiffuserAnalyticsMapper.map(CarSetupFlowLocal.current.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup

    // Update the current page event using a derived state to minimize recompositions
    val currentScreenEvent =
        remember(pagerState.currentPage) {
            // Keyed on currentPage, so a new event is built for each page. It indexes
            // carouselPages directly, which needs a non-empty list because currentPage starts at
            // 0; swiping to index 2 yields an event with page SLEEP.
            derivedStateOf {
                val currentPageName = carouselPages[pagerState.currentPage].pageName
                LearnMoreCarouselScreenEvent(
                    flow = flowType,
                    diffuserSetupVersion = setupVersion,
                    page = currentPageName
                )
            }
        }

    // Log a screen event every time the visible page changes
    LaunchedEffect(pagerState.currentPage) {
        // Runs on first composition and after each page change, so the first page is logged
        // without any swipe.
        logScreen(currentScreenEvent.value)
    }

    // The click lambdas read the event when tapped, so continue or close reports the page visible
    // at that moment.
    HorizontalCarouselPager(
        pagerState = pagerState,
        showRefreshIndicator = showRefreshIndicator,
        progress = progress,
        carouselPages = carouselPages.map { pageData ->
            pageData.baseCarouselPageData
        },
        onContinueClick = { onContinueClick(currentScreenEvent.value) },
        onCloseClicked = { onCloseClicked(currentScreenEvent.value) }
    )
}
