/*
 * Screen view event for the automatic Wi-Fi connection screen, passing flow and setup version to
 * its base event.
 */
package com.daldevio.base.analytics

class ConnectToWiFiAutomaticallyScreenEvent(
    flow: AnalyticsAppFlow,
    diffuserSetupVersion: DiffuserSetupVersion
) : DiffuserSetupScreenEvent("Connect To Wi-Fi Automatically Screen", flow, diffuserSetupVersion)
