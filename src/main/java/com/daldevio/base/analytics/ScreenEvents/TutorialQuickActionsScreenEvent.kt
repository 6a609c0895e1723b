/*
 * Fixed-name event passing only "Tutorial - Quick Actions Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialQuickActionsScreenEvent :
    DefaultScreenViewedEvent("Tutorial - Quick Actions Screen")
