/*
 * Setup screen event for the onboarding result, carrying the caller's flow and setup version.
 */
package com.daldevio.base.analytics

class OnboardingResultScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Onboarding Result Screen", flow, diffuserSetupVersion)
