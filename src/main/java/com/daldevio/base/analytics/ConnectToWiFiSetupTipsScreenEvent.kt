/*
 * Screen view event for the Wi-Fi setup tips screen, passing flow and setup version along.
 */
package com.daldevio.base.analytics

class ConnectToWiFiSetupTipsScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Wi-Fi - Setup Tips Screen", flow, diffuserSetupVersion)
