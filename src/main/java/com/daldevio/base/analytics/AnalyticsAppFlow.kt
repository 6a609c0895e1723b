package com.daldevio.base.analytics

/**
 * Analytics representation of the app flow that is linked to the analytics event. The full list of
 * flows stands in ScreenEvents; this name is kept for the files that import it here.
 */
typealias AnalyticsAppFlow = com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow

/** Whether the flow is one of the onboarding flows. */
val AnalyticsAppFlow.isOnboarding: Boolean
    get() = this == AnalyticsAppFlow.ONBOARDING || this == AnalyticsAppFlow.ONBOARDING_V2025
