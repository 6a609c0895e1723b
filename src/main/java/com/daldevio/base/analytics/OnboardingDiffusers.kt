/*
 * Base screen event for diffuser onboarding screens, passing the name and flow up unchanged. Its
 * nested class fixes the name for the diffuser type selection screen.
 */
package com.daldevio.base.analytics

abstract class OnboardingDiffusers(screenName: String, flow: AnalyticsAppFlow) :
    DefaultScreenViewedEvent(screenName, flow) {
    class SelectDiffuserTypeScreen(flow: AnalyticsAppFlow) :
        OnboardingDiffusers("Onboard Diffusers - Select Diffuser Type Screen", flow)
}
