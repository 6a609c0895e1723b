/*
 * Screen event for the configuration network-connection-issue screen, passing flow and setup
 * version unchanged to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationNetworkConnectionIssueScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration - Network Connection Issue Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
