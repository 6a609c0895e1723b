/*
 * Screen event for the Wi-Fi connection failure screen, passing flow and setup version unchanged
 * to DiffuserSetupScreenEvent.
 */
package com.daldevio.base.analytics

class DiffuserConfigurationUnableToConnectToWiFiScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent(
    screenName = "Diffuser Configuration - Unable To Connect To Wi-Fi Screen",
    flow = flow,
    diffuserSetupVersion = diffuserSetupVersion
)
