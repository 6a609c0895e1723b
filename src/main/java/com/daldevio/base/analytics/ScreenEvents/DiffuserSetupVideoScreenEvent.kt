/*
 * Reports a screen view for the diffuser setup video, passing only a fixed screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiffuserSetupVideoScreenEvent : DefaultScreenViewedEvent(
    screenName = "Diffuser Setup Video Screen"
)
