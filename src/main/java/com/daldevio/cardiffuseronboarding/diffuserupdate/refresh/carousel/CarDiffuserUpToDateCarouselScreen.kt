/*
 * Shows the carousel content for the up-to-date case. Continue and skip taps are logged with their
 * page and a mapped setup-flow value before the caller's callbacks run, and screen events pass
 * straight through to logScreenEvent.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.runtime.Composable
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.CarouselContinueTapped
import com.daldevio.base.analytics.CarouselSkipTapped
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import androidx.activity.compose.BackHandler
import unnamed.CarSetupFlowMapper

@Composable
fun CarDiffuserUpToDateCarouselScreen(
    onContinueClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    logScreenEvent: (ScreenEvent) -> Unit
) {
    val rawCarouselFlow = CarSetupFlowLocal.current
    // The flow is read from the composition local and mapped again on each recomposition, and both
    // tap events carry its value.
    val analyticsCarousalFlow = CarSetupFlowMapper.map(rawCarouselFlow).value

    // An empty BackHandler consumes system back presses, so back does nothing while this screen is
    // composed.
    BackHandler { }

    CarDiffuserOnboardingCarouselContent({ event ->
        logEvent(CarouselContinueTapped(event, event.page, analyticsCarousalFlow))
        // The event is logged before onContinueClicked runs.
        onContinueClicked()
    }, { event ->
        logEvent(CarouselSkipTapped(event, event.page, analyticsCarousalFlow))
        onCloseClicked()
    }, { event ->
        logScreenEvent(event)
    }, false)
}
