/*
 * Records a view of the data opt-out screen within the given flow, with no custom properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DataOptOutScreen(
    flow: AnalyticsAppFlow
) : DefaultScreenViewedEvent(
    "Data Opt Out Screen",
    flow
)
