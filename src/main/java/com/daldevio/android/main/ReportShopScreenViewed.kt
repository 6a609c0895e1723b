/*
 * Reports a Shop tab view by passing the Shop bottom-nav item and a new ShopScreenEvent to the
 * supplied reporting callback.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.ShopScreenEvent

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reportShopScreenViewed(
    onReportScreenEvent: (BottomNavItem, DefaultScreenViewedEvent) -> Unit
) {
    onReportScreenEvent(
        BottomNavItem.Shop,
        ShopScreenEvent()
    )
}
