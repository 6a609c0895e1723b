/*
 * Screen-viewed event with a fixed name and the caller's flow.
 */
package com.daldevio.base.analytics

class AmbientModeScreenEvent(flow: AnalyticsAppFlow) : DefaultScreenViewedEvent(
  screenName = "Ambient Mode Screen",
  flow = flow,
)
