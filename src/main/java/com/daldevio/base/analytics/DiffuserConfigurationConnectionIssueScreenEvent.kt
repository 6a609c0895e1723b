/*
 * Screen event for the configuration connection-issue screen, passing flow and setup version
 * unchanged to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationConnectionIssueScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration - Diffuser Connection Issue Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
