/*
 * Reports that the Deliveries tab was viewed by passing the Deliveries bottom-nav item and a new
 * DeliveriesScreenEvent to the supplied callback.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.DeliveriesScreenEvent

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reportDeliveriesScreenViewed(
    onReportScreenEvent: (BottomNavItem, DefaultScreenViewedEvent) -> Unit
) {
    onReportScreenEvent(
        BottomNavItem.Deliveries,
        DeliveriesScreenEvent()
    )
}
