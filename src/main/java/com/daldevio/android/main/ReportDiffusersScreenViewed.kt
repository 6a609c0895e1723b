/*
 * Reports a Diffusers tab view by handing the Diffusers bottom-nav item and a DiffusersScreenEvent
 * to the supplied callback.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.DiffusersScreenEvent

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reportDiffusersScreenViewed(
    onReportScreenEvent: (BottomNavItem, DefaultScreenViewedEvent) -> Unit
) {
    // The event carries the DIFFUSER_LIST_V2 app flow.
    onReportScreenEvent(
        BottomNavItem.Diffusers,
        DiffusersScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2)
    )
}
