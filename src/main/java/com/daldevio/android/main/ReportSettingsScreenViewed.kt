/*
 * Reports a Settings tab view by passing the Settings bottom-nav item and a new
 * SettingsScreenEvent to the supplied callback.
 */
package com.daldevio.android.main

import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SettingsScreenEvent

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reportSettingsScreenViewed(
    onReportScreenEvent: (BottomNavItem, DefaultScreenViewedEvent) -> Unit
) {
    onReportScreenEvent(
        BottomNavItem.Settings,
        SettingsScreenEvent()
    )
}
