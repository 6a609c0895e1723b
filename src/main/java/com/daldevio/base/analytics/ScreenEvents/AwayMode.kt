/*
 * Abstract base for away-mode screen-viewed events. Each nested class fixes a screen name and
 * forwards it with a caller-chosen flow to DefaultScreenViewedEvent, and adds no extra properties.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

/**
 * Unlike AutoPair, flow has no default here, so every subclass and every caller must supply one
 * explicitly.
 */
abstract class AwayMode(
    screenName: String,
    flow: AnalyticsAppFlow
) : DefaultScreenViewedEvent(
    screenName,
    flow
) {
    class AdjustRangeScreen(flow: AnalyticsAppFlow) : AwayMode("Adjust Range Screen", flow)
    class AwayModeRefreshScreenEvent(flow: AnalyticsAppFlow) : AwayMode("Away Mode Refresh Screen", flow)
    class AwayModeScreenEvent(flow: AnalyticsAppFlow) : AwayMode("Away Mode Screen", flow)
    class IntroScreen(flow: AnalyticsAppFlow) : AwayMode("Intro Screen", flow)
    class LocationConfirmationScreen(flow: AnalyticsAppFlow) : AwayMode("Location Confirmation Screen", flow)
    class LocationSettingsScreen(flow: AnalyticsAppFlow) : AwayMode("Location Settings Screen", flow)
    class LocationSetupScreen(flow: AnalyticsAppFlow) : AwayMode("Location Setup Screen", flow)
    class OverviewScreen(flow: AnalyticsAppFlow) : AwayMode("Overview Screen", flow)
    class RemoveLocationScreen(flow: AnalyticsAppFlow) : AwayMode("Remove Location Screen", flow)
}
