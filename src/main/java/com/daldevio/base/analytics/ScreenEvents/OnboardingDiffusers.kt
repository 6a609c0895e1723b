/*
 * A base for diffuser onboarding screen events that forwards the name and flow; the nested class
 * supplies the select-diffuser-type screen name.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent

abstract class OnboardingDiffusers(screenName: String, flow: AnalyticsAppFlow)
    : DefaultScreenViewedEvent(screenName, flow)
{
    class SelectDiffuserTypeScreen(flow: AnalyticsAppFlow)
        : OnboardingDiffusers("Onboard Diffusers - Select Diffuser Type Screen", flow)
}
