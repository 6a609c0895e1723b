/*
 * Password-entry screen view. The caller chooses the flow, and the screen name never changes.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class EnterPasswordScreen(
    flow: AnalyticsAppFlow
) : DefaultScreenViewedEvent(
    screenName = "Enter Password Screen",
    flow = flow
)
