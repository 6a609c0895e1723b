/*
 * Keeps the latest screen event reported for each bottom tab and logs only the one for the
 * selected tab. It skips an event that matches the last logged screen. reportScreen and
 * updateSelectedTab both update state under the instance lock and then call evaluateAndLog.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.base.analytics.AnalyticsRepository
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.MarketPlaceOpened
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DiffusersScreenEvent
import org.koin.core.annotation.Single

@Single
class MainScreenAnalyticsCoordinator(
    private val analyticsRepository: AnalyticsRepository
) {
    /**
     * A newer report for a tab replaces its older event, and unselected tabs wait here.
     */
    private val pendingEvents = mutableMapOf<BottomNavItem, DefaultScreenViewedEvent>()
    private var selectedMainTab: BottomNavItem = BottomNavItem.Diffusers
    private var currentLoggedScreen: DefaultScreenViewedEvent? = null

    private fun evaluateAndLog() {
        pendingEvents[selectedMainTab]
            ?.takeIf(::shouldLogEvent)
            ?.let { event ->
                analyticsRepository.logScreen(event)
                // Each logged Shop screen also sends MarketPlaceOpened.
                if (selectedMainTab is BottomNavItem.Shop) {
                    analyticsRepository.logEvent(MarketPlaceOpened())
                }
                currentLoggedScreen = event
            }
    }

    /**
     * Logs when the screen name, flow or parameter map differs from the last logged event.
     */
    private fun shouldLogEvent(event: DefaultScreenViewedEvent): Boolean {
        if (currentLoggedScreen == event) return false
        if (currentLoggedScreen?.screenName != event.screenName) return true
        if (currentLoggedScreen?.flow != event.flow) return true
        if (currentLoggedScreen?.parametersAsMap() != event.parametersAsMap()) return true
        return false
    }

    /**
     * Clears all internal state.
     */
    @Synchronized
    fun clear() {
        pendingEvents.clear()
        // selectedMainTab is kept, so the next event for it logs even if identical to before.
        currentLoggedScreen = null
    }

    /**
     * Falls back to a Diffusers event with DIFFUSER_LIST_V2 until something is logged.
     */
    fun getScreenEventOrDefault(): DefaultScreenViewedEvent {
        return currentLoggedScreen
            ?: DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2)
    }

    @Synchronized
    fun reportScreen(mainTab: BottomNavItem, event: DefaultScreenViewedEvent) {
        pendingEvents[mainTab] = event
        evaluateAndLog()
    }

    @Synchronized
    fun updateSelectedTab(tab: BottomNavItem) {
        selectedMainTab = tab
        evaluateAndLog()
    }
}
