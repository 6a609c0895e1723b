/*
 * Turns the coordinator's reportScreen into the (BottomNavItem, DefaultScreenViewedEvent) callback
 * that the Report*ScreenViewed functions take.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.base.analytics.DefaultScreenViewedEvent

fun reportScreenHandler(
    coordinator: MainScreenAnalyticsCoordinator
): (BottomNavItem, DefaultScreenViewedEvent) -> Unit {
    return coordinator::reportScreen
}
