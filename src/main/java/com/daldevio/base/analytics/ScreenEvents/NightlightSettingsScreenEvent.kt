/*
 * A screen-viewed event for nightlight settings that passes only its screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class NightlightSettingsScreenEvent : DefaultScreenViewedEvent(screenName = "Nightlight Settings Screen")
