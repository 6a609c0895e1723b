/*
 * A diffuser setup screen event for the onboarding result that forwards the flow and setup
 * version.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DiffuserSetupVersion

class OnboardingResultScreenEvent(flow: AnalyticsAppFlow, diffuserSetupVersion: DiffuserSetupVersion)
    : DiffuserSetupScreenEvent("Onboarding Result Screen", flow, diffuserSetupVersion)
