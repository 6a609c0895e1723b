/*
 * Fixed-name event passing only "Tutorial - Light Screen" to DefaultScreenViewedEvent.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class TutorialLightScreenEvent : DefaultScreenViewedEvent("Tutorial - Light Screen")
