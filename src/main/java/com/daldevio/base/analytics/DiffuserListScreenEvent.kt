/*
 * Screen-view event for the diffuser list screen, tagged with the given flow.
 */
package com.daldevio.base.analytics

class DiffuserListScreenEvent(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent(
    screenName = "Diffuser List Screen", flow = flow
)
