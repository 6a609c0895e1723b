/*
 * Records a view of the diffuser list screen within the given flow, with no custom properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class DiffuserListScreenEvent(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent("Diffuser List Screen", flow)
