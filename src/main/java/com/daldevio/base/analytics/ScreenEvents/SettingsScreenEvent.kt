/*
 * Fixed-name event passing only "Settings Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class SettingsScreenEvent : DefaultScreenViewedEvent("Settings Screen")
