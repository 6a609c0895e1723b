/*
 * Screen event for the restart Wi-Fi setup screen, passing flow and setup version unchanged to
 * DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationRestartWiFiSetupScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration - Restart WiFi Setup Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
