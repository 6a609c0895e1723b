/*
 * Diffuser-setup screen view for the smart vials education screen, carrying the flow and setup
 * version.
 */
package com.daldevio.base.analytics

class SmartVialsEducationScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Smart Vials Education Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
