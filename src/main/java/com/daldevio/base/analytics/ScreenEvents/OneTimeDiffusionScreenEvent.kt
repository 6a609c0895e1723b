/*
 * A screen-viewed event for one-time diffusion whose flow defaults to the one-time diffusion flow
 * when it is omitted.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

class OneTimeDiffusionScreenEvent(
    flow: AnalyticsAppFlow = AnalyticsAppFlow.ONE_TIME_DIFFUSION)
    : DefaultScreenViewedEvent(screenName = "One-Time Diffusion Screen",
    flow = flow)
