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
import com.daldevio.cardiffuseronboarding.LocalSetupFlowType
import com.daldevio.designsystem.components.carousel.HorizontalCarouselPager
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.toAppFlowType
import unnamed.toCarSetup

/**
 * Chooses the page set from the diffuser model of the setup flow provided through
 * LocalSetupFlowType, so a provider must sit above this call.
 */
@Composable
fun CarDiffuserOnboardingCarouselContent(
    onContinueClicked: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    onCloseClicked: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    logScreen: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    isInteractive: Boolean,
    pageSpacing: Float = 0F,
) {
    val flowType = LocalSetupFlowType.current
    HorizontalPagerWithIndicators(
        carouselPages = getCarCarouselPages(diffuserModel = flowType.diffuserType),
        onContinueClick = onContinueClicked,
        onCloseClicked = onCloseClicked,
        logScreen = logScreen,
        isInteractive = isInteractive,
        pageSpacing = pageSpacing
    )
}

@Preview
@Composable
fun DiffuserOnboardingCarouselContentPreview() {
    PuraTheme {
        CarDiffuserOnboardingCarouselContent(
            onContinueClicked = {},
            onCloseClicked = {},
            logScreen = {},
            isInteractive = true
        )
    }
}

@Preview
@Composable
fun DiffuserOnboardingCarouselContentPreviewUpdate() {
    PuraTheme {
        CarDiffuserOnboardingCarouselContent(
            onContinueClicked = {},
            onCloseClicked = {},
            logScreen = {},
            isInteractive = true
        )
    }
}

@Composable
fun HorizontalPagerWithIndicators(
    carouselPages: List<CarCarouselPageData>,
    onContinueClick: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    onCloseClicked: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    logScreen: (LearnMoreCarouselScreenEvent<CarOnboardingCarouselPageName>) -> Unit,
    isInteractive: Boolean,
    pageSpacing: Float
) {
    // Page count comes from carouselPages; the list must not be empty, because the event lookup
    // below indexes it with currentPage, which starts at 0.
    val pagerState = rememberPagerState { carouselPages.size }

    // Both values are read once per composition and captured by the event built below.
    val flowType = LocalSetupFlowType.current.toAppFlowType()
    val setupVersion = LocalSetupFlowType.current.toCarSetup()

    // Update the current page event using a derived state to minimize recompositions
    val currentScreenEvent =
        remember(pagerState.currentPage) {
            // Rebuilt whenever currentPage changes, since remember is keyed on it.
            derivedStateOf {
                val currentPageName = carouselPages[pagerState.currentPage].pageName
                LearnMoreCarouselScreenEvent(
                    flowType = flowType,
                    diffuserSetupVersion = setupVersion,
                    pageTitle = currentPageName
                )
            }
        }

    // Log a screen event every time the visible page changes
    LaunchedEffect(pagerState.currentPage) {
        // Also runs once on first composition, so the opening page is logged without a swipe.
        logScreen(currentScreenEvent.value)
    }

    // Continue and close report the event for the page visible at click time, not the page where
    // the carousel started.
    HorizontalCarouselPager(
        pagerState = pagerState,
        isInteractive = isInteractive,
        pageSpacing = pageSpacing,
        carouselPages = carouselPages.map { pageData ->
            pageData.baseCarouselPageData
        },
        onContinueClicked = { onContinueClick(currentScreenEvent.value) },
        onCloseClicked = { onCloseClicked(currentScreenEvent.value) }
    )
}
