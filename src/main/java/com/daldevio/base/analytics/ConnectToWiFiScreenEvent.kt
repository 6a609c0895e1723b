/*
 * Screen view event for the Wi-Fi connection screen, with flow and setup version.
 */
package com.daldevio.base.analytics

class ConnectToWiFiScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Wi-Fi Screen", flow, diffuserSetupVersion)
