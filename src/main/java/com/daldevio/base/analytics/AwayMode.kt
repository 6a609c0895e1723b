/*
 * Screen-viewed events for the away-mode screens. Each subclass pins only a screen name and leaves
 * the flow to the caller, so the same screen can be reported under different flows.
 */
package com.daldevio.base.analytics

/**
 * Unlike AutoPair, this adds no properties, so the base class receives just the name and the flow.
 */
abstract class AwayMode(screenName: String, flow: AnalyticsAppFlow) : DefaultScreenViewedEvent(screenName, flow) {

    class AdjustRangeScreen(flow: AnalyticsAppFlow): AwayMode("Adjust Range Screen", flow)

    class AwayModeScreenEvent(flow: AnalyticsAppFlow): AwayMode("Away Mode Screen", flow)

    class IntroScreen(flow: AnalyticsAppFlow): AwayMode("Intro Screen", flow)

    class LocationConfirmationScreen(flow: AnalyticsAppFlow): AwayMode("Location Confirmation Screen", flow)

    class LocationSettingsScreen(flow: AnalyticsAppFlow): AwayMode("Location Settings Screen", flow)

    class LocationSetupScreen(flow: AnalyticsAppFlow): AwayMode("Location Setup Screen", flow)

    class OverviewScreen(flow: AnalyticsAppFlow): AwayMode("Overview Screen", flow)

    class RemoveLocationScreen(flow: AnalyticsAppFlow): AwayMode("Remove Location Screen", flow)

}
