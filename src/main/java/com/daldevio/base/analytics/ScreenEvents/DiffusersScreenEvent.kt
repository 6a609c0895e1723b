/*
 * Screen-view event with a fixed name and a flow chosen by the caller.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiffusersScreenEvent(
    flow: AnalyticsAppFlow
) : DefaultScreenViewedEvent(
    screenName = "Diffusers Screen",
    flow = flow
)
